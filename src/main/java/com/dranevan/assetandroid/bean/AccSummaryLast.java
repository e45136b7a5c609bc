/*
 * Holds three summary strings: today, seven and thirty. The constructor and setters store the raw
 * text, but each getter returns it passed through AvatarFileUtils.format. A value set and then
 * read back is therefore the formatted form, not necessarily the same string.
 */
package com.dranevan.assetandroid.bean;

import com.dranevan.assetandroid.util.AvatarFileUtils;

public class AccSummaryLast {
    private String today;
    private String seven;
    private String thirty;

    public AccSummaryLast() {
    }

    public AccSummaryLast(String today, String seven, String thirty) {
        this.today = today;
        this.seven = seven;
        this.thirty = thirty;
    }

    public String getToday() {
        return AvatarFileUtils.format(today);
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getSeven() {
        return AvatarFileUtils.format(seven);
    }

    public void setSeven(String seven) {
        this.seven = seven;
    }

    public String getThirty() {
        return AvatarFileUtils.format(thirty);
    }

    public void setThirty(String thirty) {
        this.thirty = thirty;
    }
}
