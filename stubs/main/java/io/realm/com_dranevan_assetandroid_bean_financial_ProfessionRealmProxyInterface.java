// Stand-in for Realm Java (native database): the accessor interface Realm generates for the Profession model.
package io.realm;

public interface com_dranevan_assetandroid_bean_financial_ProfessionRealmProxyInterface {

    int realmGet$id();

    void realmSet$id(int value);

    String realmGet$industry();

    void realmSet$industry(String value);

    String realmGet$sub_industry();

    void realmSet$sub_industry(String value);

    String realmGet$profession();

    void realmSet$profession(String value);
}
