/*
 * Builds frames with Message.encode and checks their exact bytes, then parses the header back out.
 * It also checks how Header.bytes2Int handles the sign and how Header.parse handles short input.
 */
package com.dranevan.assetandroid.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.jni.Header;
import com.dranevan.assetandroid.jni.Message;

import org.junit.Test;

import java.util.Arrays;

/** The game websocket's frames: a 20-byte big-endian header, then the body. */
public class HeaderTest extends AppTestBase {

    @Test
    public void encodeAndParse() {
        byte[] frame = new Message(new Header(1, 1027, 70000, 3), new byte[]{7, 8, 9}).encode();
        // The frame is 20 header bytes plus the 3-byte body. With an empty body it is the bare
        // 20-byte header.
        assertEquals(23, frame.length);
        assertArrayEquals(new byte[]{0, 0, 0, 20, 0, 0, 0, 1, 0, 0, 4, 3, 0, 1, 17, 112, 0, 0, 0, 3, 7, 8, 9}, frame);
        Header h = Header.parse(frame);
        assertEquals(1027, h.getCmdId());
        assertEquals(70000, h.getSeq());
        assertEquals(20, new Message(new Header(1, 2, 3, 0), new byte[0]).encode().length);

        // bytes2Int reads a signed int with the first byte most significant: four -1 bytes give
        // -1, and a leading -128 sets the sign bit.
        assertEquals(-1, Header.bytes2Int(0, new byte[]{-1, -1, -1, -1}));
        assertEquals(0x80000001, Header.bytes2Int(0, new byte[]{-128, 0, 0, 1}));
        // Nineteen bytes, one short of a header, parse to null rather than throwing.
        assertNull(Header.parse(Arrays.copyOf(frame, 19)));
    }
}
