package com.dranevan.assetandroid.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.bean.Record;
import com.dranevan.assetandroid.network.JsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Responses read into beans; lists come back as ArrayLists the screens cast to and add to. */
public class JsonUtilsTest extends AppTestBase {

    @Test
    public void parseObjectAndArray() {
        Record r = JsonUtils.parseObject("{\"title\":\"转账\",\"typ\":2,\"amount\":\"3.00\"}", Record.class);
        assertEquals("转账", r.getTitle());
        assertEquals(2, r.getTyp());

        List list = JsonUtils.parseArray("[{\"title\":\"a\"},{\"title\":\"b\"}]", Record.class);
        assertTrue(list instanceof ArrayList);
        assertEquals("b", ((Record) list.get(1)).getTitle());
        list.add(r);
        assertEquals(3, list.size());
    }
}
