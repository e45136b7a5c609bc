/*
 * Stores a person known by mobile number as a Realm object, built either empty or from an
 * AsPhoneUserResp. Building from a response fills name, mobile and the linked account's uid,
 * nickname and avatar, and turns the response's registered and friend booleans into Flag codes.
 * index is derived from name by PinyinIndexer, and setName recomputes it so the two stay in step.
 * Fastjson output skips every field marked serialize = false, as well as getFirstname, leaving
 * only name and mobile.
 */
package com.dranevan.assetandroid.bean.im;

import com.alibaba.fastjson.annotation.JSONField;
import com.dranevan.assetandroid.common.pinyinsort.PinyinIndexer;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class AsPhoneUser implements RealmModel{

    @JSONField(serialize = false)
    private String index;
    private String name;
    @PrimaryKey
    private String mobile;
    @JSONField(serialize = false)
    private int registerflag;
    @JSONField(serialize = false)
    private int isfriendflag;

    @JSONField(serialize = false)
    private long uid;
    @JSONField(serialize = false)
    private String nickname;
    @JSONField(serialize = false)
    private String avatar;

    /**
     * Each pair uses -1 for waiting, 0 for no and 1 for yes; the shown constructors only ever
     * assign 0 or 1.
     */
    public interface Flag{
        int REGISTER_WAITING = -1;
        int REGISTER_NOT = 0;
        int REGISTERED = 1;
        int ISFRIEND_WAITING = -1;
        int ISFRIEND_NOT = 0;
        int ISFRIEND =1;
    }

    public AsPhoneUser(){
        this.registerflag = Flag.REGISTER_NOT;
        this.isfriendflag = Flag.ISFRIEND_NOT;
    }

    /**
     * userResp and its getUser() must be non-null. Friendship is recorded only for registered
     * users: a registered response with is_friend true gives REGISTERED and ISFRIEND, while an
     * unregistered one stays REGISTER_NOT and ISFRIEND_NOT even if is_friend is true.
     */
    public AsPhoneUser(AsPhoneUserResp userResp){
        this.registerflag = Flag.REGISTER_NOT;
        this.isfriendflag = Flag.ISFRIEND_NOT;

        this.name = userResp.getName();
        this.index = PinyinIndexer.getIndex(userResp.getName());
        this.mobile = userResp.getMobile();

        this.uid = userResp.getUser().getUid();
        this.nickname = userResp.getUser().getNickname();
        this.avatar = userResp.getUser().getAvatar();

        if(!userResp.isRegistered()){
            this.registerflag = Flag.REGISTER_NOT;
        }else{
            this.registerflag = Flag.REGISTERED;
            if(userResp.isIs_friend()){
                this.isfriendflag = Flag.ISFRIEND;
            }else{
                this.isfriendflag = Flag.ISFRIEND_NOT;
            }
        }
    }

    /**
     * Builds a fresh instance field by field, including index, so the copy keeps the source's
     * index instead of recomputing it from name.
     */
    public static AsPhoneUser copyInsatnce(AsPhoneUser user){
        AsPhoneUser res = new AsPhoneUser();
        res.index = user.index;
        res.name = user.name;
        res.mobile = user.mobile;
        res.registerflag = user.registerflag;
        res.isfriendflag = user.isfriendflag;
        res.uid = user.uid;
        res.avatar = user.avatar;
        res.nickname = user.nickname;
        return res;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.index = PinyinIndexer.getIndex(name);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getRegisterflag() {
        return registerflag;
    }

    public void setRegisterflag(int registerflag) {
        this.registerflag = registerflag;
    }

    public int getIsfriendflag() {
        return isfriendflag;
    }

    public void setIsfriendflag(int isfriendflag) {
        this.isfriendflag = isfriendflag;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @JSONField(serialize = false)
    public String getFirstname() {
        // Returns the first char of name, for example "Anna" gives "A", and returns "" when name
        // is null or empty.
        return this.name != null && !this.name.isEmpty() ? this.name.substring(0, 1) : "";
    }
}
