/*
 * Downloads the friend list from /friends in pages and stores it through DatabaseManager. Each
 * successful response saves its valid friends; if the page was full, the callback advances offset
 * and requests the next page.
 */
package com.dranevan.assetandroid.intentservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendLoader {
    private final int pageSize = 50;
    /**
     * Only ever increased, so a second load() on the same instance resumes from the last offset
     * rather than from zero.
     */
    private int offset = 0;

    public FriendLoader() {
    }

    public void load() {
        loadPage();
    }

    private void loadPage() {
        Map<String, String> params = new HashMap<>();
        params.put("limit", Integer.toString(pageSize));
        params.put("offset", Integer.toString(offset));

        ApiClient.getInstance().enqueue(
                1,
                ApiClient.buildQueryUrl("/friends", params),
                null,
                null,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(int what, int errorCode, String message) {

                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONArray array = JSONArray.parseArray(response);
                        if (array == null) {
                            return;
                        }
                        List<ASFriend> friends = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            ASFriend friend = JSON.toJavaObject(json, ASFriend.class);
                            // Friends whose user uid is zero or less are dropped.
                            if (friend.getUser().getUid() > 0) {
                                friends.add(friend);
                            }
                        }

                        // An empty batch skips the database call.
                        if (friends.size() > 0) {
                            DatabaseManager.getInstance().saveFriends(friends);
                        }

                        // A short page ends paging: 120 friends give requests at offsets 0, 50 and
                        // 100, the last returning 20 rows; exactly 100 friends need a third
                        // request that returns an empty array.
                        if (array.size() >= pageSize) {
                            offset += array.size();
                            loadPage();
                        }
                    }
                }
        );
    }
}
