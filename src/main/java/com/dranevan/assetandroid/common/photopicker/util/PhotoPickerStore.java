/*
 * Keeps one process-wide map from a key to a list of photo paths, so screens can pass a large list
 * by key instead of through an Intent. put stores the list itself and replaces any earlier list
 * under that key, and get returns null for an unknown key.
 */
package com.dranevan.assetandroid.common.photopicker.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 在界面之间传递图片列表，避免大列表放进 Intent
 */
public class PhotoPickerStore {
    private static final PhotoPickerStore INSTANCE = new PhotoPickerStore();
    private final Map<String, ArrayList<String>> lists = new HashMap<>();

    public static PhotoPickerStore getInstance() {
        return INSTANCE;
    }

    public void put(String key, ArrayList<String> list) {
        lists.put(key, list);
    }

    public ArrayList<String> get(String key) {
        return lists.get(key);
    }
}
