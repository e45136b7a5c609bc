// Part of the backend stand-in (see Backend): the paid-access prices a user sets on the mine
// screens. It keeps a fee ceiling per asset level (A5..A10) for adding the user as a friend,
// joining a group and commenting, and stores each user's friend and comment fee in their profile,
// refusing a fee above the ceiling of the user's level.
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.WeakHashMap;

public class MineApi {

    private static final Map<Backend, MineApi> ALL = new WeakHashMap<>();

    /** Fee ceilings in ACC by kind ("friend", "group", "comment") and level; 0 = no paid access. */
    public final JSONObject limits = Backend.obj(
            "friend", levels(0, 10, 20, 50, 100, 200),
            "group", levels(0, 20, 50, 100, 200, 500),
            "comment", levels(1, 2, 5, 10, 20, 50));

    public static synchronized MineApi of(Backend b) { return ALL.get(b); }

    private static JSONObject levels(int... v) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < v.length; i++) o.put("A" + (i + 5), v[i]);
        return o;
    }

    /** The ceiling for a user: levels under A5 count as A5, over A10 as A10. */
    public synchronized int limit(String kind, Account.User u) {
        String level = u.profile.getString("asset_level");
        int n = 5;
        if (level != null && level.matches("A\\d+(\\..*)?")) n = Integer.parseInt(level.replaceAll("^A(\\d+).*", "$1"));
        return limits.getJSONObject(kind).getIntValue("A" + Math.max(5, Math.min(10, n)));
    }

    private Backend.Reply setFee(Backend.Req req, String kind) {
        boolean on = req.body.getBooleanValue("switch_on");
        BigDecimal fee;
        try {
            fee = on ? new BigDecimal(req.body.getString("fee")) : BigDecimal.ZERO;
        } catch (RuntimeException e) {
            return Backend.error(400, 400, "价格格式不正确");
        }
        int limit = limit(kind, req.user);
        if (on && (limit <= 0 || fee.signum() <= 0 || fee.compareTo(BigDecimal.valueOf(limit)) > 0)) {
            return Backend.error(400, 30001, "价格超出当前等级的上限");
        }
        String text = fee.setScale(3, RoundingMode.HALF_UP).toPlainString();
        req.user.profile.put(kind + "_fee", text);
        req.user.profile.put(kind + "_fee_switch_on", on);
        return Backend.ok(Backend.obj("switch_on", on, "fee", text));
    }

    static void register(Backend b) {
        MineApi m = new MineApi();
        synchronized (MineApi.class) { ALL.put(b, m); }

        b.on("GET", "/common/commodity/fee-limit", req -> {
            synchronized (m) { return Backend.ok(m.limits); }
        });
        b.on("PUT", "/user/commodity/friend-fee", req -> {
            synchronized (m) { return m.setFee(req, "friend"); }
        });
        b.on("PUT", "/user/commodity/comment-fee", req -> {
            synchronized (m) { return m.setFee(req, "comment"); }
        });
    }
}
