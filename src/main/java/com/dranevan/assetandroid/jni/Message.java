/*
 * Joins a Header and a body into one frame: the header fills bytes 0–19 and the body is copied
 * from offset 20, so an empty body gives a 20-byte frame.
 */
package com.dranevan.assetandroid.jni;

public class Message {
    private Header header;
    private byte[] body;


    public Message(Header header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    public int length() {
        return Header.HEAD_LENGTH + body.length;
    }

    public byte[] encode() {
        byte[] buf = new byte[length()];
        header.writeToBuf(buf);
        if (length() > Header.HEAD_LENGTH) {
            Header.copyBytes(Header.HEAD_LENGTH, body.length, body, buf);
        }
        return buf;
    }

    public static Message decode(byte[] msgData) {

        return null;
    }
}
