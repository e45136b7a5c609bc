// Part of the backend stand-in (see Backend): users, SMS codes (it stands in for the SMS gateway
// too: each code it sends is printed to its log), tokens, sign-in, register, password and profile.
// A new user gets the starting ACC grant (WalletApi); `expireSessions` forgets every token.
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Account {

    /** A user as the server keeps it: the profile fields the app reads, plus a password. */
    public static class User {
        public final JSONObject profile = new JSONObject(true);
        public String password;

        public long uid() { return profile.getLongValue("uid"); }
        public String phone() { return profile.getString("mobile_phone"); }
    }

    private final Backend backend;
    private final Random random = new Random();
    public final Map<String, User> usersByPhone = new HashMap<>();
    public final Map<Long, User> usersById = new HashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code sent
    private final Map<String, String> smsScopes = new HashMap<>();

    Account(Backend backend) { this.backend = backend; }

    public synchronized User userOfToken(String token) { return token == null ? null : tokens.get(token); }

    public synchronized User newUser(String phone) {
        User u = new User();
        long uid = backend.nextId();
        u.profile.put("uid", uid);
        u.profile.put("mobile_phone", phone);
        u.profile.put("nickname", "用户" + (phone == null ? uid : phone.substring(Math.max(0, phone.length() - 4))));
        u.profile.put("im_id", "im" + uid);
        u.profile.put("im_token", UUID.randomUUID().toString());
        u.profile.put("avatar", "");
        u.profile.put("gender", 0);
        u.profile.put("level", 1);
        u.profile.put("exp", 0);
        u.profile.put("min_exp", 0);
        u.profile.put("max_exp", 100);
        u.profile.put("asset_level", "A5.1"); // the app's own starting level (ASUserInfo.setAsset_level)
        u.profile.put("asset_score", 0);
        if (phone != null) usersByPhone.put(phone, u);
        usersById.put(uid, u);
        WalletApi.of(backend).welcome(u);
        return u;
    }

    /** Forgets every token, as the server does when its sessions expire. */
    public synchronized void expireSessions() {
        backend.log("sessions expired: " + tokens.size() + " tokens forgotten");
        tokens.clear();
    }

    /** A new token for the user, sent back in the X-Auth-Token header as the app expects. */
    public synchronized String signIn(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    private Backend.Reply signedIn(User u) {
        return Backend.ok(u.profile).header("X-Auth-Token", signIn(u));
    }

    /** The code last sent to the phone, for that scope ("register" or "sign_in"). */
    private boolean codeOk(String phone, String code, String scope) {
        return code != null && code.equals(smsCodes.get(phone)) && scope.equals(smsScopes.get(phone));
    }

    /** "省 市" of a region code, from the national code list (the one the app ships), or null. */
    static String regionName(int code) throws java.io.IOException {
        String province = null;
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/assets/districts.txt"))) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] item = line.trim().split(" ", 2);
            boolean city = line.startsWith(" ");
            if (!city) province = item[1];
            if (Integer.parseInt(item[0]) == code) return city ? province + " " + item[1] : item[1];
        }
        return null;
    }

    void register() {
        backend.open("POST", "/auth/sms", req -> {
            String phone = req.body.getString("phone_number");
            String scope = req.body.getString("scope");
            if (phone == null || !phone.matches("1\\d{10}")) return Backend.error(400, 20002, "手机号格式不正确");
            boolean known = usersByPhone.containsKey(phone);
            if ("register".equals(scope) && known) return Backend.error(400, 20001, "该手机号已注册");
            if ("sign_in".equals(scope) && !known) return Backend.error(400, 20003, "该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            smsScopes.put(phone, scope);
            backend.log("SMS to " + phone + " (" + scope + "): " + code);
            return Backend.ok();
        });
        backend.open("POST", "/auth/register", req -> {
            String phone = req.body.getString("phone_number");
            if (!codeOk(phone, req.body.getString("sms_code"), "register")) return Backend.error(400, 10001, "验证码错误");
            if (usersByPhone.containsKey(phone)) return Backend.error(400, 20001, "该手机号已注册");
            smsCodes.remove(phone);
            User u = newUser(phone);
            AppApi.of(backend).joinedByPhone(u);
            return signedIn(u);
        });
        backend.open("POST", "/auth/sign_in", req -> {
            String phone = req.body.getString("phone_number");
            User u = usersByPhone.get(phone);
            // codes as the app reads them: 0 unknown phone, 10000 wrong password, 10001 wrong code
            if (u == null) return Backend.error(400, 0, "该手机号未注册");
            if (req.body.containsKey("password")) {
                if (u.password == null || !u.password.equals(req.body.getString("password"))) {
                    return Backend.error(400, 10000, "手机号或密码错误");
                }
            } else if (!codeOk(phone, req.body.getString("sms_code"), "sign_in")) {
                return Backend.error(400, 10001, "验证码错误");
            } else {
                smsCodes.remove(phone);
            }
            return signedIn(u);
        });
        backend.open("POST", "/auth/sign_in_with_wx_code", req -> {
            String code = req.body.getString("wx_code");
            if (code == null || code.isEmpty()) return Backend.error(400, 10001, "微信授权失败");
            // one account per WeChat code's user: the code stands for the WeChat user here
            User u = usersByPhone.get("wx:" + code);
            if (u == null) {
                u = newUser(null);
                usersByPhone.put("wx:" + code, u);
            }
            return signedIn(u);
        });
        backend.on("POST", "/auth/update_password", req -> {
            String pw = req.body.getString("password");
            if (pw == null || pw.length() < 6) return Backend.error(400, 10002, "密码至少6位");
            req.user.password = pw;
            return Backend.ok();
        });
        backend.on("GET", "/user/profile", req -> {
            // ?uid= or ?im_id= another user's profile, without their phone and IM token
            String uid = req.q("uid"), imId = req.q("im_id");
            User u = uid == null ? req.user : uid.matches("\\d+") ? usersById.get(Long.parseLong(uid)) : null;
            if (uid == null && imId != null) {
                u = null;
                for (User x : usersById.values()) if (imId.equals(x.profile.getString("im_id"))) u = x;
            }
            if (u == null) return Backend.error(404, 404, "用户不存在");
            if (u == req.user) return Backend.ok(u.profile);
            JSONObject p = new JSONObject(true);
            p.putAll(u.profile);
            p.remove("mobile_phone");
            p.remove("im_token");
            return Backend.ok(p);
        });
        backend.on("POST", "/user/profile", req -> {
            if (req.body.containsKey("region")) {
                String location = regionName(req.body.getIntValue("region"));
                if (location == null) return Backend.error(400, 400, "地区不存在");
                req.user.profile.put("location", location);
            }
            for (String key : req.body.keySet()) {
                if (!key.equals("uid") && !key.equals("im_id") && !key.equals("mobile_phone")) {
                    req.user.profile.put(key, req.body.get(key));
                }
            }
            return Backend.ok(req.user.profile);
        });
        backend.on("POST", "/user/upload/avatar", req -> {
            List<Backend.Part> files = Backend.fileParts(req, "file");
            if (files.isEmpty()) return Backend.error(400, 400, "没有图片");
            String path = "avatar/" + req.user.uid() + "-" + backend.nextId() + ".jpg";
            backend.files.put(path, files.get(0));
            String avatar = backend.baseUrl() + "/files/" + path;
            req.user.profile.put("avatar", avatar);
            return Backend.ok(Backend.obj("avatar", avatar));
        });
    }
}
