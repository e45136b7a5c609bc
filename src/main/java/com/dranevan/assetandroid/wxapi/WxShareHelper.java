/*
 * Wraps one lazily built WeChat API object for login and sharing. Every request goes through
 * getApi, which builds the object on the application context and registers the app id.
 * releaseShareApi drops the object, so the next request builds and registers a new one. Shares
 * build a WXMediaMessage and pass it to send, which stamps a transaction id, sends the request and
 * logs the outcome. shareInviteLink first fetches the link through ApiClient and then shares it as
 * a web page.
 */
package com.dranevan.assetandroid.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * WeChat login and sharing. Scene 0 is a chat (WXSceneSession), 1 the timeline (WXSceneTimeline).
 * Each send answers whether WeChat took the request.
 */
public class WxShareHelper {

    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * All callers share this object without synchronization. It is null before the first request
     * and after releaseShareApi.
     */
    private static IWXAPI api;

    public interface ShareCallback {
        void onResult(boolean success, Object result);
    }

    private static IWXAPI getApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);
        }
        return api;
    }

    public static void releaseShareApi(Context context) {
        if (api != null) {
            api.detach();
            api = null;
        }
    }

    /** Asks WeChat for an auth code; the answer comes back to the app's WeChat callback screen. */
    public static void sendWechatLogin(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that can be exchanged for the user's profile. The state
        // value is fixed.
        req.scope = "snsapi_userinfo";
        req.state = "asset_wx_login";
        getApi(context).sendReq(req);
    }

    private static byte[] thumbData(Bitmap bitmap) {
        // The thumbnail is scaled to exactly 100 by 100 pixels whatever the aspect ratio, and PNG
        // ignores the quality value.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static boolean send(Context context, WXMediaMessage msg, int scene, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the share type followed by the current time in milliseconds, for
        // example "img" plus the millis.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // This result only tells whether the request was handed over to WeChat, not whether the
        // user finished sharing.
        boolean sent = getApi(context).sendReq(req);
        Logger.getInstance().logInfo("WxShareHelper " + type + " sent:" + sent);
        return sent;
    }

    public static boolean shareWebLink(Context context, int scene, String url, String title, String desc, Bitmap thumb) {
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            msg.thumbData = thumbData(thumb);
        }
        return send(context, msg, scene, "webpage");
    }

    public static boolean shareImage(Context context, int scene, String path) {
        // A null path, or a file that cannot be decoded, returns false before anything is sent.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = thumbData(bitmap);
        return send(context, msg, scene, "img");
    }

    /**
     * Fetches the WeChat invite link (GET /invitation/sign-up/wechat: url, title, content), adds
     * the given values as query parameters and shares it with the app logo. The callback gets
     * whether it was sent and the link.
     */
    public static void shareInviteLink(Context context, HashMap<String, String> params, int scene, ShareCallback callback) {
        ApiClient.getInstance().request(HttpMothod.GET, "/invitation/sign-up/wechat", null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map response) {
                // Without a url, the callback gets false and the whole response map instead of a
                // link.
                Object url = response.get("url");
                if (url == null) {
                    callback.onResult(false, response);
                    return;
                }
                // buildUpon keeps the link's existing query and appends each entry, encoded.
                // HashMap iteration order decides the parameter order.
                Uri.Builder builder = Uri.parse(url.toString()).buildUpon();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
                String link = builder.build().toString();
                Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_big_logo);
                // A missing title or content becomes an empty string.
                boolean sent = shareWebLink(context, scene, link, Objects.toString(response.get("title"), ""),
                        Objects.toString(response.get("content"), ""), logo);
                // Once a link is built, the result object is the link string, whether the send
                // succeeded or not.
                callback.onResult(sent, link);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Map errorResponse) {
                // When the request fails, the result object is the error map.
                callback.onResult(false, errorResponse);
            }
        });
    }

    /** Records that a share went out. */
    public static void reportShareComplete() {
        Logger.getInstance().logInfo("WxShareHelper share complete");
    }
}
