// Part of the backend stand-in (see Backend): app versions (channel state, latest version, the
// business links of the mine tab), the text check against a small banned-word list, binding a
// phone, invitations (reward track, invitee list, share link; a phone invited through ImApi counts
// when it registers), file uploads and feedback. The operator's settings (versions, links, review)
// are read from system properties as the server starts; the images it hands out are served.
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppApi {

    private static final Map<Backend, AppApi> ALL = new WeakHashMap<>();
    private static final Pattern UA_VERSION = Pattern.compile("^Asset/([^(]*)\\(");

    private final Backend backend;
    /** Versions whose channel state is off, as "version@channel" (GET /versions/channel). */
    public final Set<String> reviewing = new HashSet<>();
    /** The newest published version, or null when none is newer than what clients run. */
    public String latestVersion, releaseNote = "", updateUrl = "";
    public boolean forceUpdate;
    /** Business links: objects with name, desc, icon, link_type, link. */
    public final List<JSONObject> businessLinks = new ArrayList<>();
    public final List<String> bannedWords = new ArrayList<>(Arrays.asList("赌博", "毒品", "色情", "诈骗"));
    /** Invitation awards in coins; reaching a level of the reward track pays level * 100 coins. */
    public int inviterAward = 100, inviteeAward = 50;
    public final int[] bonusLevels = {1, 3, 5, 10, 20};
    public final Map<Long, List<Account.User>> invitees = new HashMap<>();
    public final List<JSONObject> uploads = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();

    private AppApi(Backend backend) { this.backend = backend; }

    public static synchronized AppApi of(Backend b) { return ALL.get(b); }

    /** Records that inviter brought invitee in: both get their award, and the inviter any level reached. */
    public synchronized void invite(Account.User inviter, Account.User invitee) {
        List<Account.User> list = invitees.get(inviter.uid());
        if (list == null) invitees.put(inviter.uid(), list = new ArrayList<>());
        list.add(invitee);
        WalletApi w = WalletApi.of(backend);
        w.addCoins(inviter, inviterAward);
        w.addCoins(invitee, inviteeAward);
        for (int level : bonusLevels) if (level == list.size()) w.addCoins(inviter, level * 100L);
    }

    /** Counts a newly registered user for whoever invited their phone number (POST /invitation/sign-up/phone). */
    void joinedByPhone(Account.User u) {
        Long inviter = ImApi.of(backend).phoneInvitations.get(u.phone());
        if (inviter == null) return;
        invite(backend.account.usersById.get(inviter), u);
        backend.log("invitation: user " + u.uid() + " (" + u.phone() + ") counted for user " + inviter);
    }

    /**
     * The operator's settings, read as the server starts (system properties): backend.latestVersion,
     * backend.releaseNote, backend.forceUpdate, backend.updateUrl (where the update is downloaded),
     * backend.reviewing ("version@channel", comma-separated) and backend.links ("name|desc|link_type|link"
     * entries separated by ";"; each gets an icon).
     */
    synchronized void operatorSettings() {
        String latest = System.getProperty("backend.latestVersion", "");
        if (!latest.isEmpty()) latestVersion = latest;
        releaseNote = System.getProperty("backend.releaseNote", releaseNote);
        forceUpdate = Boolean.getBoolean("backend.forceUpdate");
        updateUrl = System.getProperty("backend.updateUrl", updateUrl);
        for (String v : System.getProperty("backend.reviewing", "").split(",")) if (!v.trim().isEmpty()) reviewing.add(v.trim());
        for (String link : System.getProperty("backend.links", "").split(";")) {
            String[] f = link.split("\\|", 4);
            if (f.length < 4) continue;
            businessLinks.add(Backend.obj("name", f[0], "desc", f[1], "icon", backend.baseUrl() + "/files/links/" + businessLinks.size() + ".png",
                    "link_type", Integer.parseInt(f[2].trim()), "link", f[3]));
        }
    }

    /** -1, 0, 1 as version a is older, equal, newer than b (dot-separated numbers). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int number(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private JSONObject bonus(int level, int state) {
        String img = backend.baseUrl() + "/files/bonus/" + level;
        return Backend.obj("name", level * 100 + "金币", "image_name", img + ".png", "image_icon", img + "-icon.png",
                "state", state, "award_type", 1, "level", level);
    }

    static void register(Backend b) {
        AppApi a = new AppApi(b);
        synchronized (AppApi.class) { ALL.put(b, a); }

        b.open("GET", "/versions/channel", req -> {
            boolean off;
            synchronized (a) { off = a.reviewing.contains(req.q("version") + "@" + req.q("channel")); }
            return Backend.ok(Backend.obj("data", Backend.obj("state", !off)));
        });
        b.open("GET", "/versions/latest", req -> {
            String ua = req.raw.getHeader("User-Agent");
            Matcher m = UA_VERSION.matcher(ua == null ? "" : ua);
            String running = m.find() ? m.group(1) : "0";
            synchronized (a) {
                boolean newer = a.latestVersion != null && compareVersions(a.latestVersion, running) > 0;
                return Backend.ok(Backend.obj("latest_version", newer ? a.latestVersion : running,
                        "release_note", newer ? a.releaseNote : "", "has_new_version", newer,
                        "force_update", newer && a.forceUpdate, "update_url", newer ? a.updateUrl : ""));
            }
        });
        b.open("GET", "/versions/link/address", req -> {
            JSONArray data = new JSONArray();
            synchronized (a) { data.addAll(a.businessLinks); }
            return Backend.ok(Backend.obj("data", data));
        });
        b.on("GET", "/im/group/msgseccheck", req -> {
            String content = req.q("content") == null ? "" : req.q("content");
            synchronized (a) {
                for (String word : a.bannedWords) {
                    if (content.contains(word)) return Backend.ok(Backend.obj("errcode", 87014, "errmsg", "risky content"));
                }
            }
            return Backend.ok(Backend.obj("errcode", 0, "errmsg", "ok"));
        });
        b.on("POST", "/auth/bind-phone", req -> {
            String phone = req.body.getString("phone");
            Account acc = b.account;
            synchronized (acc) {
                String code = req.body.getString("code");
                if (phone == null || code == null || !code.equals(acc.smsCodes.get(phone))) return Backend.error(400, 10001, "验证码错误");
                Account.User owner = acc.usersByPhone.get(phone);
                if (owner != null && owner != req.user) return Backend.error(400, 20001, "该手机号已被绑定");
                acc.smsCodes.remove(phone);
                if (req.user.phone() != null) acc.usersByPhone.remove(req.user.phone());
                acc.usersByPhone.put(phone, req.user);
                req.user.profile.put("mobile_phone", phone);
            }
            return Backend.ok(Backend.obj("success", true));
        });
        b.on("GET", "/invitation/invite/bonus/v1", req -> {
            synchronized (a) {
                List<Account.User> list = a.invitees.get(req.user.uid());
                int count = list == null ? 0 : list.size();
                JSONArray track = new JSONArray();
                JSONObject next = null;
                int nextNumber = 0;
                for (int level : a.bonusLevels) {
                    int state = count >= level ? 3 : next == null ? 2 : 1;
                    if (state == 2) {
                        next = a.bonus(level, state);
                        nextNumber = level - count;
                    }
                    track.add(a.bonus(level, state));
                }
                return Backend.ok(Backend.obj("data", Backend.obj("count", count, "inviter_award", a.inviterAward,
                        "invitee_award", a.inviteeAward, "next_number", nextNumber, "next_bonus", next, "Bouns", track)));
            }
        });
        b.on("GET", "/invitation/list", req -> {
            int page = req.q("page") == null ? 1 : Integer.parseInt(req.q("page"));
            int perPage = req.q("per_page") == null ? 20 : Integer.parseInt(req.q("per_page"));
            synchronized (a) {
                List<Account.User> list = a.invitees.get(req.user.uid());
                if (list == null) list = new ArrayList<>();
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * perPage; i >= 0 && i < list.size() && data.size() < perPage; i++) {
                    Account.User u = list.get(i);
                    data.add(Backend.obj("nickname", u.profile.getString("nickname"), "avatar", u.profile.getString("avatar"),
                            "invite_state", b.account.tokens.containsValue(u)));
                }
                return Backend.ok(Backend.obj("data", data, "count", list.size()));
            }
        });
        b.on("GET", "/invitation/sign-up/wechat", req -> Backend.ok(Backend.obj(
                "url", b.baseUrl() + "/invitation/sign-up?inviter=" + req.user.uid(),
                "title", req.user.profile.getString("nickname") + "邀请你一起玩",
                "content", "注册即得" + a.inviteeAward + "金币", "icon", b.baseUrl() + "/files/invite-icon.png")));
        // the images this area hands out: reward track levels, business link icons, the invite icon
        b.open("GET", "/files/bonus/{name}", req -> {
            for (int level : a.bonusLevels) {
                if (req.var("name").equals(level + ".png") || req.var("name").equals(level + "-icon.png")) return Backend.image(req.var("name"));
            }
            return Backend.error(404, 404, "文件不存在");
        });
        b.open("GET", "/files/links/{name}", req -> {
            String url = b.baseUrl() + req.path;
            synchronized (a) {
                for (JSONObject link : a.businessLinks) if (url.equals(link.getString("icon"))) return Backend.image(req.var("name"));
            }
            return Backend.error(404, 404, "文件不存在");
        });
        b.open("GET", "/files/invite-icon.png", req -> Backend.image("invite-icon"));
        b.on("POST", "/common/upload-files", req -> {
            List<Backend.Part> parts = Backend.fileParts(req, "files");
            String path = "upload/" + req.user.uid() + "-" + b.nextId();
            if (!parts.isEmpty()) b.files.put(path, parts.get(0));
            String url = b.baseUrl() + "/files/" + path;
            synchronized (a) { a.uploads.add(Backend.obj("uid", req.user.uid(), "url", url, "size", req.raw.getBodySize())); }
            return Backend.ok(Backend.obj("files", new JSONArray(Arrays.asList((Object) url))));
        });
        b.on("POST", "/feedback", req -> {
            String content = req.body.getString("content");
            if (content == null || content.trim().isEmpty()) return Backend.error(400, 400, "请填写反馈内容");
            JSONArray files = req.body.getJSONArray("files");
            synchronized (a) {
                a.feedback.add(Backend.obj("id", b.nextId(), "uid", req.user.uid(), "content", content,
                        "files", files == null ? new JSONArray() : files));
            }
            return Backend.ok();
        });
    }
}
