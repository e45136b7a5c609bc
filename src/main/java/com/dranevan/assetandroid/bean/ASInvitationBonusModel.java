/*
 * Carries one invitation bonus entry: a name, two image strings, and int codes for state, award
 * type and level. Every field is stored and returned exactly as given, with no checks.
 * ASInvitationBonusRspModel uses it for its list of bonuses and also for its single next bonus.
 */
package com.dranevan.assetandroid.bean;

public class ASInvitationBonusModel {
    private String name;
    private String image_name;
    private String image_icon;
    /**
     * state, award_type and level are raw codes, and this class gives no meaning or range to them.
     */
    private int state;
    private int award_type;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public String getImage_icon() {
        return image_icon;
    }

    public void setImage_icon(String image_icon) {
        this.image_icon = image_icon;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAward_type() {
        return award_type;
    }

    public void setAward_type(int award_type) {
        this.award_type = award_type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
