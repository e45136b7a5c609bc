/*
 * Receives the intents WeChat sends back and hands them to the SDK, which calls onReq or onResp.
 * Each of those callbacks finishes the screen, and handle finishes it when the SDK does not accept
 * the intent.
 */
package com.dranevan.assetandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dranevan.assetandroid.activity.login.SplashActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen. A granted login hands its auth code to the login screen by local
 * broadcast; a message opened from WeChat starts the app with its extra data as "WXLaunchUri".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one the activity was
        // created with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WxShareHelper.APP_ID, false);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        if (req instanceof ShowMessageFromWX.Req && ((ShowMessageFromWX.Req) req).message != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            // messageExt is passed on as it is, under the extra key "WXLaunchUri".
            intent.putExtra("WXLaunchUri", ((ShowMessageFromWX.Req) req).message.messageExt);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // This action and extra key must match what the login screen listens for. Any other
            // response, such as a cancelled or refused login, only closes the screen.
            Intent intent = new Intent("com.dranevan.assetandroid_WXCHAT_AUTH_CODE");
            intent.putExtra("SendAuth.Resp.code", ((SendAuth.Resp) resp).code);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
