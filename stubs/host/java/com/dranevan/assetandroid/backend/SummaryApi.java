// Part of the backend stand-in (see Backend): summaries, the illustrated articles a user writes
// (optionally about a finished game). It keeps each summary with its views, likes and comments,
// the images uploaded for them, the default covers and the writing prompts. A summary is also a
// moment of type 2 on its author's page. A like or a comment reaches the people it concerns as an
// IM notice from the admin account, and a comment costs the author's comment fee when it is on.
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.google.protobuf.Timestamp;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import pb.im.ImMessage;

public class SummaryApi {

    /** One summary; cover is the name of an uploaded or default image. */
    public static class Summary {
        public String id, momentId, title, cover, content;
        public Account.User author;
        public long gameId, created, edited;
        public int views;
        public final List<JSONObject> thumbs = new ArrayList<>(); // {id, uid}, newest first
        public final List<JSONObject> comments = new ArrayList<>(); // as the app reads them, newest first
    }

    /** The IM account the server's notices come from. */
    public static final String ADMIN = "asset:admin";
    private static final Map<Backend, SummaryApi> ALL = new WeakHashMap<>();

    private final Backend backend;
    public final Map<String, Summary> summaries = new LinkedHashMap<>(); // by id, oldest first
    /** Uploaded images and default covers: name → path under /files/. */
    public final Map<String, String> files = new HashMap<>();
    public final List<String> defaultCovers = new ArrayList<>();
    public final List<String> prompts = new ArrayList<>(Arrays.asList(
            "这局游戏里你做的最重要的一个决定是什么？", "哪一笔投资让你收获最大？", "如果重来一次，你会怎么安排现金流？"));

    private SummaryApi(Backend backend) { this.backend = backend; }

    public static synchronized SummaryApi of(Backend b) { return ALL.get(b); }

    public static JSONObject user(Account.User u) {
        return Backend.obj("uid", u.uid(), "nickname", u.profile.getString("nickname"),
                "avatar", u.profile.getString("avatar") == null ? "" : u.profile.getString("avatar"),
                "official_account", u.profile.getBooleanValue("official_account"));
    }

    private String store(String scope) {
        String name = scope + "-" + backend.nextId() + ".jpg";
        files.put(name, scope + "/" + name);
        return name;
    }

    /** Keeps an uploaded part's bytes under a new name of the scope, served at /files/scope/name. */
    private String store(String scope, Backend.Part part) {
        String name = store(scope);
        backend.files.put(files.get(name), part);
        return name;
    }

    /** The url of an uploaded image or default cover, or null. */
    public synchronized String url(String name) {
        return files.containsKey(name) ? backend.baseUrl() + "/files/" + files.get(name) : null;
    }

    /** Up to perPage rows after the row whose id is last (null or empty: from the first). */
    static JSONArray page(List<JSONObject> rows, String last, String perPage) {
        int n = perPage == null ? 20 : Integer.parseInt(perPage);
        boolean started = last == null || last.isEmpty();
        JSONArray out = new JSONArray();
        for (JSONObject r : rows) {
            if (out.size() >= n) break;
            if (started) out.add(r);
            else started = last.equals(r.getString("id"));
        }
        return out;
    }

    private boolean thumbed(Summary s, Account.User u) {
        for (JSONObject t : s.thumbs) if (t.getLongValue("uid") == u.uid()) return true;
        return false;
    }

    public synchronized JSONObject json(Summary s, Account.User viewer) {
        return Backend.obj("id", s.id, "title", s.title, "created_time", WalletApi.serverTime(s.created),
                "edited_time", WalletApi.serverTime(s.edited), "cover", Backend.obj("name", s.cover, "url", url(s.cover)),
                "author", user(s.author), "content", s.content, "view_count", s.views, "game_id", s.gameId,
                "thumb_up_count", s.thumbs.size(), "comment_count", s.comments.size(), "thumb_up", thumbed(s, viewer));
    }

    /** The summary as a row of its author's moments (type 2). */
    public synchronized JSONObject moment(Summary s, Account.User viewer) {
        return Backend.obj("id", s.momentId, "created_at", WalletApi.serverTime(s.created), "author", user(s.author),
                "type", 2, "text", "", "summary", Backend.obj("id", s.id, "title", s.title,
                        "cover", Backend.obj("url", url(s.cover), "sizes", new JSONArray())),
                "comment_count", s.comments.size(), "thumb_up_count", s.thumbs.size(), "thumb_up", thumbed(s, viewer));
    }

    /**
     * Sends to a user the IM notice of a like (comment null) or a comment by from on an object
     * (type 1 moment, 2 summary), as the history screen reads it; none to oneself.
     */
    public static void notice(Account.User to, Account.User from, String comment, String objectId, int objectType,
                              String objectText, String imageUrl) {
        if (to == null || to == from) return;
        ImMessage.ObjectSummary.Builder object = ImMessage.ObjectSummary.newBuilder().setObjectId(objectId)
                .setObjectTypeValue(objectType).setText(objectText == null ? "" : objectText);
        if (imageUrl != null) object.addImageUrls(imageUrl);
        ImMessage.UserInfo sender = ImMessage.UserInfo.newBuilder().setUserId(from.uid())
                .setNickname(from.profile.getString("nickname")).setAvatar(user(from).getString("avatar")).build();
        Timestamp now = Timestamp.newBuilder().setSeconds(System.currentTimeMillis() / 1000).build();
        Message content = comment == null
                ? ImMessage.ThumpUpMsg.newBuilder().setSender(sender).setCreatedAt(now).setSummary(object).build()
                : ImMessage.CommentMsg.newBuilder().setSender(sender).setContent(comment).setCreatedAt(now).setSummary(object).build();
        ImMessage.IMMessage m = ImMessage.IMMessage.newBuilder().setContent(Any.pack(content)).setType(comment == null
                ? ImMessage.IMMessageType.Enum.THUMB_UP : ImMessage.IMMessageType.Enum.COMMENT).build();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setExt(Base64.getEncoder().encode(m.toByteArray()));
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().deliver(ADMIN, to.profile.getString("im_id"), msg);
    }

    private Summary find(String id) throws NotFound {
        Summary s = summaries.get(id);
        if (s == null) throw new NotFound();
        return s;
    }

    private static class NotFound extends Exception {}

    /** Runs a handler on the summary of the path's {id}: 404 when there is none. */
    private Backend.Handler on(SummaryHandler h) {
        return req -> {
            synchronized (this) {
                try {
                    return h.handle(req, find(req.var("id")));
                } catch (NotFound e) {
                    return Backend.error(404, 404, "内容资源不存在");
                }
            }
        };
    }

    private interface SummaryHandler { Backend.Reply handle(Backend.Req req, Summary s) throws Exception; }

    /** Writes title, cover, content and game of the body into s; an error reply when one is missing. */
    private Backend.Reply write(Backend.Req req, Summary s) {
        String cover = req.body.getString("cover"), title = req.body.getString("title"), content = req.body.getString("content");
        if (cover == null || !files.containsKey(cover)) return Backend.error(400, 400, "请选择总结封面");
        if (title == null || title.trim().isEmpty()) return Backend.error(400, 400, "请输入标题");
        if (content == null || content.trim().isEmpty()) return Backend.error(400, 400, "请输入内容");
        s.cover = cover;
        s.title = title;
        s.content = content;
        s.gameId = req.body.getLongValue("game_id");
        s.edited = System.currentTimeMillis();
        return Backend.ok(json(s, req.user));
    }

    static void register(Backend b) {
        SummaryApi a = new SummaryApi(b);
        synchronized (SummaryApi.class) { ALL.put(b, a); }
        for (int i = 1; i <= 3; i++) a.defaultCovers.add(a.store("covers"));

        b.on("GET", "/summaries/v2/default-covers", req -> {
            JSONArray list = new JSONArray();
            synchronized (a) { for (String name : a.defaultCovers) list.add(Backend.obj("name", name, "url", a.url(name))); }
            return Backend.ok(list);
        });
        b.on("GET", "/summaries/v2/inspire-me", req -> {
            JSONArray list = new JSONArray();
            synchronized (a) { for (String p : a.prompts) list.add(Backend.obj("content", p)); }
            return Backend.ok(list);
        });
        b.on("POST", "/summaries/v2/upload-img", req -> {
            List<Backend.Part> parts = Backend.fileParts(req, "files");
            if (parts.isEmpty()) return Backend.error(400, 400, "没有上传文件");
            JSONArray list = new JSONArray();
            synchronized (a) {
                for (Backend.Part part : parts) {
                    String name = a.store("summaries", part);
                    list.add(Backend.obj("name", name, "url", a.url(name)));
                }
            }
            return Backend.ok(list);
        });
        b.on("POST", "/summaries/v2", req -> {
            synchronized (a) {
                Summary s = new Summary();
                s.id = String.valueOf(b.nextId());
                s.momentId = String.valueOf(b.nextId());
                s.author = req.user;
                s.created = System.currentTimeMillis();
                Backend.Reply r = a.write(req, s);
                if (r.status == 200) a.summaries.put(s.id, s);
                return r;
            }
        });
        b.on("PUT", "/summaries/v2/{id}", a.on((req, s) -> s.author != req.user
                ? Backend.error(403, 403, "只能编辑自己的总结") : a.write(req, s)));
        b.on("GET", "/summaries/v2/{id}", a.on((req, s) -> {
            s.views++;
            return Backend.ok(a.json(s, req.user));
        }));
        b.on("PUT", "/summaries/v2/{id}/thumb-up", a.on((req, s) -> {
            boolean up = req.body.getBooleanValue("thumb_up");
            if (up && !a.thumbed(s, req.user)) {
                s.thumbs.add(0, Backend.obj("id", String.valueOf(b.nextId()), "uid", req.user.uid()));
                notice(s.author, req.user, null, s.id, 2, s.title, a.url(s.cover));
            } else if (!up) {
                s.thumbs.removeIf(t -> t.getLongValue("uid") == req.user.uid());
            }
            return Backend.ok(Backend.obj("thumb_up", up));
        }));
        b.on("GET", "/summaries/v2/{id}/thumb-up/users", a.on((req, s) -> {
            JSONArray list = new JSONArray();
            for (Object o : page(s.thumbs, req.q("last"), req.q("per_page"))) {
                JSONObject t = (JSONObject) o;
                list.add(Backend.obj("id", t.getString("id"), "user", user(b.account.usersById.get(t.getLong("uid")))));
            }
            return Backend.ok(Backend.obj("thumb_up", list));
        }));
        b.on("GET", "/summaries/v2/{id}/comments", a.on((req, s) ->
                Backend.ok(Backend.obj("comments", page(s.comments, req.q("last"), req.q("per_page"))))));
        b.on("POST", "/summaries/v2/{id}/comments", a.on((req, s) -> {
            String text = req.body.getString("text"), replyTo = req.body.getString("reply_to");
            if (text == null || text.trim().isEmpty()) return Backend.error(400, 400, "评论内容不能为空");
            JSONObject replied = null;
            for (JSONObject c : s.comments) if (c.getString("id").equals(replyTo)) replied = c;
            if (replyTo != null && replied == null) return Backend.error(404, 404, "评论不存在");
            JSONObject fee = feeOf(s.author, req.user);
            if (fee.getBooleanValue("need_pay")
                    && WalletApi.of(b).pay(req.user, s.author, fee.getString("fee"), "评论文章") == null) {
                return Backend.error(400, 2001, "ACC数量不足");
            }
            JSONObject c = Backend.obj("id", String.valueOf(b.nextId()), "user", user(req.user),
                    "reply_to_user", replied == null ? null : replied.get("user"), "text", text,
                    "created_at", WalletApi.serverTime(System.currentTimeMillis()));
            s.comments.add(0, c);
            notice(s.author, req.user, text, s.id, 2, s.title, a.url(s.cover));
            if (replied != null && replied.getJSONObject("user").getLongValue("uid") != s.author.uid()) {
                notice(b.account.usersById.get(replied.getJSONObject("user").getLong("uid")), req.user, text, s.id, 2,
                        s.title, a.url(s.cover));
            }
            return Backend.ok(c);
        }));
        b.on("GET", "/user/{uid}/dyn-comment-fee", req -> {
            Account.User u = req.var("uid").matches("\\d+") ? b.account.usersById.get(Long.parseLong(req.var("uid"))) : null;
            return u == null ? Backend.error(404, 404, "用户不存在") : Backend.ok(feeOf(u, req.user));
        });
        b.on("GET", "/user/qrcode", req -> {
            synchronized (a) {
                String name = "qrcode-" + req.user.uid() + ".png";
                a.files.put(name, "qrcode/" + name);
                return Backend.ok(Backend.obj("qrcode", a.url(name)));
            }
        });

        // the moments page of a user: their summaries and their other moments, newest first
        b.on("GET", "/moments/user/{uid}", req -> {
            long uid = req.var("uid").matches("\\d+") ? Long.parseLong(req.var("uid")) : -1;
            List<JSONObject> rows = new ArrayList<>();
            synchronized (a) {
                for (Summary s : a.summaries.values()) if (s.author.uid() == uid) rows.add(a.moment(s, req.user));
            }
            rows.addAll(MomentsApi.of(b).rowsOf(uid, req.user));
            rows.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
            return Backend.ok(Backend.obj("moments", page(rows, req.q("last"), req.q("per_page"))));
        });
        b.on("POST", "/moments/user/cover", req -> {
            synchronized (a) {
                String url = a.url(req.body.getString("cover"));
                if (url == null) return Backend.error(400, 400, "封面不存在");
                req.user.profile.put("cover_of_moment", url);
                return Backend.ok(Backend.obj("cover_of_moment", url));
            }
        });
        b.on("POST", "/common/upload-files-scope", req -> {
            String scope = Backend.formField(req, "scope");
            List<Backend.Part> parts = Backend.fileParts(req, "files");
            if (scope == null || !scope.matches("\\w+") || parts.isEmpty()) return Backend.error(400, 400, "上传参数错误");
            JSONArray list = new JSONArray();
            synchronized (a) {
                for (Backend.Part part : parts) {
                    String name = a.store(scope, part);
                    list.add(Backend.obj("name", name, "url", a.url(name)));
                }
            }
            return Backend.ok(Backend.obj("files_url", list));
        });
    }

    /** Whether viewer pays to comment on author's posts, and how much (the author's comment fee). */
    static JSONObject feeOf(Account.User author, Account.User viewer) {
        String fee = author.profile.getString("comment_fee");
        boolean on = author.profile.getBooleanValue("comment_fee_switch_on") && fee != null
                && new BigDecimal(fee).signum() > 0 && author != viewer;
        return Backend.obj("need_pay", on, "fee", fee == null ? "0" : fee);
    }
}
