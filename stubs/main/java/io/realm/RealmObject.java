// Stand-in for Realm Java (native database): isValid is false only for an object deleted from a store.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null && !Realm.isDeleted(object);
    }
}
