/*
 * Builds and reads the fixed 20-byte frame header: five big-endian 32-bit ints holding header
 * length, client version, command id, sequence number and body length, at offsets 0, 4, 8, 12 and
 * 16. Message writes it in front of the body, and ASWebSocket reads incoming frames with parse.
 */
package com.dranevan.assetandroid.jni;

import java.util.Arrays;

public class Header{
    static final  int HEAD_LENGTH = 20;
    private int headLength = HEAD_LENGTH;
    private int clientVersion;
    private int cmdId;
    private int seq;
    private int bodyLength;


    public Header(int clientVersion, int cmdId, int seq, int bodyLength) {
        this.clientVersion = clientVersion;
        this.cmdId = cmdId;
        this.seq = seq;
        this.bodyLength = bodyLength;
    }

    /**
     * buf must hold at least 20 bytes. Only the first 20 are written.
     */
    public void writeToBuf(byte buf[]) {
        byte[] temp = int2Bytes(headLength);
        copyBytes(0, 4, temp, buf);
        temp = int2Bytes(clientVersion);
        copyBytes(4, 4, temp, buf);
        temp = int2Bytes(cmdId);
        copyBytes(8, 4, temp, buf);
        temp = int2Bytes(seq);
        copyBytes(12, 4, temp, buf);
        temp = int2Bytes(bodyLength);
        copyBytes(16, 4, temp, buf);
    }

    public static void copyBytes(int offset, int length, byte[] sour, byte[] dest) {
        for (int i = 0; i < length; i++) {
            dest[offset + i] =  sour[i];
        }
    }

    //int类型转4个字节
    public static byte[] int2Bytes(int i) {
        // Big-endian, most significant byte first: 1027 becomes 00 00 04 03.
        byte[] b = new byte[4];
        b[0] = (byte) (i>>>24);
        b[1] = (byte) (i>>>16);
        b[2] = (byte) (i>>>8);
        b[3] = (byte) i;
        return b;
    }

    /**
     * Reads the 4 bytes at offset as a big-endian int. The & 0xFF keeps bytes at or above 0x80
     * from sign-extending, so 00 00 04 03 gives 1027.
     */
    public static int bytes2Int(int offset, byte[] bytes) {
        byte[] temp = Arrays.copyOfRange(bytes, offset, offset + 4);

        int number = 0;
        //循环左移
        for (int i = 0; i < 4; i++) {
            number += (temp[i] & 0xFF) << (8 * (3 - i));
        }
        return number;
    }

    /**
     * Reads only the command, sequence and body length. The stored header length and version are
     * ignored, the version is always set to 1, and the body length is not checked against the
     * buffer.
     */
    public static Header parse(byte[] buf) {
        if (buf.length < HEAD_LENGTH) {
            return null;
        }
        int cmd = bytes2Int(8, buf);
        int seq = bytes2Int(12, buf);
        int bodyLength = bytes2Int(16, buf);

        return new Header(1, cmd, seq, bodyLength);
    }

    public int getCmdId() {
        return cmdId;
    }

    public int getSeq() {
        return seq;
    }
}
