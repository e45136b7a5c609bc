/*
 * Syncs the groups listed by the Tencent IM SDK into the local database. load() asks the SDK for
 * the group list, stores it in groups, then starts two independent chains. One fetches group
 * details in batches of up to 50 ids and saves them as GroupInfo rows. The other fetches each
 * group's members from /im/group/members in pages of 50 and saves them as GroupMemberIndex rows.
 * Both chains read the shared groups field, which must be set before either starts.
 */
package com.dranevan.assetandroid.intentservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.im.bean.GroupInfo;
import com.dranevan.assetandroid.im.bean.GroupMember;
import com.dranevan.assetandroid.im.bean.GroupMemberIndex;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfoLoader {
    /**
     * Caps both the number of ids per getGroupInfo call and the per_page size of member requests.
     */
    private final int maxItemCount = 50;
    /**
     * Starts empty and is replaced by the SDK's list on success.
     */
    private List<TIMGroupBaseInfo> groups = new ArrayList<>();

    public void load() {
        fetchGroupList();
    }

    private void fetchGroupList() {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String msg) {
                // A failure is only logged, so no details or members are fetched.
                ImLog.log("Error code = " + code + ", desc = " + msg);
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfoList) {
                onGroupList(timGroupBaseInfoList);
            }

            public void onGroupList(List<TIMGroupBaseInfo> list) {
                // Set first because both following calls iterate this list.
                groups = list;
                fetchGroupInfoInBatches();
                fetchAllMembers();
            }
        });
    }

    private void fetchGroupInfoInBatches() {
        int groupSize = groups.size();
        // Splits groups into full batches plus a remainder: 120 groups give count 2 and left 20,
        // so ids 0-49, 50-99 and 100-119 go out in three calls.
        int count = groupSize / maxItemCount;
        int left = groupSize % maxItemCount;

        for (int i = 0; i < count; i++) {
            List<String> ids = new ArrayList<>();
            for (int t = i * maxItemCount; t < (i + 1) * maxItemCount; t++) {
                ids.add(groups.get(t).getGroupId());
            }

            fetchGroupInfo(ids);
        }

        if (left > 0) {
            // A single leftover id is sent alone, with the same result as the loop below run once.
            if (left == 1) {
                List<String> ids = new ArrayList<>();
                ids.add(groups.get(count * maxItemCount).getGroupId());
                fetchGroupInfo(ids);
            } else {
                List<String> ids = new ArrayList<>();
                for (int i = count * maxItemCount; i < count * maxItemCount + left; i++) {
                    ids.add(groups.get(i).getGroupId());
                }
                fetchGroupInfo(ids);
            }
        }
    }

    private void fetchGroupInfo(List<String> ids) {
        TIMGroupManager.getInstance().getGroupInfo(ids, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                onGroupInfo(timGroupDetailInfoResults);
            }

            public void onGroupInfo(List<TIMGroupDetailInfoResult> list) {
                if (list == null || list.size() <= 0) {
                    return;
                }

                for (TIMGroupDetailInfoResult groupInfo : list) {
                    GroupInfo info = new GroupInfo();
                    info.setGroup_id(groupInfo.getGroupId());
                    info.setName(groupInfo.getGroupName());
                    // The SDK's member count is narrowed to int for the GroupInfo field.
                    info.setMember_count((int) groupInfo.getMemberNum());
                    info.setAvatar_url(groupInfo.getFaceUrl());
                    // Each group is saved in its own call rather than as one batch.
                    DatabaseManager.getInstance().saveGroupInfo(info);
                }
            }
        });
    }

    private void fetchAllMembers() {
        if (groups.size() == 0) {
            return;
        }
        for (TIMGroupBaseInfo group : groups) {
            // A null cursor starts each group's members from the first page.
            fetchMembers(group.getGroupId(), null);
        }
    }

    private void fetchMembers(String groupId, String last) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        // On the first page the last parameter is omitted; after that it carries the previous
        // page's final member id.
        if (last != null) {
            params.put("last", last);
        }
        params.put("per_page", Integer.toString(maxItemCount));

        ApiClient.getInstance().request(
                HttpMothod.GET,
                ApiClient.buildQueryUrl("/im/group/members", params),
                null,
                new ApiClient.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, int code, Map failedReason) {

                    }

                    @Override
                    public void onSuccess(Map data) {
                        JSONArray array = null;
                        try {
                            // The response Map is serialized and reparsed so that members can be
                            // read as a fastjson array. Any parse failure leaves array null and
                            // ends this group's paging.
                            JSONObject json = JSONObject.parseObject(JSON.toJSONString(data));
                            array = json.getJSONArray("members");
                        } catch (Exception e) {

                        }
                        if (array == null || array.size() == 0) {
                            return;
                        }

                        List<GroupMemberIndex> indexes = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            GroupMember member = JSON.toJavaObject(jsonObject, GroupMember.class);
                            GroupMemberIndex index = new GroupMemberIndex();
                            // The union id joins the group id and the member uid with an
                            // underscore, e.g. group g1 and uid 7 give g1_7.
                            index.setUnionId(groupId + "_" + member.getUid());
                            index.setGroup_id(groupId);
                            index.setMember(member);
                            indexes.add(index);
                        }
                        DatabaseManager.getInstance().saveGroupMemberIndexes(indexes);

                        // 满页时以最后一个成员的 id 继续翻页
                        if (array.size() == maxItemCount) {
                            // indexes holds one entry per array element in the same order, so
                            // index maxItemCount - 1 is the page's last member.
                            GroupMember lastMember = indexes.get(maxItemCount - 1).getMember();
                            // Paging also stops when the last member has no id, since there would
                            // be no cursor.
                            if (lastMember != null && lastMember.getId() != null && lastMember.getId().length() > 0) {
                                fetchMembers(groupId, lastMember.getId());
                            }
                        }
                    }
                }
        );
    }
}
