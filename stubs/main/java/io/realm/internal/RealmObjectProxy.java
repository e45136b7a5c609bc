// Stand-in for Realm Java (native database): the interface of generated proxies; no proxies exist here.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
