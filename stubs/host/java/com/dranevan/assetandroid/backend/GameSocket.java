// Part of the backend stand-in (see Backend): the game websocket at /mars. Binary frames are the
// app's own format (jni/Header + jni/Message: a 20-byte header of five big-endian ints, then a
// protobuf body). It answers login (token checked against Account; a refused one closes the
// socket), heartbeat and enter-room from the rooms it knows, kept in memory. Rooms are made by the
// game engine, which is not here, so tests and the start's `room` command open them with `openRoom`.
// The engine's stand-in hands it each script the app gives the engine (`engineScript`): the
// self-data game the app starts is played for the user whose token the app gives the engine, and
// that game's report kept.
package com.dranevan.assetandroid.backend;

import com.dranevan.assetandroid.jni.Header;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import pb.common.Message;

public class GameSocket extends WebSocketListener {

    static final int CMD_LOGIN = 1;
    static final int CMD_HEARTBEAT = 6;
    static final int CMD_ENTER_ROOM = 1027;

    private final Backend backend;
    private final Map<String, Integer> rooms = new HashMap<>(); // room id -> room number

    GameSocket(Backend backend) { this.backend = backend; }

    /** A script the app gave the game engine: the self-data game it starts is played and reported. */
    public void engineScript(String script) {
        if (!String.valueOf(script).contains("onHallsceneStartSelfDataGame")) return;
        // the engine's JS asks the app for the signed-in user's token (a Cocos-side entry)
        Account.User u = backend.account.userOfToken(com.dranevan.assetandroid.AppActivity.getXAuthToken());
        long game = u == null ? 0 : FinancialApi.of(backend).playSelfDataGame(u);
        backend.log(game == 0 ? "self-data game not played: " + (u == null ? "not signed in" : "no bought game left")
                : "self-data game " + game + " played by user " + u.uid() + " (js gotoFinancialSheetGame " + game + " " + u.uid() + ")");
    }

    /** Makes a room known, as the game does when a user creates one; roomNum must not be 0. */
    public synchronized void openRoom(String roomId, int roomNum) { rooms.put(roomId, roomNum); }

    @Override
    public void onOpen(WebSocket socket, Response response) { backend.log("ws open"); }

    @Override
    public void onMessage(WebSocket socket, ByteString bytes) {
        byte[] frame = bytes.toByteArray();
        Header header = Header.parse(frame);
        if (header == null) {
            backend.log("ws short frame (" + frame.length + " bytes) dropped");
            return;
        }
        int length = Math.max(0, Math.min(Header.bytes2Int(16, frame), frame.length - 20));
        byte[] body = Arrays.copyOfRange(frame, 20, 20 + length);
        backend.log("ws cmd " + header.getCmdId() + " seq " + header.getSeq() + " body " + length);
        try {
            switch (header.getCmdId()) {
                case CMD_LOGIN:
                    login(socket, header.getSeq(), Message.GameLoginReq.parseFrom(body));
                    break;
                case CMD_HEARTBEAT:
                    send(socket, CMD_HEARTBEAT, header.getSeq(), new byte[0]);
                    break;
                case CMD_ENTER_ROOM:
                    enterRoom(socket, header.getSeq(), Message.EnterRoomReq.parseFrom(body));
                    break;
                default:
                    backend.log("ws cmd " + header.getCmdId() + " not served");
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            backend.log("ws bad body for cmd " + header.getCmdId() + ": " + e.getMessage());
        }
    }

    private void login(WebSocket socket, int seq, Message.GameLoginReq req) {
        Account.User user = backend.account.userOfToken(req.getToken());
        if (user == null || user.uid() != req.getReq().getUserId()) {
            backend.log("ws login refused for user " + req.getReq().getUserId());
            socket.close(1008, "invalid token");
            return;
        }
        backend.log("ws login user " + user.uid());
        send(socket, CMD_LOGIN, seq, new byte[0]);
    }

    private void enterRoom(WebSocket socket, int seq, Message.EnterRoomReq req) {
        Integer num;
        synchronized (this) { num = rooms.get(req.getRoomId()); }
        // room_num 0 is how the app tells an unknown room
        Message.Room room = Message.Room.newBuilder().setRoomId(req.getRoomId())
                .setRoomNum(num == null ? 0 : num).build();
        backend.log("ws user " + req.getReq().getUserId() + " enter room " + req.getRoomId() + " -> " + room.getRoomNum());
        send(socket, CMD_ENTER_ROOM, seq, Message.EnterRoomRsp.newBuilder().setRoom(room).build().toByteArray());
    }

    private void send(WebSocket socket, int cmd, int seq, byte[] body) {
        byte[] frame = new com.dranevan.assetandroid.jni.Message(new Header(1, cmd, seq, body.length), body).encode();
        socket.send(ByteString.of(frame));
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) { backend.log("ws dropped: " + t); }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        backend.log("ws closed " + code);
        socket.close(1000, null);
    }
}
