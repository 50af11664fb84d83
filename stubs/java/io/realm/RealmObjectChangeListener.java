/*
 * Stand-in for io.realm.RealmObjectChangeListener (realm-android-library 10.x); Realm's native
 * core cannot load on a Linux JVM (see README and RealmStore). The change set is not computed and
 * is passed as null.
 */
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
