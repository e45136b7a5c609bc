/*
 * Describes one editable field on a statement form: its field name, title, current content, input
 * type, hint, and required, money and editable flags. It implements Parcelable so it can be
 * written to and rebuilt from an Android Parcel; writeToParcel and CREATOR.createFromParcel must
 * use exactly the same order of values, the three strings first, then the two ints, then the three
 * flags as ints.
 */
package com.dranevan.assetandroid.bean.financial;

import android.os.Parcel;
import android.os.Parcelable;

public class StatementEditViewType implements Parcelable{

    private String fieldName;
    private String title;
    private String content;
    private int inputType;
    /**
     * hint is an int, not text; the value is stored and passed on as given.
     */
    private int hint;
    private boolean isReq;
    private boolean isMoney;
    private boolean editable;

    public static final Creator<StatementEditViewType> CREATOR = new Creator<StatementEditViewType>() {
        @Override
        public StatementEditViewType createFromParcel(Parcel in) {
            // Reads back in the same order writeToParcel wrote: three strings, inputType, hint,
            // then isReq, isMoney and editable; swapping any two reads could put values in the
            // wrong fields without any error.
            StatementEditViewType statementsType = new StatementEditViewType();
            statementsType.setFieldName(in.readString());
            statementsType.setTitle(in.readString());
            statementsType.setContent(in.readString());
            statementsType.setInputType(in.readInt());
            statementsType.setHint(in.readInt());
            // Booleans travel as ints: only 1 becomes true, so 0 or any other value reads back
            // false.
            statementsType.setReq(in.readInt() == 1);
            statementsType.setMoney(in.readInt() == 1);
            statementsType.setEditable(in.readInt() == 1);
            return statementsType;
        }

        @Override
        public StatementEditViewType[] newArray(int size) {
            return new StatementEditViewType[size];
        }
    };

    public StatementEditViewType() {
    }

    /**
     * content is not a parameter, so an object built here holds null content until setContent is
     * called.
     */
    public StatementEditViewType(String fieldName, String title, int inputType, int hint, boolean isReq, boolean isMoney, boolean editable) {
        this.fieldName = fieldName;
        this.title = title;
        this.inputType = inputType;
        this.hint = hint;
        this.isReq = isReq;
        this.isMoney = isMoney;
        this.editable = editable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public boolean isReq() {
        return isReq;
    }

    public void setReq(boolean req) {
        isReq = req;
    }

    public boolean isMoney() {
        return isMoney;
    }

    public void setMoney(boolean money) {
        isMoney = money;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldName);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(inputType);
        dest.writeInt(hint);
        // Each flag is written as 1 for true and 0 for false, matching the == 1 test in
        // createFromParcel.
        dest.writeInt(isReq ? 1 : 0);
        dest.writeInt(isMoney ? 1 : 0);
        dest.writeInt(editable ? 1 : 0);
    }
}
