/*
 * Pairs a statement type's display name with its code; IncomesType extends it with income and
 * expense flags.
 */
package com.dranevan.assetandroid.bean.financial;

/**
 * A statement type: display name and its code (IStatementCode).
 */
public class StatementsType {
    private String name;
    private String code;

    /**
     * Leaves name and code null until the setters fill them; the two-argument form sets both at
     * once.
     */
    public StatementsType() {
    }

    public StatementsType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
