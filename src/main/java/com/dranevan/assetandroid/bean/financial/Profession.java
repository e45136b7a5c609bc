/*
 * Holds one profession record, an id plus industry, sub-industry and profession name, as a Realm
 * model. Public getters and setters do not touch the fields directly but go through the realmGet$
 * and realmSet$ methods, which read and write the plain fields; a subclass overriding those
 * methods therefore takes over every access made through the public accessors.
 */
package com.dranevan.assetandroid.bean.financial;

import io.realm.RealmModel;
import io.realm.com_dranevan_assetandroid_bean_financial_ProfessionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * 职业
 */
public class Profession implements RealmModel, com_dranevan_assetandroid_bean_financial_ProfessionRealmProxyInterface {

    /**
     * An int, so id reads 0 until set.
     */
    private int id;
    private String industry; // 表示行业
    private String sub_industry; // 子行业
    private String profession;   // 职业名称

    /**
     * Plain instances skip the injection. Only an object that is also a RealmObjectProxy runs realm$injectObjectContext() here.
     */
    public Profession() {
        // Realm proxies need their object context injected on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getIndustry() {
        return realmGet$industry();
    }

    public void setIndustry(String industry) {
        realmSet$industry(industry);
    }

    public String getSub_industry() {
        return realmGet$sub_industry();
    }

    public void setSub_industry(String sub_industry) {
        realmSet$sub_industry(sub_industry);
    }

    public String getProfession() {
        return realmGet$profession();
    }

    public void setProfession(String profession) {
        realmSet$profession(profession);
    }

    /**
     * Together with the realmSet$ methods, these are the only methods in this class that touch the
     * fields directly; every other accessor calls them.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$industry() {
        return industry;
    }

    @Override
    public String realmGet$profession() {
        return profession;
    }

    @Override
    public String realmGet$sub_industry() {
        return sub_industry;
    }

    /**
     * The value is stored unchecked, so null strings and any id, including one already used
     * elsewhere, are accepted.
     */
    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$industry(String industry) {
        this.industry = industry;
    }

    public void realmSet$profession(String profession) {
        this.profession = profession;
    }

    public void realmSet$sub_industry(String sub_industry) {
        this.sub_industry = sub_industry;
    }
}
