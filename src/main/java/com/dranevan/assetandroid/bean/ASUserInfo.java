/*
 * Holds a user's profile as a Realm model. Only the fields without @Ignore are written to the
 * database; the rest live only on the in-memory object. asset_level is the one field with logic.
 * setAsset_level normalizes empty or "A0.0" input, getAssetLevelNum extracts its number, and
 * getStandardLevel cuts it to the whole-level form, such as "A7". That is the same form
 * FeeLimit.getLimit uses for its keys.
 */
package com.dranevan.assetandroid.bean;

import android.text.TextUtils;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;

// Only uid, official_account, avatar, im_id and nickname are persisted
@RealmClass
public class ASUserInfo implements RealmModel {
    private long uid;
    private boolean official_account;
    @Ignore
    private int gold;
    private String avatar;
    /**
     * Expected to look like a letter, a whole level, a dot and one digit, such as "A5.1".
     * getStandardLevel relies on exactly that shape through the string's length.
     */
    @Ignore
    private String asset_level;
    @Ignore
    private long asset_score;
    @Ignore
    private String bio;
    @Ignore
    private String birthday;
    @Ignore
    private String comment_fee;
    @Ignore
    private boolean comment_fee_switch_on;
    @Ignore
    private String cover_of_moment;
    @Ignore
    private int exp;
    @Ignore
    private String friend_fee;
    @Ignore
    private boolean friend_fee_switch_on;
    @Ignore
    private int friend_invite_status;
    @Ignore
    private int gender;
    /**
     * Persisted to Realm; ASFriend.getUserIm_Id reads it through getIm_id.
     */
    private String im_id;
    /**
     * Ignored by Realm, so it is never written alongside im_id and exists only on the in-memory
     * object.
     */
    @Ignore
    private String im_token;
    @Ignore
    private boolean is_friend;
    @Ignore
    private int level;
    @Ignore
    private String location;
    @Ignore
    private int max_exp;
    @Ignore
    private int min_exp;
    @Ignore
    private String mobile_phone;
    private String nickname;
    @Ignore
    private String profession;
    @Ignore
    private String rank_winning_ratio;
    @Ignore
    private boolean redeemed;


    public String getAsset_level() {
        return asset_level;
    }

    // Numeric part after the leading letter, e.g. "A5.1" -> 5.1
    public float getAssetLevelNum() {
        // Starts at 0.0, which is returned for null or for a string of one character or less, such
        // as "A".
        float fAssetLevel = 0.0f;
        if (null != asset_level && asset_level.length() > 1) {
            // Drops only the first character, so "A10.1" gives 10.1. A remainder that is not a
            // number, such as "AB", makes parseFloat throw NumberFormatException.
            fAssetLevel = Float.parseFloat(asset_level.substring(1));
        }
        return fAssetLevel;
    }

    // Empty or "A0.0" falls back to the default level "A5.1"
    public void setAsset_level(String asset_level) {
        // The argument must be non-null, since length() is called on it before any other check.
        // The parameter itself is reassigned, so the default "A5.1" is what gets stored.
        if (asset_level.length() == 0 || TextUtils.equals(asset_level, "A0.0")) {
            asset_level = "A5.1";
        }
        this.asset_level = asset_level;
    }

    public long getAsset_score() {
        return asset_score;
    }

    public void setAsset_score(long asset_score) {
        this.asset_score = asset_score;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getComment_fee() {
        return comment_fee;
    }

    public void setComment_fee(String comment_fee) {
        this.comment_fee = comment_fee;
    }

    public boolean isComment_fee_switch_on() {
        return comment_fee_switch_on;
    }

    public void setComment_fee_switch_on(boolean comment_fee_switch_on) {
        this.comment_fee_switch_on = comment_fee_switch_on;
    }

    public String getCover_of_moment() {
        return cover_of_moment;
    }

    public void setCover_of_moment(String cover_of_moment) {
        this.cover_of_moment = cover_of_moment;
    }

    /**
     * exp, min_exp and max_exp are set independently, and nothing here keeps exp between the other
     * two.
     */
    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public String getFriend_fee() {
        return friend_fee;
    }

    public void setFriend_fee(String friend_fee) {
        this.friend_fee = friend_fee;
    }

    public boolean isFriend_fee_switch_on() {
        return friend_fee_switch_on;
    }

    public void setFriend_fee_switch_on(boolean friend_fee_switch_on) {
        this.friend_fee_switch_on = friend_fee_switch_on;
    }

    public int getFriend_invite_status() {
        return friend_invite_status;
    }

    public void setFriend_invite_status(int friend_invite_status) {
        this.friend_invite_status = friend_invite_status;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getIm_id() {
        return im_id;
    }

    public void setIm_id(String im_id) {
        this.im_id = im_id;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    /**
     * An int level that is separate from asset_level and is not derived from it in this class.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getMax_exp() {
        return max_exp;
    }

    public void setMax_exp(int max_exp) {
        this.max_exp = max_exp;
    }

    public int getMin_exp() {
        return min_exp;
    }

    public void setMin_exp(int min_exp) {
        this.min_exp = min_exp;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getRank_winning_ratio() {
        return rank_winning_ratio;
    }

    public void setRank_winning_ratio(String rank_winning_ratio) {
        this.rank_winning_ratio = rank_winning_ratio;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isOfficial_account() {
        return official_account;
    }

    public void setOfficial_account(boolean official_account) {
        this.official_account = official_account;
    }

    // Level without the decimal part, e.g. "A5.1" -> "A5", "A10.1" -> "A10"
    public String getStandardLevel() {
        String standardLevel = null;
        // Length 4 means a one-digit level, so "A5.1" becomes "A5" through substring(0, 2).
        if (null != asset_level && asset_level.length() == 4) {
            standardLevel = asset_level.substring(0, 2);
        } else if (null != asset_level && asset_level.length() == 5) {
            standardLevel = asset_level.substring(0, 3);
        }
        // Null, and any length other than 4 or 5 such as "A5", reach this line still null.
        return standardLevel;
    }

}
