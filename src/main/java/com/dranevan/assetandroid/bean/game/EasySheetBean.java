/*
 * A reduced sheet row holding only category, name and value as strings, without the code, details
 * or total that SheetBean carries.
 */
package com.dranevan.assetandroid.bean.game;

public class EasySheetBean {
    private String Category;
    private String Name;
    private String Value;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public EasySheetBean() {
    }

    public EasySheetBean(String category,String name,String value){
        Category = category;
        Name = name;
        Value = value;
    }

    public String getCategory() {
        return Category;
    }
    public void setCategory(String value) {
        this.Category = value;
    }

    public String getName() {
        return Name;
    }
    public void setName(String value) {
        this.Name = value;
    }

    public String getValue() {
        return Value;
    }
    public void setValue(String value) {
        this.Value = value;
    }
}
