/*
 * Sends JSON and multipart HTTP requests to one base URL through a single shared instance, adding
 * the session token and install id headers, plus the user agent on all but uploads. The
 * asynchronous paths (request, enqueue, uploadFiles) receive outcomes on OkHttp's thread in
 * onRequestFailure or onRequestResponse, which post to the main looper so ResponseCallback methods
 * run on the main thread; request further parses bodies into maps for a JsonCallback. A successful
 * sign-in or registration reply carrying an X-Auth-Token header replaces and persists the
 * in-memory token that later requests send. executeSync instead blocks the calling thread.
 */
package com.dranevan.assetandroid.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.util.DeviceInfo;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

        /**
         * Client with OkHttp's default settings, used by enqueue and executeSync.
         */
        private OkHttpClient client;


        /**
         * Separate client with a 40-second write timeout, used only by uploadFiles.
         */
        private OkHttpClient timeoutClient;

        /**
         * Default root, set lazily by getBaseUrl; the system property read there overrides it on
         * each call.
         */
        private String baseUrl;

        public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
        public static final MediaType MEDIA_TYPE_MULTIPART = MediaType.parse("multipart/form-data");

        /**
         * Built once in the constructor; stays null if building it threw, and then no User-Agent
         * header is added.
         */
        private String userAgent;

        /**
         * Sent as X-Auth-Token; set by setAuthToken or captured from sign-in and register replies,
         * and dropped by clearAuthToken.
         */
        private String authToken;

        /**
         * Read once from preferences at construction, so a later change to the stored id is not
         * picked up.
         */
        private String installId;

        /**
         * Bound to the main looper; every asynchronous outcome is posted through it so callbacks
         * run on the UI thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Created eagerly when the class loads, so the constructor's reads of the application
         * context happen at first use of ApiClient.
         */
        private static final ApiClient INSTANCE = new ApiClient();

        private ApiClient() {

            try {


                // Produces a string shaped like "Asset/<version>(Android;<os
                // version>;<model>;<brand>;<language>)", with no space after the version.
                userAgent = String.format("%s%s(Android;%s;%s;%s;%s)",
                        "Asset/",
                        DeviceInfo.getVersionName(ASApplication.getAppContext()),
                        DeviceInfo.getSystemVersion(), DeviceInfo.getSystemModel(),
                        DeviceInfo.getDeviceBrand(), DeviceInfo.getSystemLanguage());
                Logger.getInstance().logInfo("setupUserAgent:" + userAgent);
            } catch (Exception e) {
                Logger.getInstance().logError("setContext: userAgent Error", e);
            }

            installId = PreferenceUtil.getDeviceId(ASApplication.getAppContext());

            // Both clients are created up front, so later calls of the getters only return the
            // existing objects.
            getClient();
            getTimeoutClient();

        }

        public static ApiClient getInstance() {
            return INSTANCE;
        }

        private OkHttpClient getClient() {
            if (client == null) {
                client = new OkHttpClient();
            }
            return client;
        }

        private OkHttpClient getTimeoutClient() {
            if (timeoutClient == null) {

                timeoutClient = new OkHttpClient.Builder()
                        .writeTimeout(40, TimeUnit.SECONDS)
                        .build();

            }
            return timeoutClient;
        }



        private String getBaseUrl() {
            if (baseUrl == null) {
                baseUrl = "https://game.example";
            }
            return System.getProperty("asset.api.baseUrl", baseUrl);
        }

        /**
         * 设置Token
         *
         * @param authToken 会话Token
         */
        public void setAuthToken(String authToken) {

            // Null or empty input is ignored, so this cannot clear the token; clearAuthToken does
            // that. The value set here is not written to preferences.
            if(!TextUtils.isEmpty(authToken)) {

                this.authToken = authToken;
            }
        }

        public String getAuthToken() {
            return authToken;
        }

    /**
     * 清除Token
     */
    public void clearAuthToken() {
            Logger.getInstance().logDebug("clear AuthToken");
            // Only the in-memory copy is dropped; a token already saved by saveAuthToken stays in
            // preferences.
            authToken = null;
        }

        /**
         * Adopts a header token only when it differs from the current one and the request path
         * starts with /auth/sign_in or /auth/register; empty headers, repeats and other paths are
         * ignored.
         */
        private void captureAuthToken(HttpUrl url, String h) {

            if(url == null|| TextUtils.isEmpty(h)){
                return;
            }
            if(h.equals(authToken)){

                return;
            }
            // && binds tighter than ||, so this returns for an empty path or for a path matching
            // neither prefix; "/auth/sign_in/email" passes, "/user/auth/sign_in" does not.
            if(url.encodedPath().length() == 0 ||
               !url.encodedPath().startsWith("/auth/sign_in") &&
               !url.encodedPath().startsWith("/auth/register")){

                return;
            }
            this.authToken = h;
            saveAuthToken(authToken);
        }

        private void saveAuthToken(String token) {
            if (TextUtils.isEmpty(token)) return;

            // A false result only logs; the in-memory token is already set, so the session
            // continues without a persisted copy.
            boolean b = PreferenceUtil.putPreference(ASApplication.getAppContext(),null, "X-Auth-Token", token);
            if(!b){

                Logger.getInstance().logErrorMessage("saveAuthTokenToPreferences: 写入Token错误");
            }
        }

        /**
         * Maps the enum to the int codes enqueue switches on; none of the four current constants
         * reaches the default branch.
         */
        private int toMethodCode(HttpMothod httpMothod){

            switch (httpMothod){

                case GET:
                    return GET;
                case POST:
                    return POST;
                case PUT:
                    return PUT;
                case DELETE:
                    return DELETE;
                default:
                    return GET;
            }
        }



        /**
         * Copies params so the caller's map is not the one serialized later, and converts string
         * bodies to Maps on the main thread before calling the JsonCallback.
         */
        public void request(HttpMothod method, String path, Map params, final JsonCallback callback) {

            HashMap urlParams = null;
            if (params != null) {

                urlParams = new HashMap<>(params);
            }
            enqueue(toMethodCode(method), path, urlParams, null, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, int errorCode, String response) {


                    Map map = new HashMap();

                    // A null or empty body yields an empty map instead of null.
                    if (!TextUtils.isEmpty(response)) {

                        map = JSON.parseObject(response, Map.class);
                    }
                    callback.onFailure(statusCode, errorCode, map);


                }

                @Override
                public void onSuccess(String response) {


                    Map map = new HashMap();

                    if (!TextUtils.isEmpty(response)) {
                        map = JSON.parseObject(response, Map.class);
                    }
                    callback.onSuccess(map);
                }
            });
        }

        /**
         * Synchronously sends an http request and returns the response body, or null on an I/O error
         *  @param path request path appended to the base URL
         */
        public String executeSync(String path) {
            // Blocks until the whole response arrives, so it has to be called off the main thread.
            Request.Builder builder = new Request.Builder().url(getBaseUrl() + path).get();
            if (authToken != null && authToken.length() > 0)
                builder.addHeader("X-Auth-Token", this.authToken);
            if (userAgent != null && userAgent.length() > 0)
                builder.addHeader("User-Agent", this.userAgent);
            if (installId != null && installId.length() > 0)
                builder.addHeader("X-Install", this.installId);

            Request request = builder.build();
            String responseBody = null;
            try {
                Response response = getInstance().getClient().newCall(request).execute();
                // A body is returned for any HTTP status; only an IOException yields null,
                // reported just by the stack trace.
                responseBody = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        private static final int GET = 1;

        private static final int POST = 2;

        private static final int PUT = 3;

        private static final int DELETE = 4;

        /**
         * 请求拦截器，请求发送前的最后一步拦截
         */
        public interface RequestInterceptor {
            /**
             * Receives the builder after headers, method and body are set, so it can add or
             * replace anything just before build.
             */
            void onRequestCallBack(Request.Builder builder);
        }

        /**
         * 请求回调
         */
        public interface ResponseCallback {
            void onSuccess(String response);

            /**
             * statusCode is the HTTP status for server replies and -1 for transport failures.
             * errorCode is 0 for server replies, or -900/-980/-999 otherwise.
             */
            void onFailure(int statusCode, int errorCode, String errorResponse);
        }

        /**
         * 请求入队列
         *
         * @param methodCode 方法代码，1 Get 2 POST 3 PUT 4. DELETE
         * @param path 请求路径（包括后面参数）
         * @param params 请求参数
         * @param requestInterceptor 请求拦截器
         * @param responseCallback 请求回调
         */
        public void enqueue(int methodCode, String path, HashMap<String, Object> params, RequestInterceptor requestInterceptor, ResponseCallback responseCallback) {

           Request.Builder builder = new Request.Builder().url(getBaseUrl() + path);

            if (authToken != null && authToken.length() > 0)
                builder.addHeader("X-Auth-Token", this.authToken);
            if (userAgent != null && userAgent.length() > 0)
                builder.addHeader("User-Agent", this.userAgent);
            if (installId != null && installId.length() > 0)
                builder.addHeader("X-Install", this.installId);

            // Null params are sent as "{}" rather than an empty body.
            String params_str = "{}";



            if (params != null) {
                params_str = JSON.toJSONString(params);
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params_str);
            // Codes other than 2, 3 and 4, including GET, keep OkHttp's default GET method and
            // attach no body.
            switch (methodCode) {
                case GET:
                    break;
                case POST:
                    builder.post(requestBody);
                    break;
                case PUT:
                    builder.put(requestBody);
                    break;
                case DELETE:
                    builder.delete(requestBody);
                    break;

            }

            if (requestInterceptor != null) {
                requestInterceptor.onRequestCallBack(builder);
            }

            Request request = builder.build();

            // Always dispatched on the default client; replies go through onRequestResponse, I/O
            // failures through onRequestFailure.
            getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onRequestFailure(call, e, responseCallback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    onRequestResponse(call, response, responseCallback);
                }
            });

        }

        /**
         * Appends "?" then key=value& per entry and drops the last character, so {a=1,b=2} gives
         * "url?a=1&b=2" in map order, and a null or empty map gives plain "url". Keys and values
         * are inserted as given, without URL encoding.
         */
        public static String buildQueryUrl(String pUrl, Map<String, String> params) {
            StringBuilder sb = new StringBuilder();
            sb.append(pUrl);
            sb.append("?");
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    sb.append(key);
                    sb.append("=");
                    sb.append(params.get(key));
                    sb.append("&");
                }
            }
            return sb.deleteCharAt(sb.length() - 1).toString();
        }

        /**
         * 上传文件
         *
         * @param path 路径
         * @param file 文件
         * @param key 文件参数名称
         * @param mediaType 上传文件类型，若img可使用MEDIA_TYPE_JPEG
         * @param callback 回调
         */
        public void uploadFile(String path, File file, Map<String, String> params, String key, MediaType mediaType, final ResponseCallback callback) {
            // Wraps the single file in a list and delegates, so it shares uploadFiles's
            // preconditions.
            ArrayList<File> fileArray = new ArrayList<>();
            fileArray.add(file);
            uploadFiles(path, fileArray, params, key, mediaType, callback);
        }

    public void uploadFiles(String path, ArrayList<File> files, Map<String, String> params, String key, MediaType mediaType, final ResponseCallback callback) {

        // Returns without calling the callback when no token is set or the list is null or empty,
        // so the caller gets no notification then.
        if (authToken == null || files == null || files.size() == 0) return;

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        if (params != null) {
            // Plain form fields are added before the file parts in the multipart body.
            for (String k : params.keySet()) {
                multipartBuilder.addFormDataPart(k, params.get(k));
            }
        }

        for (int i = 0; i < files.size(); i++) {
            // Every file uses the same field name with its own file name; two files under key
            // "img" become two "img" parts.
            multipartBuilder.addFormDataPart(key, files.get(i).getName(), RequestBody.create(mediaType, files.get(i)));
        }

        MultipartBody multipartBody = multipartBuilder.build();

        // Unlike enqueue, this adds no User-Agent and adds both headers without checking them.
        Request request = new Request.Builder()
                .addHeader("X-Auth-Token", this.authToken)
                .addHeader("X-Install", this.installId)
                .url(getBaseUrl() + path)
                .post(multipartBody)
                .build();
        getInstance().getTimeoutClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onRequestFailure(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                onRequestResponse(call, response, callback);
            }
        });
    }

        private void onRequestFailure(Call call, final Exception e, final ResponseCallback responseCallback) {

            // The failure arrives on OkHttp's thread; posting keeps the resource lookups and the
            // callback on the main thread.
            mainHandler.post(() -> notifyFailure(e, responseCallback));

        }

        /**
         * Turns an exception into a JSON string {"code":..,"msg":..} and passes it with statusCode
         * -1.
         */
        private static void notifyFailure(Exception e, ResponseCallback responseCallback) {

            String msg = ASApplication.getAppContext().getResources().getString(R.string.http_error_msg_unknown);

            int code = -999;

            // Exact class comparison: an unknown host or timeout maps to -900 with the
            // local-network message, a fastjson JSONException to -980, and anything else,
            // including subclasses of these, to -999.
            if(e.getClass().equals(UnknownHostException.class) || e.getClass().equals(SocketTimeoutException.class)){

                code = -900;
                msg = ASApplication.getAppContext().getResources().getString(R.string.http_error_msg_local);

            }else if(e.getClass().equals(JSONException.class)){

                code = -980;
                msg = ASApplication.getAppContext().getResources().getString(R.string.http_error_msg_ser_unexpectedly);
            }

            Map map = new HashMap();
            map.put("code", code);
            map.put("msg", msg);
            String makeString = JSON.toJSONString(map);
            Logger.getInstance().logErrorMessage("onFailure:" + e.getMessage() + "  makeString:" + makeString);

            if (responseCallback != null) {
                responseCallback.onFailure(-1,code, makeString);
            }
        }

    private void onRequestResponse(Call call, final Response response, final ResponseCallback responseCallback) {

        // The body is buffered here, on OkHttp's thread, since Android refuses network reads on
        // the main thread; handleResponse then reads it from memory there. A failed read is left
        // to handleResponse.
        try {
            response.body().source().request(Long.MAX_VALUE);
        } catch (IOException ignored) {
        }
        mainHandler.post(()->handleResponse(response, call, responseCallback));
    }

    /**
     * Runs on the main thread after onRequestResponse buffered the body; responseString stays null
     * if reading failed.
     */
    private void handleResponse(final Response response, Call call, final ResponseCallback responseCallback) {

        String responseString = null;
        try {
            responseString = response.body().string();
            Logger.getInstance().logDebug("responseBody:" + responseString);
        } catch (Exception e) {
            Logger.getInstance().logErrorMessage("response2string error:" + e.getMessage());
        }

        // Only 2xx replies count as success, and only they can update the token.
        if (response.isSuccessful()) {

            String tokenFromHeader = response.header("X-Auth-Token");
            captureAuthToken(call.request().url(), tokenFromHeader);
            if (responseCallback != null) {
                responseCallback.onSuccess(responseString);
            }
        }else{

            JSONObject jsonObject = null;
            try {

                String contentType = response.header("Content-Type");
                // A JSON error body is passed through unchanged; any other content type is
                // replaced by a built -980 message, so a 502 HTML page yields onFailure(502, 0,
                // {"code":-980,...}).
                boolean json = !TextUtils.isEmpty(contentType) && contentType.contains("application/json");
                if (!json){

                    jsonObject = new JSONObject();
                    jsonObject.put("code",-980);
                    jsonObject.put("msg", ASApplication.getAppContext().getResources().getString(R.string.http_error_msg_ser_unexpectedly));
                }

            } catch (Exception e) {
                Logger.getInstance().logErrorMessage("process fail exception:" + e.getMessage());
                jsonObject = new JSONObject();
                jsonObject.put("code",-980);
                jsonObject.put("msg", ASApplication.getAppContext().getResources().getString(R.string.http_error_msg_ser_unexpectedly));
            }

            // jsonObject is null only in the JSON case, so the raw body, possibly null, goes to
            // the callback.
            if (jsonObject != null) {
                if (responseCallback != null) {
                    responseCallback.onFailure(response.code(), 0, jsonObject.toJSONString());
                }
            }else{

                if (responseCallback != null) {
                    responseCallback.onFailure(response.code(), 0, responseString);
                }
            }
        }
    }

    /**
     * Map-based counterpart of ResponseCallback used by request; the arguments keep the same
     * meaning.
     */
    public interface JsonCallback {

            void onSuccess(Map response);

            void onFailure(int statusCode, int errorCode, Map errorResponse);
        }


        /**
         * Cancels queued and running calls on both clients once created; each cancelled
         * asynchronous call then reports through onRequestFailure with code -999.
         */
        public void cancelAll() {
            if (this.client != null) {
                this.client.dispatcher().cancelAll();
            }

            if (this.timeoutClient != null) {
                this.timeoutClient.dispatcher().cancelAll();
            }
        }
    }
