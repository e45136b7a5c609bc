// Part of the backend stand-in (see Backend): moments, the short posts (text with photos, or with a
// link) of the public feed. It keeps each moment with its likes and comments, and the links users
// attach. The feed also holds the summaries (SummaryApi) as moments of type 2, and a user's page
// (SummaryApi's GET /moments/user/{uid}) takes their other moments from rowsOf. A like or a comment
// reaches the author (and the replied user) as an IM notice; a comment costs the author's comment
// fee when it is on (WalletApi). Photos are names uploaded through /common/upload-files-scope.
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.HttpUrl;

public class MomentsApi {

    /** One moment: type 1 text and photos, 3 text and a link. */
    public static class Moment {
        public String id, text;
        public Account.User author;
        public int type;
        public long created;
        public final List<String> photos = new ArrayList<>(); // uploaded names
        public JSONObject link;
        public final List<JSONObject> thumbs = new ArrayList<>(); // {id, uid}, newest first
        public final List<JSONObject> comments = new ArrayList<>(); // as the app reads them, newest first
    }

    private static final Map<Backend, MomentsApi> ALL = new WeakHashMap<>();

    private final Backend backend;
    public final Map<String, Moment> moments = new LinkedHashMap<>(); // by id, oldest first
    public final Map<String, JSONObject> links = new LinkedHashMap<>(); // by id

    private MomentsApi(Backend backend) { this.backend = backend; }

    public static synchronized MomentsApi of(Backend b) { return ALL.get(b); }

    private String fileUrl(String name) { return SummaryApi.of(backend).url(name); }

    private static boolean thumbed(Moment m, Account.User u) {
        for (JSONObject t : m.thumbs) if (t.getLongValue("uid") == u.uid()) return true;
        return false;
    }

    public synchronized JSONObject json(Moment m, Account.User viewer) {
        JSONArray photos = new JSONArray();
        for (String name : m.photos) photos.add(Backend.obj("url", fileUrl(name), "sizes", new JSONArray()));
        return Backend.obj("id", m.id, "created_at", WalletApi.serverTime(m.created), "author", SummaryApi.user(m.author),
                "type", m.type, "text", m.text, "photos", photos, "link", m.link, "comment_count", m.comments.size(),
                "thumb_up_count", m.thumbs.size(), "thumb_up", thumbed(m, viewer));
    }

    /** Posts a moment (type 3 with a link, else 1) and returns it. */
    public synchronized Moment add(Account.User author, String text, List<String> photos, JSONObject link) {
        Moment m = new Moment();
        m.id = String.valueOf(backend.nextId());
        m.author = author;
        m.text = text;
        m.photos.addAll(photos);
        m.link = link;
        m.type = link == null ? 1 : 3;
        m.created = System.currentTimeMillis();
        moments.put(m.id, m);
        return m;
    }

    /** A user's moments (not their summaries) as rows, newest first. */
    public synchronized List<JSONObject> rowsOf(long uid, Account.User viewer) {
        List<JSONObject> rows = new ArrayList<>();
        for (Moment m : moments.values()) if (m.author.uid() == uid) rows.add(0, json(m, viewer));
        return rows;
    }

    /** Asset level as a number ("A7.2" → 7), counted from 5 as the feed's circles are. */
    private static int level(Account.User u) {
        String l = u.profile.getString("asset_level");
        int n = l != null && l.matches("A\\d+(\\..*)?") ? Integer.parseInt(l.substring(1).replaceAll("\\..*", "")) : 0;
        return Math.max(n, 5);
    }

    /** The public feed: moments and summaries by authors of at least the circle's level, newest first. */
    private List<JSONObject> feed(int minLevel, Account.User viewer) {
        List<Object[]> all = new ArrayList<>(); // {author, row}; ids come in the order things are made
        synchronized (this) {
            for (Moment m : moments.values()) all.add(new Object[]{m.author, json(m, viewer)});
        }
        SummaryApi s = SummaryApi.of(backend);
        synchronized (s) {
            for (SummaryApi.Summary x : s.summaries.values()) all.add(new Object[]{x.author, s.moment(x, viewer)});
        }
        all.sort((a, b) -> Long.compare(((JSONObject) b[1]).getLongValue("id"), ((JSONObject) a[1]).getLongValue("id")));
        List<JSONObject> rows = new ArrayList<>();
        for (Object[] o : all) if (level((Account.User) o[0]) >= minLevel) rows.add((JSONObject) o[1]);
        return rows;
    }

    private Moment find(String id) throws NotFound {
        Moment m = moments.get(id);
        if (m == null) throw new NotFound();
        return m;
    }

    private static class NotFound extends Exception {}

    private interface MomentHandler { Backend.Reply handle(Backend.Req req, Moment m) throws Exception; }

    /** Runs a handler on the moment of the path's {id}: 404 when there is none. */
    private Backend.Handler on(MomentHandler h) {
        return req -> {
            synchronized (this) {
                try {
                    return h.handle(req, find(req.var("id")));
                } catch (NotFound e) {
                    return Backend.error(404, 404, "动态不存在");
                }
            }
        };
    }

    private String firstPhoto(Moment m) { return m.photos.isEmpty() ? null : fileUrl(m.photos.get(0)); }

    static void register(Backend b) {
        MomentsApi a = new MomentsApi(b);
        synchronized (MomentsApi.class) { ALL.put(b, a); }

        b.on("GET", "/moments/public", req -> {
            String level = req.q("asset_level");
            int min = level != null && level.matches("A\\d+") ? Integer.parseInt(level.substring(1)) : 5;
            return Backend.ok(Backend.obj("moments", SummaryApi.page(a.feed(min, req.user), req.q("last"), req.q("per_page"))));
        });
        b.on("POST", "/moments", req -> {
            String text = req.body.getString("text") == null ? "" : req.body.getString("text").trim();
            JSONArray photos = req.body.getJSONArray("photos");
            String linkId = req.body.getString("link_id");
            List<String> names = photos == null ? new ArrayList<>() : photos.toJavaList(String.class);
            synchronized (a) {
                for (String name : names) if (a.fileUrl(name) == null) return Backend.error(400, 400, "图片不存在");
                if (names.size() > 9) return Backend.error(400, 400, "最多9张图片");
                JSONObject link = linkId == null ? null : a.links.get(linkId);
                if (linkId != null && link == null) return Backend.error(400, 400, "链接不存在");
                if (text.isEmpty() && names.isEmpty() && link == null) return Backend.error(400, 400, "内容不能为空");
                return Backend.ok(a.json(a.add(req.user, text, names, link), req.user));
            }
        });
        b.on("GET", "/moments/{id}", a.on((req, m) -> Backend.ok(a.json(m, req.user))));
        b.on("DELETE", "/moments/{id}", req -> {
            synchronized (a) {
                Moment m = a.moments.get(req.var("id"));
                if (m != null && m.author != req.user) return Backend.error(403, 403, "只能删除自己的动态");
                if (m != null) {
                    a.moments.remove(m.id);
                    return Backend.ok();
                }
            }
            SummaryApi s = SummaryApi.of(b); // a summary's row on its author's page
            synchronized (s) {
                for (SummaryApi.Summary x : s.summaries.values()) {
                    if (!req.var("id").equals(x.momentId)) continue;
                    if (x.author != req.user) return Backend.error(403, 403, "只能删除自己的动态");
                    s.summaries.remove(x.id);
                    return Backend.ok();
                }
            }
            return Backend.error(404, 404, "动态不存在");
        });
        b.on("PUT", "/moments/{id}/thumb-up", a.on((req, m) -> {
            boolean up = req.body.getBooleanValue("thumb_up");
            if (up && !thumbed(m, req.user)) {
                m.thumbs.add(0, Backend.obj("id", String.valueOf(b.nextId()), "uid", req.user.uid()));
                SummaryApi.notice(m.author, req.user, null, m.id, 1, m.text, a.firstPhoto(m));
            } else if (!up) {
                m.thumbs.removeIf(t -> t.getLongValue("uid") == req.user.uid());
            }
            return Backend.ok(Backend.obj("thumb_up", up));
        }));
        b.on("GET", "/moments/{id}/thumb-up/users", a.on((req, m) -> {
            JSONArray list = new JSONArray();
            for (Object o : SummaryApi.page(m.thumbs, req.q("last"), req.q("per_page"))) {
                JSONObject t = (JSONObject) o;
                list.add(Backend.obj("id", t.getString("id"), "user", SummaryApi.user(b.account.usersById.get(t.getLong("uid")))));
            }
            return Backend.ok(Backend.obj("thumb_up", list));
        }));
        b.on("GET", "/moments/{id}/comments", a.on((req, m) ->
                Backend.ok(Backend.obj("comments", SummaryApi.page(m.comments, req.q("last"), req.q("per_page"))))));
        b.on("POST", "/moments/{id}/comments", a.on((req, m) -> {
            String text = req.body.getString("text"), replyTo = req.body.getString("reply_to");
            if (text == null || text.trim().isEmpty()) return Backend.error(400, 400, "评论内容不能为空");
            JSONObject replied = null;
            for (JSONObject c : m.comments) if (c.getString("id").equals(replyTo)) replied = c;
            if (replyTo != null && replied == null) return Backend.error(404, 404, "评论不存在");
            JSONObject fee = SummaryApi.feeOf(m.author, req.user);
            if (fee.getBooleanValue("need_pay")
                    && WalletApi.of(b).pay(req.user, m.author, fee.getString("fee"), "评论文章") == null) {
                return Backend.error(400, 2001, "ACC数量不足");
            }
            JSONObject c = Backend.obj("id", String.valueOf(b.nextId()), "user", SummaryApi.user(req.user),
                    "reply_to_user", replied == null ? null : replied.get("user"), "text", text,
                    "created_at", WalletApi.serverTime(System.currentTimeMillis()));
            m.comments.add(0, c);
            SummaryApi.notice(m.author, req.user, text, m.id, 1, m.text, a.firstPhoto(m));
            if (replied != null && replied.getJSONObject("user").getLongValue("uid") != m.author.uid()) {
                SummaryApi.notice(b.account.usersById.get(replied.getJSONObject("user").getLong("uid")), req.user, text,
                        m.id, 1, m.text, a.firstPhoto(m));
            }
            return Backend.ok(c);
        }));

        // links: a link is kept once per url; its title is the site and path, as no page is fetched here
        b.on("POST", "/common/link", req -> {
            String url = req.body.getString("url") == null ? "" : req.body.getString("url").trim();
            HttpUrl u = HttpUrl.parse(url.contains("://") ? url : "http://" + url);
            if (u == null || !u.host().contains(".") && !u.host().equals("localhost")) return Backend.error(400, 400, "链接无效");
            synchronized (a) {
                for (JSONObject l : a.links.values()) if (l.getString("url").equals(u.toString())) return Backend.ok(l);
                String id = String.valueOf(b.nextId());
                String path = u.encodedPath().equals("/") ? "" : u.encodedPath();
                JSONObject l = Backend.obj("id", id, "url", u.toString(), "title", u.host() + path,
                        "favicon", u.scheme() + "://" + u.host() + (u.port() == HttpUrl.defaultPort(u.scheme()) ? "" : ":" + u.port()) + "/favicon.ico");
                a.links.put(id, l);
                return Backend.ok(l);
            }
        });
        // files: an uploaded file is served as its bytes; a name no upload made (a default cover, the
        // qr code) as a small image drawn from its name
        b.open("GET", "/files/{scope}/{name}", req -> {
            Backend.Part file = b.files.get(req.var("scope") + "/" + req.var("name"));
            if (file != null) return Backend.file(file);
            if (a.fileUrl(req.var("name")) == null) return Backend.error(404, 404, "文件不存在");
            return Backend.image(req.var("name"));
        });
        // how the app opens a url: type 1, a page of this server, in its own web view; 0 as any page
        b.on("GET", "/common/url", req -> {
            HttpUrl u = req.q("url") == null ? null : HttpUrl.parse(req.q("url"));
            boolean own = u != null && u.host().equals(HttpUrl.parse(b.baseUrl()).host());
            return Backend.ok(Backend.obj("type", own ? 1 : 0));
        });
    }
}
