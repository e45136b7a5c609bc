// Part of the backend stand-in (see Backend): instant messaging as the app's server sees it —
// friends and friend requests (with the friend fee a receiver may charge), phone contacts and
// invitations by phone, and groups: creation, price (a group's level is its owner's; MineApi keeps
// the price ceilings), members, join applications (a paid join is held by the system until the
// owner decides) and invitations. Groups live in the IM service too: the server makes them, adds
// members and sends the cards of friend requests, invitations, applications and fees received through the IM
// stand-in's service API (ImService, published in the system properties); members who quit or are
// removed in the app leave there, so member lists are read from it.
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.Any;
import com.google.protobuf.Message;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import pb.im.ImMessage;

public class ImApi {

    /** A friend request; approving 0 pending, 1 accepted, 2 refused; feeState 0 none, 1 paid, 2 refunded. */
    public static class Invite {
        public String id, fee;
        public Account.User sender, receiver;
        public int approving, feeState;
    }

    public static class Group {
        public String id, name, price = "0", avatar = "";
        public Account.User owner;
        final List<Account.User> members = new ArrayList<>(); // used only when the IM service is not reachable
        final Map<String, String> memberIds = new HashMap<>(); // IM id -> member id (the paging cursor)
    }

    /** A join application; status 0 pending, 1 approved, 2 refused; paid = the ACC held, or null. */
    public static class Application {
        public String id, paid;
        public Group group;
        public Account.User applier, invitor;
        public int status;
    }

    private static final Map<Backend, ImApi> ALL = new WeakHashMap<>();

    private final Backend b;
    public final Map<Long, Map<Long, String>> friends = new HashMap<>(); // uid -> friend uid -> friendship id
    public final List<Invite> invites = new ArrayList<>(); // oldest first
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Application> applications = new ArrayList<>();
    public final Map<Long, JSONArray> contacts = new HashMap<>(); // uid -> the list last uploaded
    public final Map<String, Long> phoneInvitations = new HashMap<>(); // mobile -> inviting uid

    private ImApi(Backend b) { this.b = b; }

    public static synchronized ImApi of(Backend b) { return ALL.get(b); }

    // -- the IM service ------------------------------------------------------------------------

    /** One call of the IM service's server API; null when the group is unknown or the service is not up. */
    @SuppressWarnings("unchecked")
    List<String> im(String... command) {
        Object api = System.getProperties().get("imsdk.service");
        if (!(api instanceof Function)) {
            b.log("IM service not reachable: " + command[0] + " skipped");
            return null;
        }
        return ((Function<List<String>, List<String>>) api).apply(Arrays.asList(command));
    }

    /** Sends to in from's name a custom IM message carrying the card, as the app's cards are sent. */
    void card(Account.User from, Account.User to, String desc, ImMessage.IMMessageType.Enum type, Message content) {
        byte[] msg = ImMessage.IMMessage.newBuilder().setType(type).setContent(Any.pack(content)).build().toByteArray();
        im("send_c2c", imId(from), imId(to), desc, Base64.getEncoder().encodeToString(msg));
    }

    /** Tells payee of ACC that payer's payment (transfer tradeId) reached them. */
    void tradeCard(Account.User payer, Account.User payee, String comment, String amount, String tradeId) {
        card(payer, payee, comment, ImMessage.IMMessageType.Enum.TRANSACTION_NOTIFICATION, ImMessage.TransactionNotificationMsg.newBuilder()
                .setUser(ImMessage.UserInfo.newBuilder().setUserId(payer.uid()).setNickname(payer.profile.getString("nickname"))
                        .setAvatar(payer.profile.getString("avatar")))
                .setComment(comment).setAmount(amount).setType(ImMessage.TransactionNotificationType.Enum.RECEIVE).setTradeId(tradeId).build());
    }

    // -- users ---------------------------------------------------------------------------------

    static String imId(Account.User u) { return u.profile.getString("im_id"); }

    Account.User user(long uid) { return b.account.usersById.get(uid); }

    Account.User userOfIm(String imId) {
        for (Account.User u : b.account.usersById.values()) if (imId.equals(imId(u))) return u;
        return null;
    }

    /** What one user may see of another. */
    static JSONObject pub(Account.User u) {
        JSONObject o = new JSONObject(true);
        o.putAll(u.profile);
        o.remove("im_token");
        o.remove("mobile_phone");
        return o;
    }

    static JSONObject brief(Account.User u) {
        return Backend.obj("uid", u.uid(), "nickname", u.profile.getString("nickname"), "avatar", u.profile.getString("avatar"));
    }

    /** "A6.2" -> 6.2, as the app reads levels. */
    static float levelNum(String level) {
        try {
            return level != null && level.length() > 1 ? Float.parseFloat(level.substring(1)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static BigDecimal amount(String s) {
        try {
            return s == null ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // -- friends -------------------------------------------------------------------------------

    Map<Long, String> friendsOf(Account.User u) {
        Map<Long, String> m = friends.get(u.uid());
        if (m == null) friends.put(u.uid(), m = new LinkedHashMap<>());
        return m;
    }

    public boolean areFriends(Account.User x, Account.User y) { return friendsOf(x).containsKey(y.uid()); }

    public void befriend(Account.User x, Account.User y) {
        String id = String.valueOf(b.nextId());
        friendsOf(x).put(y.uid(), id);
        friendsOf(y).put(x.uid(), id);
    }

    /** from asks to be to's friend, paying to's friend fee if on (held until to answers); to gets the request's card. */
    public Backend.Reply requestFriend(Account.User from, Account.User to) {
        if (to == null) return Backend.error(404, 40402, "用户不存在");
        if (to == from) return Backend.error(400, 40001, "不能添加自己为好友");
        if (areFriends(from, to)) return Backend.error(400, 40002, "你们已经是好友了");
        for (Invite i : invites) {
            if (i.sender == from && i.receiver == to && i.approving == 0) return Backend.ok(invite(i));
        }
        Invite i = new Invite();
        i.id = String.valueOf(b.nextId());
        i.sender = from;
        i.receiver = to;
        i.fee = "0";
        if (to.profile.getBooleanValue("friend_fee_switch_on") && amount(to.profile.getString("friend_fee")).signum() > 0) {
            i.fee = to.profile.getString("friend_fee");
            if (WalletApi.of(b).pay(from, null, i.fee, "好友费") == null) return Backend.error(400, 30001, "ACC数量不足");
        }
        invites.add(i);
        card(from, to, "请求添加你为好友", ImMessage.IMMessageType.Enum.FRIEND_REQUEST, ImMessage.UserInfo.newBuilder()
                .setUserId(from.uid()).setNickname(from.profile.getString("nickname")).setAvatar(from.profile.getString("avatar")).build());
        return Backend.ok(invite(i));
    }

    JSONObject invite(Invite i) {
        return Backend.obj("id", i.id, "approving", i.approving, "sender", brief(i.sender), "receiver", brief(i.receiver),
                "fee", i.fee, "fee_state", i.feeState);
    }

    // -- groups --------------------------------------------------------------------------------

    /** IM ids of the group's members, owner first. */
    public List<String> memberImIds(Group g) {
        List<String> ids = im("get_group_member", g.id);
        if (ids == null) {
            ids = new ArrayList<>();
            for (Account.User u : g.members) ids.add(imId(u));
        }
        return ids;
    }

    boolean isMember(Group g, Account.User u) { return memberImIds(g).contains(imId(u)); }

    void addMember(Group g, Account.User u) {
        if (!g.members.contains(u)) g.members.add(u);
        im("add_group_member", g.id, imId(u));
    }

    JSONObject member(Group g, Account.User u) {
        String id = g.memberIds.get(imId(u));
        if (id == null) g.memberIds.put(imId(u), id = String.valueOf(b.nextId()));
        return Backend.obj("id", id, "uid", u.uid(), "im_id", imId(u), "nickname", u.profile.getString("nickname"),
                "avatar", u.profile.getString("avatar"), "asset_level", u.profile.getString("asset_level"));
    }

    JSONObject group(Group g) {
        return Backend.obj("group_id", g.id, "name", g.name, "avatar_url", g.avatar, "member_count", memberImIds(g).size(),
                "asset_level", level(g), "price", g.price, "admin", member(g, g.owner));
    }

    /** A group's asset level is its owner's. */
    static String level(Group g) { return g.owner.profile.getString("asset_level"); }

    ImMessage.GroupInfo groupCard(Group g) {
        return ImMessage.GroupInfo.newBuilder().setGroupId(g.id).setName(g.name).setFaceUrl(g.avatar).build();
    }

    Application application(String id) {
        for (Application a : applications) if (a.id.equals(id)) return a;
        return null;
    }

    /** The user's latest application to the group, or null. */
    Application applicationOf(Group g, Account.User u) {
        for (int i = applications.size() - 1; i >= 0; i--) {
            Application a = applications.get(i);
            if (a.group == g && a.applier == u) return a;
        }
        return null;
    }

    static JSONObject status(Application a) { return Backend.obj("id", a.id, "status", a.status); }

    public Group createGroup(Account.User owner, String name) {
        Group g = new Group();
        g.id = "@TGS" + b.nextId(); // no "#": the app puts ids in query strings as they are
        g.name = name;
        g.owner = owner;
        g.members.add(owner);
        groups.put(g.id, g);
        im("create_group", g.id, g.name, imId(owner));
        return g;
    }

    /**
     * u applies to join: a paid join (price above 0 and the group's level above u's) pays the price
     * to the system first; invited by a member to a free group, u is in at once; else the owner
     * gets the application's card.
     */
    public Backend.Reply apply(Account.User u, String groupId, long invitorUid) {
        Group g = groups.get(groupId);
        if (g == null) return Backend.error(404, 40405, "群聊不存在");
        if (isMember(g, u)) return Backend.error(400, 40005, "你已在群聊中");
        Application prior = applicationOf(g, u);
        if (prior != null && prior.status == 0) return Backend.ok(status(prior));
        Application app = new Application();
        app.id = String.valueOf(b.nextId());
        app.group = g;
        app.applier = u;
        app.invitor = user(invitorUid);
        if (app.invitor != null && !isMember(g, app.invitor)) app.invitor = null;
        boolean pays = amount(g.price).signum() > 0 && levelNum(level(g)) > levelNum(u.profile.getString("asset_level"));
        if (pays) {
            if (WalletApi.of(b).pay(u, null, g.price, "入群费") == null) return Backend.error(400, 30001, "ACC数量不足");
            app.paid = g.price;
        }
        applications.add(app);
        if (app.invitor != null && !pays) {
            // invited by a member to a free group: in at once
            app.status = 1;
            addMember(g, u);
        } else {
            card(u, g.owner, "申请加入群聊", ImMessage.IMMessageType.Enum.GROUP_JOIN_APPLY,
                    ImMessage.GroupJoinApplyMsg.newBuilder().setGroupInfo(groupCard(g)).setApplicationId(app.id)
                            .setApplier(ImMessage.UserInfo.newBuilder().setUserId(u.uid())
                                    .setNickname(u.profile.getString("nickname")).setAvatar(u.profile.getString("avatar")))
                            .setInvitorNickName(app.invitor == null ? "" : app.invitor.profile.getString("nickname")).build());
        }
        return Backend.ok(status(app));
    }

    void decide(Application a, boolean approved) {
        a.status = approved ? 1 : 2;
        WalletApi w = WalletApi.of(b);
        if (approved) {
            addMember(a.group, a.applier);
            if (a.paid != null) tradeCard(a.applier, a.group.owner, "入群费", a.paid, w.pay(null, a.group.owner, a.paid, "入群费"));
        } else if (a.paid != null) {
            w.pay(null, a.applier, a.paid, "入群费退还");
        }
        card(a.group.owner, a.applier, approved ? "加群申请已通过" : "加群申请被拒绝", ImMessage.IMMessageType.Enum.GROUP_JOIN_RESULT,
                ImMessage.GroupJoinResultMsg.newBuilder().setGroupInfo(groupCard(a.group)).setAccepted(approved)
                        .setHasPaid(a.paid != null).setAccAmountString(a.paid == null ? "" : a.paid).build());
    }

    // -- contacts ------------------------------------------------------------------------------

    static String digits(String mobile) {
        String d = mobile == null ? "" : mobile.replaceAll("\\D", "");
        return d.length() > 11 && d.startsWith("86") ? d.substring(2) : d;
    }

    static int intQ(Backend.Req req, String name, int dflt) {
        String v = req.q(name);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    static void register(Backend b) {
        ImApi a = new ImApi(b);
        synchronized (ImApi.class) { ALL.put(b, a); }

        // -- friends ---------------------------------------------------------------------------
        b.on("GET", "/friends", req -> {
            int offset = intQ(req, "offset", 0), limit = intQ(req, "limit", 50);
            List<Map.Entry<Long, String>> all = new ArrayList<>(a.friendsOf(req.user).entrySet());
            JSONArray page = new JSONArray();
            for (int i = offset; i < all.size() && page.size() < limit; i++) {
                Account.User f = a.user(all.get(i).getKey());
                page.add(Backend.obj("id", all.get(i).getValue(), "user", pub(f)));
            }
            return Backend.ok(page);
        });
        b.on("GET", "/friends/exist", req -> {
            JSONArray found = new JSONArray();
            for (String id : String.valueOf(req.q("user_id")).split(",")) {
                if (id.matches("\\d+") && a.friendsOf(req.user).containsKey(Long.parseLong(id))) found.add(Long.parseLong(id));
            }
            return Backend.ok(Backend.obj("friends", found));
        });
        b.on("DELETE", "/friends/{uid}", req -> {
            Account.User f = a.user(Long.parseLong(req.var("uid")));
            if (f == null || !a.areFriends(req.user, f)) return Backend.error(404, 40401, "对方不是你的好友");
            a.friendsOf(req.user).remove(f.uid());
            a.friendsOf(f).remove(req.user.uid());
            return Backend.ok();
        });
        b.on("POST", "/friends/invites", req -> a.requestFriend(req.user, a.user(req.body.getLongValue("uid"))));
        b.on("GET", "/friends/invites", req -> {
            int perPage = intQ(req, "per_page", 20);
            String last = req.q("last");
            // pending requests to the user first, then the rest; newest first in each part
            List<Invite> list = new ArrayList<>();
            for (int pass = 0; pass < 2; pass++) {
                for (int k = a.invites.size() - 1; k >= 0; k--) {
                    Invite i = a.invites.get(k);
                    if (i.sender != req.user && i.receiver != req.user) continue;
                    boolean pendingToMe = i.receiver == req.user && i.approving == 0;
                    if (pendingToMe == (pass == 0)) list.add(i);
                }
            }
            boolean started = last == null || last.isEmpty();
            JSONArray page = new JSONArray();
            for (Invite i : list) {
                if (!started) {
                    started = i.id.equals(last);
                    continue;
                }
                if (page.size() < perPage) page.add(a.invite(i));
            }
            return Backend.ok(Backend.obj("invites", page));
        });
        b.on("POST", "/friends/invites/{id}", req -> {
            Invite i = null;
            for (Invite x : a.invites) if (x.id.equals(req.var("id"))) i = x;
            if (i == null || i.receiver != req.user) return Backend.error(404, 40403, "好友请求不存在");
            if (i.approving != 0) return Backend.error(400, 40003, "该请求已处理");
            boolean approve = req.body.getBooleanValue("approve");
            i.approving = approve ? 1 : 2;
            if (approve && !a.areFriends(i.sender, i.receiver)) a.befriend(i.sender, i.receiver);
            if (amount(i.fee).signum() > 0) {
                String trade = WalletApi.of(b).pay(null, approve ? i.receiver : i.sender, i.fee, approve ? "好友费" : "好友费退还");
                if (approve) a.tradeCard(i.sender, i.receiver, "好友费", i.fee, trade);
                i.feeState = approve ? 1 : 2;
            }
            return Backend.ok(a.invite(i));
        });

        // -- groups ----------------------------------------------------------------------------
        b.on("POST", "/im/group", req -> {
            String name = req.body.getString("name");
            if (name == null || name.trim().isEmpty()) return Backend.error(400, 40004, "群名称不能为空");
            Group g = a.createGroup(req.user, name);
            return Backend.ok(Backend.obj("group_id", g.id, "name", g.name));
        });
        b.on("GET", "/im/group", req -> {
            Group g = a.groups.get(req.q("group_id"));
            return g == null ? Backend.error(404, 40405, "群聊不存在") : Backend.ok(a.group(g));
        });
        b.on("PUT", "/im/group", req -> {
            Group g = a.groups.get(req.q("group_id"));
            if (g == null) return Backend.error(404, 40405, "群聊不存在");
            if (g.owner != req.user) return Backend.error(403, 40301, "只有群主可以修改");
            if (req.body.containsKey("price")) {
                BigDecimal price = amount(req.body.getString("price"));
                int limit = MineApi.of(b).limit("group", g.owner);
                if (price == null || price.signum() < 0) return Backend.error(400, 30004, "价格有误");
                if (price.signum() > 0 && (limit == 0 || price.compareTo(BigDecimal.valueOf(limit)) > 0)) {
                    return Backend.error(400, 30003, "入群费须在0到" + limit + "ACC之间");
                }
                g.price = price.toPlainString();
            }
            if (req.body.containsKey("avatar_url")) g.avatar = req.body.getString("avatar_url");
            return Backend.ok(a.group(g));
        });
        b.on("GET", "/im/group/members", req -> {
            Group g = a.groups.get(req.q("group_id"));
            if (g == null) return Backend.error(404, 40405, "群聊不存在");
            int perPage = intQ(req, "per_page", 20);
            String last = req.q("last");
            boolean started = last == null || last.isEmpty();
            JSONArray page = new JSONArray();
            for (String imId : a.memberImIds(g)) {
                Account.User u = a.userOfIm(imId);
                if (u == null) continue;
                JSONObject m = a.member(g, u);
                if (!started) {
                    started = m.getString("id").equals(last);
                    continue;
                }
                if (page.size() < perPage) page.add(m);
            }
            return Backend.ok(Backend.obj("members", page));
        });
        b.on("GET", "/im/group/application", req -> {
            Group g = a.groups.get(req.q("group_id"));
            if (g == null) return Backend.error(404, 40405, "群聊不存在");
            String id = req.q("application_id");
            Application app = id == null ? a.applicationOf(g, req.user) : a.application(id);
            if (app != null && app.group != g) app = null;
            return Backend.ok(Backend.obj("in_group", a.isMember(g, req.user), "application", app == null ? null : status(app)));
        });
        b.on("POST", "/im/group/application", req ->
                a.apply(req.user, req.body.getString("group_id"), req.body.getLongValue("invitor_id")));
        b.on("PUT", "/im/group/application", req -> {
            Application app = a.application(req.body.getString("application_id"));
            if (app == null) return Backend.error(404, 40406, "申请不存在");
            if (app.group.owner != req.user) return Backend.error(403, 40302, "只有群主可以审核");
            if (app.status == 0) a.decide(app, req.body.getBooleanValue("approved"));
            return Backend.ok(status(app));
        });
        b.on("POST", "/im/group/invitation", req -> {
            Group g = a.groups.get(req.body.getString("group_id"));
            if (g == null) return Backend.error(404, 40405, "群聊不存在");
            if (!a.isMember(g, req.user)) return Backend.error(403, 40303, "你不在该群聊中");
            JSONArray ids = req.body.getJSONArray("user_ids");
            if (ids == null || ids.isEmpty()) return Backend.error(400, 40006, "请选择联系人");
            for (int k = 0; k < ids.size(); k++) {
                Account.User to = a.user(ids.getLongValue(k));
                if (to == null || a.isMember(g, to)) continue;
                a.card(req.user, to, "邀请你加入群聊", ImMessage.IMMessageType.Enum.GROUP_INVITATION,
                        ImMessage.GroupInvitationMsg.newBuilder().setGroupId(g.id).setName(g.name)
                                .setMemberNum(a.memberImIds(g).size()).setRanking(String.valueOf(level(g)).replaceAll("\\..*", ""))
                                .setGroupAvatarUrl(g.avatar).build());
            }
            return Backend.ok();
        });

        // -- phone contacts --------------------------------------------------------------------
        b.on("POST", "/contacts", req -> {
            JSONArray list = req.body.getJSONArray("contacts");
            a.contacts.put(req.user.uid(), list == null ? new JSONArray() : list);
            return Backend.ok();
        });
        b.on("GET", "/contacts", req -> {
            JSONArray out = new JSONArray();
            JSONArray list = a.contacts.get(req.user.uid());
            for (int k = 0; list != null && k < list.size(); k++) {
                JSONObject c = list.getJSONObject(k);
                Account.User u = b.account.usersByPhone.get(digits(c.getString("mobile")));
                out.add(Backend.obj("name", c.getString("name"), "mobile", c.getString("mobile"), "registered", u != null,
                        "is_friend", u != null && a.areFriends(req.user, u),
                        "user", u == null ? Backend.obj("uid", 0, "nickname", "", "avatar", "") : brief(u)));
            }
            return Backend.ok(out);
        });
        b.on("POST", "/invitation/sign-up/phone", req -> {
            String mobile = digits(req.body.getString("mobile"));
            if (!mobile.matches("1\\d{10}")) return Backend.error(400, 20002, "手机号格式不正确");
            if (b.account.usersByPhone.containsKey(mobile)) return Backend.error(400, 20001, "该手机号已注册");
            if (a.phoneInvitations.containsKey(mobile)) return Backend.error(400, 20004, "已邀请过该手机号");
            a.phoneInvitations.put(mobile, req.user.uid());
            b.log("SMS to " + mobile + ": " + req.user.profile.getString("nickname") + "邀请" + req.body.getString("first_name") + "注册");
            return Backend.ok();
        });
    }
}
