// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups with their owner, name, notice and members (each with a receive option). Every call
 * acts as the login user. Errors: 10010 no such group, 10007 not a member or not the owner.
 * Groups are made and joined through the service side (ImService).
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    private final Map<String, Group> groups = new LinkedHashMap<>();

    private static class Group {
        String name;
        String notification = "";
        String owner;
        final Map<String, TIMGroupReceiveMessageOpt> members = new LinkedHashMap<>();
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** The service side: a group made by the app's server, owned by owner (an IM id). */
    synchronized boolean create(String groupId, String name, String owner) {
        if (groups.containsKey(groupId)) {
            return false;
        }
        Group group = new Group();
        group.name = name;
        group.owner = owner;
        group.members.put(owner, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
        groups.put(groupId, group);
        return true;
    }

    /** The service side: members added by the app's server; false when there is no such group. */
    synchronized boolean add(String groupId, List<String> identifiers) {
        Group group = groups.get(groupId);
        if (group == null) {
            return false;
        }
        for (String id : identifiers) {
            if (!group.members.containsKey(id)) {
                group.members.put(id, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
            }
        }
        return true;
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        int code;
        synchronized (this) {
            code = check(groupId, false);
            if (code == 0) {
                groups.get(groupId).members.remove(me());
            }
        }
        reply(callBack, code);
    }

    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
        List<TIMGroupMemberResult> results = new ArrayList<>();
        int code;
        synchronized (this) {
            code = check(param.groupId, true);
            if (code == 0) {
                // Each listed id gets one empty result, even an id that is not a member; the real
                // SDK's member result reports the user and a per-member status.
                for (String member : param.members) {
                    groups.get(param.groupId).members.remove(member);
                    results.add(new TIMGroupMemberResult());
                }
            }
        }
        reply(callBack, code, results);
    }

    /** The groups the login user is in. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> callBack) {
        List<TIMGroupBaseInfo> list = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Group> e : groups.entrySet()) {
                if (e.getValue().members.containsKey(me())) {
                    list.add(new TIMGroupBaseInfo(e.getKey()));
                }
            }
        }
        reply(callBack, 0, list);
    }

    /** Details of the groups that exist among groupIds. */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack) {
        List<TIMGroupDetailInfoResult> list = new ArrayList<>();
        synchronized (this) {
            for (String id : groupIds) {
                Group g = groups.get(id);
                // Ids with no group are left out of the list; the real result type also carries a
                // result code and message for each requested id, which this stub has no way to
                // give.
                if (g != null) {
                    // The face URL is always empty here, since groups in this stub have no
                    // picture.
                    list.add(new TIMGroupDetailInfoResult(id, g.name, g.notification, g.owner, g.members.size(), ""));
                }
            }
        }
        reply(callBack, 0, list);
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> callBack) {
        TIMGroupSelfInfo info = null;
        int code;
        synchronized (this) {
            code = check(groupId, false);
            if (code == 0) {
                info = new TIMGroupSelfInfo(groups.get(groupId).members.get(me()));
            }
        }
        reply(callBack, code, info);
    }

    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack callBack) {
        int code;
        synchronized (this) {
            code = check(param.groupId, false);
            Group group = groups.get(param.groupId);
            if (code == 0 && !group.members.containsKey(param.identifier)) {
                code = 10007;
            }
            if (code == 0 && param.receiveOpt != null) {
                group.members.put(param.identifier, param.receiveOpt);
            }
        }
        reply(callBack, code);
    }

    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack callBack) {
        int code;
        synchronized (this) {
            code = check(param.groupId, false);
            Group group = groups.get(param.groupId);
            if (code == 0 && param.groupName != null) {
                group.name = param.groupName;
            }
            if (code == 0 && param.notification != null) {
                group.notification = param.notification;
            }
        }
        reply(callBack, code);
    }

    /** Member ids of a group, null when there is no such group. */
    synchronized List<String> members(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? null : new ArrayList<>(group.members.keySet());
    }

    private int check(String groupId, boolean ownerOnly) {
        Group group = groups.get(groupId);
        if (group == null) {
            return 10010;
        }
        if (!group.members.containsKey(me()) || ownerOnly && !me().equals(group.owner)) {
            return 10007;
        }
        return 0;
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    private static String describe(int code) {
        return code == 10010 ? "group not exist" : "no permission";
    }

    private static void reply(final TIMCallBack callBack, final int code) {
        TIMManager.post(() -> {
            if (code == 0) {
                callBack.onSuccess();
            } else {
                callBack.onError(code, describe(code));
            }
        });
    }

    private static <T> void reply(final TIMValueCallBack<T> callBack, final int code, final T value) {
        TIMManager.post(() -> {
            if (code == 0) {
                callBack.onSuccess(value);
            } else {
                callBack.onError(code, describe(code));
            }
        });
    }

    public static class ModifyMemberInfoParam {
        private final String groupId;
        private final String identifier;
        private TIMGroupReceiveMessageOpt receiveOpt;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public ModifyMemberInfoParam setReceiveMessageOpt(TIMGroupReceiveMessageOpt opt) {
            this.receiveOpt = opt;
            return this;
        }
    }

    public static class ModifyGroupInfoParam {
        private final String groupId;
        private String groupName;
        private String notification;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public ModifyGroupInfoParam setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public ModifyGroupInfoParam setNotification(String notification) {
            this.notification = notification;
            return this;
        }
    }

    public static class DeleteMemberParam {
        private final String groupId;
        private final List<String> members;

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = members;
        }
    }
}
