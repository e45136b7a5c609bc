/*
 * Holds one integer limit for each asset level from A5 through A10 and looks one up by level name.
 * getLimit maps a missing level or "A0" to A5, then switches on the exact string. Keys must
 * therefore be whole-level names, such as those ASUserInfo.getStandardLevel returns.
 */
package com.dranevan.assetandroid.bean;

import android.text.TextUtils;

public class FeeLimit {
    private int A5;
    private int A6;
    private int A7;
    private int A8;
    private int A9;
    private int A10;

    /**
     * For example, null, "" and "A0" all read A5, and "A7" reads A7. "A5.1" and "A11" match no
     * case and return 0.
     */
    public int getLimit(String assetLevel) {
        // The null check has to come before the switch, because switching on a null String throws
        // NullPointerException.
        if (null == assetLevel || assetLevel.length() == 0 || TextUtils.equals(assetLevel, "A0")) {
            assetLevel = "A5";
        }

        // Stays 0 when the level matches no case, since the switch has no default branch.
        int nCommentFeeLimit = 0;
        switch (assetLevel) {
            case "A5":
                nCommentFeeLimit = getA5();
                break;
            case "A6":
                nCommentFeeLimit = getA6();
                break;
            case "A7":
                nCommentFeeLimit = getA7();
                break;
            case "A8":
                nCommentFeeLimit = getA8();
                break;
            case "A9":
                nCommentFeeLimit = getA9();
                break;
            case "A10":
                nCommentFeeLimit = getA10();
                break;
        }
        return nCommentFeeLimit;
    }

    public int getA5() {
        return A5;
    }

    public void setA5(int a5) {
        A5 = a5;
    }

    public int getA6() {
        return A6;
    }

    public void setA6(int a6) {
        A6 = a6;
    }

    public int getA7() {
        return A7;
    }

    public void setA7(int a7) {
        A7 = a7;
    }

    public int getA8() {
        return A8;
    }

    public void setA8(int a8) {
        A8 = a8;
    }

    public int getA9() {
        return A9;
    }

    public void setA9(int a9) {
        A9 = a9;
    }

    public int getA10() {
        return A10;
    }

    public void setA10(int a10) {
        A10 = a10;
    }
}
