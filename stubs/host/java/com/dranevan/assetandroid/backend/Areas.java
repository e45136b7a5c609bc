// Part of the backend stand-in (see Backend): the list of its API areas, each a class with a
// static `register(Backend)`, and the game websocket.
package com.dranevan.assetandroid.backend;

import okhttp3.WebSocketListener;

final class Areas {
    private Areas() {}

    static void register(Backend b) {
        WalletApi.register(b);
        AppApi.register(b);
        ImApi.register(b);
        FinancialApi.register(b);
        MineApi.register(b);
        SummaryApi.register(b);
        MomentsApi.register(b);
    }

    /** The listener serving the game websocket path. */
    static WebSocketListener socket(Backend b) {
        return b.socket;
    }
}
