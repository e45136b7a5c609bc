/*
 * Integer codes for ASWebSocket's connection state, plus close codes with matching reason strings.
 */
package com.dranevan.assetandroid.jni;

public class WebSocketStatus {
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = -1;
    /**
     * 1000 is the standard WebSocket normal-closure code, which disconnect sends together with
     * "normal close".
     */
    class CODE {
        public static final int NORMAL_CLOSE = 1000;
        public static final int ABNORMAL_CLOSE = 1001;
    }

    class TIP {
        public static final String NORMAL_CLOSE = "normal close";
        public static final String ABNORMAL_CLOSE = "abnormal close";
    }
}
