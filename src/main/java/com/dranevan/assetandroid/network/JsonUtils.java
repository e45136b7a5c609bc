/*
 * Thin wrappers over fastjson parsing; parseArray returns a new ArrayList, empty rather than null
 * when the parser yields null.
 */
package com.dranevan.assetandroid.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {


    public static <T> T parseObject(String jsonString, Class<T> clazz){


        return JSON.parseObject(jsonString, clazz);

    }

    public static List parseArray(String jsonString, Class clazz){


        List jsonArray = JSONArray.parseArray(jsonString,clazz);

        return jsonArray == null ? new ArrayList<>() : new ArrayList<>(jsonArray);
    }
}
