/*
 * Holds one process-wide WebSocket connection to the game server, which native code opens and
 * closes through static entry points. buildConnect checks the network and the current status,
 * initWebSocket builds a fresh OkHttp client and socket, and the listener marks the link
 * connected, stops pending retries and sends a login frame. On failure the socket is cleared and a
 * reconnect is posted on the main-thread handler. The delay grows by 10 seconds per attempt up to
 * 120 seconds, and a heartbeat frame is checked every 15 seconds while a socket exists. Outgoing
 * protobuf bodies are wrapped in a 20-byte Header by Message, and enter-room replies to recorded
 * sequence numbers are broadcast locally instead of being passed to native code. The status, the
 * flags and taskId are shared between handler callbacks, OkHttp listener threads and outside
 * callers.
 */
package com.dranevan.assetandroid.jni;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import okio.ByteString;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.AvatarFileUtils;
import com.dranevan.assetandroid.util.Logger;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ASWebSocket {
    private OkHttpClient mOkHttpClient;

    private WebSocket mSocket;

    private static final String URL_SOCKET = "wss://game.example:10083/mars";

    /**
     * Attempt n waits n times this value, so the first retry (count 0) fires at once, the second
     * after 10 s, the third after 20 s.
     */
    private static final int RECONNECT_INTERVAL = 10 * 1000;    //重连自增步长
    /**
     * The cap is reached at count 12 (12 × 10 s = 120 s), and every later attempt also waits 120
     * s.
     */
    private static final long RECONNECT_MAX_TIME = 120 * 1000;   //最大重连间隔
    /**
     * Cleared by disableAutoReConnect and set again by enableAutoReConnect, and reconnectByTimer
     * checks it before posting any retry.
     */
    private boolean isNeedReconnect = true;   //是否需要自动连接
    /**
     * 是否为手动关闭
     */
    private boolean isManualClose = false;

    private Context mContext;

    /**
     * Written only through the synchronized setCurrentStatus, because both main-thread code and
     * OkHttp listener threads change it.
     */
    private int mCurrentStatus = WebSocketStatus.DISCONNECTED;

    public static final  int CMDID_LOGIN = 1;
    /** 进入房间*/
    public static final int CMDID_ENTER_ROOM = 1027;

    /**
     * Time of the last heartbeat. It starts at 0, so the first heartbeat run always sends.
     */
    private long sendTime = 0L;
    // 发送心跳包
    private static final long HEART_BEAT_RATE = 15 * 1000;

    /**
     * Both runnables are posted to the main looper, and removeCallbacks works only because the
     * same Runnable instances are posted and removed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reset only by cancelReconnect, which runs when a connection opens or when auto-reconnect is
     * disabled.
     */
    private int reconnectCount = 0;//重连次数
    public static final int CMDID_HEARBEAT = 6;


    private static ASWebSocket asWebSocket;
    /**
     * Sequence number for frames built by sendPbMsg. clearOldSocket resets it to 0, so each new
     * connection numbers its frames from 0.
     */
    private int taskId;


    /**
     * Creates the single instance lazily, rechecking inside the class lock so two racing first
     * callers cannot both construct one.
     */
    public static ASWebSocket getInstance() {
        if (asWebSocket == null) {
            Logger.getInstance().logDebug("socketTag 创建单例");
            synchronized (ASWebSocket.class) {
                if (asWebSocket == null) {
                    asWebSocket = new ASWebSocket();
                }
            }
        }
        return asWebSocket;
    }

    private ASWebSocket(){

    }

    /**
     * Clears the manual-close flag so that failures may schedule retries again, then defers to
     * buildConnect, which does nothing while a connection is already connecting or connected.
     */
    public void startConnect(Context context) {
        Logger.getInstance().logDebug("startConnect called");
        mContext = context;
        isManualClose = false;
        buildConnect();
    }

    /**
     * The flag is set before disconnecting, so failure callbacks that arrive afterwards reach
     * reconnectByTimer and return without posting a retry.
     */
    public void stopConnect(){
        isManualClose = true;
        disconnect();
    }

    /**
     * Removes any pending retry and resets the backoff count, but leaves an open connection alone.
     */
    public void disableAutoReConnect(){
        Logger.getInstance().logDebug("自动重试长连接->禁用");
        isNeedReconnect = false;
        cancelReconnect();
    }

    public void enableAutoReConnect(){
        Logger.getInstance().logDebug("自动重试长连接->允许");
        isNeedReconnect = true;
        // Does nothing until startConnect has supplied a context, nor after stopConnect (until the next startConnect).
        if (mContext != null && !isManualClose) {
            startConnect(mContext);
        }
    }

    /**
     * Reached from startConnect and from reconnectRunnable, so being offline leads to another
     * timed retry rather than a failure returned to the caller.
     */
    private void buildConnect() {
        Logger.getInstance().logDebug("buildConnect called");
        if (!AvatarFileUtils.isNetworkAvailable(mContext)) {
            Logger.getInstance().logErrorMessage("网络异常");
            setCurrentStatus(WebSocketStatus.DISCONNECTED);
            reconnectByTimer();
            return;
        }
        Logger.getInstance().logDebug("mCurrentStatus:" + mCurrentStatus);
        // Only DISCONNECTED or an unknown value opens a new socket, which stops repeated calls
        // from racing a connection already in progress.
        switch (mCurrentStatus) {
            case WebSocketStatus.CONNECTED:
            case WebSocketStatus.CONNECTING:
                break;
            case WebSocketStatus.DISCONNECTED:
            default:
                initWebSocket();
                break;
        }
    }

    /**
     * clearOldSocket runs first so the previous client's calls are cancelled, the old heartbeat
     * stops and taskId returns to 0. Only then is the status set to CONNECTING, so any later
     * buildConnect call skips.
     */
    private void initWebSocket(){
        Logger.getInstance().logDebug("initWebSocket called");
        clearOldSocket();
        setCurrentStatus(WebSocketStatus.CONNECTING);
        // OkHttp's own retry is turned off, so reconnecting happens only through reconnectByTimer,
        // and each 5-second timeout surfaces as an onFailure callback.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                // 不设置心跳，客户端自己实现发送心跳, 即实现HEART_BEAT_RATE变量
                .retryOnConnectionFailure(false)
                .build();
        Request request = new Request.Builder()
                .url(System.getProperty("asset.socket.url", URL_SOCKET)).build();
        EchoWebSocketListener socketListener = new EchoWebSocketListener();
        try {
            WebSocket tempSocket = client.newWebSocket(request, socketListener);
            // Per ExecutorService.shutdown, tasks already submitted still run and new ones are
            // refused, so the socket already started keeps working.
            client.dispatcher().executorService().shutdown();
            mOkHttpClient = client;
            mSocket = tempSocket;
            // The heartbeat is scheduled as soon as the socket is created, before onOpen. Its
            // first tick comes 15 s later.
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        } catch (Exception e) {
            Logger.getInstance().logError("error:initWebSocket", e);
        }
    }

    private void reconnectByTimer() {
        Logger.getInstance().logDebug("socketTag 重连操作");
        if (!isNeedReconnect || isManualClose) {
            Logger.getInstance().logWarn("socketTag 重连return isNeed:" + isNeedReconnect + " isManu:" + isManualClose);
            return;
        }
        // Example: count 3 gives 30000 ms, and count 15 gives 150000 ms, which Math.min cuts down
        // to 120000 ms.
        long delay = reconnectCount * RECONNECT_INTERVAL;
        mHandler.postDelayed(reconnectRunnable, Math.min(delay, RECONNECT_MAX_TIME));
        reconnectCount++;
    }

    private void cancelReconnect() {
        mHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
    }

    /**
     * close() sends close code 1000 with the normal-close reason, then clearOldSocket drops every
     * reference and stops the heartbeat. A retry that is already pending is not removed here.
     */
    private void disconnect() {
        WebSocket socket = mSocket;
        if (socket != null) {
            socket.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE);
        }
        clearOldSocket();
    }

    /**
     * Cancels every call of the current client, marks the link DISCONNECTED, stops the heartbeat
     * and resets the sequence counter. Callers rely on the status being DISCONNECTED afterwards,
     * so the next buildConnect opens a new socket.
     */
    private void clearOldSocket() {
        if (mOkHttpClient != null) {
            mOkHttpClient.dispatcher().cancelAll();
        }
        setCurrentStatus(WebSocketStatus.DISCONNECTED);
        mHandler.removeCallbacks(heartBeatRunnable);
        mSocket = null;
        mOkHttpClient = null;
        taskId = 0;
    }

    /**
     * Static wrappers so callers without an instance can send through the singleton.
     */
    public static void sendMessageWithBytes(byte[] bytes) {
        ASWebSocket.getInstance().send(bytes);
    }

    public static void sendMessageWithStr(String string) {
        ASWebSocket.getInstance().send(string);
    }

    /**
     * mSocket is read once into a local, so a clear on another thread cannot null it between the
     * check and the send. With no socket the bytes are dropped after an error log.
     */
    public void send(byte[] bytes) {
        WebSocket socket = mSocket;
        if (socket == null) {
            Logger.getInstance().logErrorMessage("socketTag Send mSocket null, return");
            return;
        }
        socket.send(ByteString.of(bytes));
    }

    /**
     * Unlike the byte version, a missing socket drops the text without logging.
     */
    public void send(String string) {
        WebSocket socket = mSocket;
        if (socket == null) {
            return;
        }

        socket.send(string);
    }


    /**
     * Every frame uses client version 1 and takes the next sequence number, even when no socket
     * exists to send it. A 30-byte body gives a 50-byte frame, and the empty heartbeat body gives
     * a 20-byte frame.
     */
    private void sendPbMsg(int cmdId, byte[] body) {
        Logger.getInstance().logDebug("socketTag taskId序号：" + taskId + "  cmdId:" + cmdId);
        Header header = new Header(1, cmdId, getTaskId(), body.length);
        Message message = new Message(header, body);

        WebSocket socket = mSocket;
        if (socket != null) {
            socket.send(ByteString.of(message.encode()));
        } else {
            Logger.getInstance().logDebug("webSocket has closed");
        }
        Logger.getInstance().logDebug("socketTag 发送信息");
    }

    /**
     * Connects only if the link is neither connecting nor connected, and uses the application
     * context rather than any activity.
     */
    public static void createByJni(String serverBaseURL) {
        Logger.getInstance().logDebug("socketTag createByJni");
        if (!getInstance().isConnecting() && !getInstance().isConnected()) {
            getInstance().startConnect(ASApplication.getAppContext());
        }
    }

    /**
     * Counts as a manual close, so automatic retries stop until the next startConnect.
     */
    public static void closeByJni() {
        ASWebSocket.getInstance().stopConnect();
    }

    /**
     * Checks every 15 s and sends only if at least 15 s have passed since the last heartbeat. It
     * reposts itself every time until clearOldSocket removes it.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                sendPbMsg(CMDID_HEARBEAT, new byte[0]);

                sendTime = System.currentTimeMillis();
            }
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * Calls buildConnect again. If the network is still down, buildConnect posts this runnable
     * again with a longer delay.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.getInstance().logDebug("socketTag 重连操作" + " init");
            buildConnect();
        }
    };

    /**
     * Returns the current value and then increments it, so successive calls give 0, 1, 2 and so
     * on. The synchronized instance method keeps concurrent callers from getting the same number.
     */
    public static int getTaskId() {
        return getInstance().getAndAutoIncrement();
    }

    private synchronized int getAndAutoIncrement() {
        return taskId++;
    }

    public static synchronized int getCurrentStatus() {
        return getInstance().mCurrentStatus;
    }

    public synchronized boolean isConnected(){
        return mCurrentStatus == WebSocketStatus.CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return mCurrentStatus == WebSocketStatus.CONNECTING;
    }
    public synchronized void setCurrentStatus(int status) {
        this.mCurrentStatus = status;
    }

    /**
     * Sends command 1 only when both a nonzero user id and a non-empty auth token are available.
     * Otherwise the connection stays open without a login frame.
     */
    private void wsLogin() {
        String token = ApiClient.getInstance().getAuthToken();
        ASUserInfo asUserInfo = UserSession.getInstance().getUserInfo();
        long userId = 0;
        if (asUserInfo != null) {
            userId = asUserInfo.getUid();
        }
        if (userId == 0 || TextUtils.isEmpty(token)) {
            Logger.getInstance().logDebug("ws 登录参数错误");
            return;
        }
        pb.common.Message.GameLoginReq.Builder loginBuilder = pb.common.Message.GameLoginReq.newBuilder();
        loginBuilder.setToken(token);
        pb.common.Types.AssetBaseReq.Builder baseReqBuilder = pb.common.Types.AssetBaseReq.newBuilder();
        baseReqBuilder.setUserId(userId);
        loginBuilder.setReq(baseReqBuilder);
        sendPbMsg(CMDID_LOGIN, loginBuilder.build().toByteArray());

    }


    /**
     * 获取进入房间信息
     */
    public void getEnterRoomInfo(String roomId, int taskId) {
        // Unlike sendPbMsg, this uses the caller's taskId as the sequence number and records it in
        // taskIdQueue, so performMessage can pick out the matching reply. The room number is fixed
        // at -1.
        long userId = 0;
        ASUserInfo asUserInfo = UserSession.getInstance().getUserInfo();
        if (asUserInfo != null) {
            userId = asUserInfo.getUid();
        }
        if (userId == 0 || TextUtils.isEmpty(roomId)) {
            Logger.getInstance().logDebug("socketTag getEnterRoomInfo参数错误");
            return;
        }
        pb.common.Message.EnterRoomReq.Builder loginBuilder = pb.common.Message.EnterRoomReq.newBuilder();
        pb.common.Types.AssetBaseReq.Builder baseReqBuilder = pb.common.Types.AssetBaseReq.newBuilder();
        baseReqBuilder.setUserId(userId);
        loginBuilder.setReq(baseReqBuilder);
        loginBuilder.setRoomId(roomId);
        loginBuilder.setRoomNum(-1);

        byte[] body = loginBuilder.build().toByteArray();
        Header header = new Header(1, CMDID_ENTER_ROOM, taskId, body.length);
        Message message = new Message(header, body);
        if (taskIdQueue == null) {
            taskIdQueue = new LimitQueue<>(8);
        }
        // The sequence number is recorded even when there is no socket and nothing is sent.
        taskIdQueue.add(taskId);

        WebSocket socket = mSocket;
        if (socket != null) {
            socket.send(ByteString.of(message.encode()));
        } else {
            Logger.getInstance().logDebug("webSocket has closed");
        }
    }

    /**
     * Created on the first enter-room request with limit 8. It is read on the OkHttp listener
     * thread in performMessage.
     */
    private LimitQueue<Integer> taskIdQueue;
    /**
     * Websocket Listener
     */
    private final class EchoWebSocketListener extends WebSocketListener {

        /**
         * Each initWebSocket builds a new listener, so every connection gets its own native peer
         * object.
         */
        private ASWebSocketCall socketCall = new ASWebSocketCall();

        /**
         * The order matters: mark the link CONNECTED, cancel the pending retry and reset the
         * backoff count, send the login frame, then notify native code on the GL thread.
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            output("连接成功！");
            setCurrentStatus(WebSocketStatus.CONNECTED);
            cancelReconnect();
            wsLogin();

            // Every native notification is posted to the GL thread through AppActivity's current
            // context, never run on the OkHttp thread.
            AppActivity context = (AppActivity)AppActivity.getContext();
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    socketCall.onOpen();
                }
            });

        }

        /**
         * performMessage runs first. Enter-room replies it recognises are consumed there, and all
         * other binary frames go to native code.
         */
        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            super.onMessage(webSocket, bytes);
            output("receive bytes:" + bytes.toString());
            if (performMessage(bytes.toByteArray())) {
                return;
            }

            AppActivity context = (AppActivity)AppActivity.getContext();
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    socketCall.onMessageBytes(bytes.toByteArray());
                }
            });
        }

        /**
         * Text frames are passed to native code unchanged.
         */
        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            super.onMessage(webSocket, text);
            output("receive text:" + text);

            AppActivity context = (AppActivity)AppActivity.getContext();
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    socketCall.onMessageStr(text);
                }
            });
        }

        /**
         * Clears the local state after a completed close. Unlike onFailure, no reconnect is
         * scheduled here.
         */
        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            super.onClosed(webSocket, code, reason);
            output("closed:" + reason);
            disconnect();

            AppActivity context = (AppActivity)AppActivity.getContext();
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    socketCall.onClosed(code, reason);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            output("closing:" + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            super.onFailure(webSocket, t, response);
            output("failure:" + t.getMessage());

            // Ignores failures from a socket that a newer one has replaced. When mSocket is
            // already null, the failure is still handled.
            if (mSocket != null && mSocket != webSocket) {
                // 忽略非当前连接的失败回调
                return;
            }
            clearOldSocket();
            AppActivity context = (AppActivity)AppActivity.getContext();
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    socketCall.onFailure(t, response);
                }
            });

            // Scheduled after clearOldSocket, so the retry's buildConnect sees DISCONNECTED and
            // opens a fresh socket.
            reconnectByTimer();
        }

        private void output(String message) {
            Logger.getInstance().logDebug("socketTag output: " + message);
        }
    }

    /**
     * A frame needs more than 20 bytes, meaning a header plus at least one body byte, to be
     * considered. It returns true, meaning handled, only for an enter-room command whose sequence
     * number is in taskIdQueue.
     */
    private boolean performMessage(byte[] arg) {
        if (arg.length <= Header.HEAD_LENGTH) {
            return false;
        }
        Header header = Header.parse(arg);
        if (header == null) {
            return false;
        }

        if (header.getCmdId() == CMDID_ENTER_ROOM && (taskIdQueue != null && taskIdQueue.contains(header.getSeq()))) {
            byte[] bodyBytes = arg;
            bodyBytes = Arrays.copyOfRange(bodyBytes, Header.HEAD_LENGTH, bodyBytes.length);
            // ISO-8859-1 maps each byte 0–255 to exactly one char, so the body passes through the
            // String extra with no bytes lost.
            String pbByteString = new String(bodyBytes, java.nio.charset.StandardCharsets.ISO_8859_1);
            Intent intent = new Intent("com.dranevan.assetandroid_WEBSOCKET_ENTERROOM_RSP");
            intent.putExtra("pbByteString", pbByteString);
            LocalBroadcastManager.getInstance(ASApplication.getAppContext()).sendBroadcast(intent);

            return true;
        }

        return false;
    }

}
