package com.dranevan.assetandroid.im.messaging;

import java.util.List;

/**
 * Group ids whose roaming messages are still being fetched; null before the first fetch.
 */
public class PendingGroupIds {
    public static List<String> groupIds;
}
