package com.dranevan.assetandroid.bean.im;

/**
 * One phone contact as the server knows it: whether it is registered, whether it is a friend, and
 * its user.
 */
public class AsPhoneUserResp {
    private String name;
    private String mobile;
    private boolean registered;
    private boolean is_friend;
    private User user;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
