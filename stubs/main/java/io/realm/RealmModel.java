// Stand-in for Realm Java (native database): marker interface of stored model classes.
package io.realm;

public interface RealmModel {
}
