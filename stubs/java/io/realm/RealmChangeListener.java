/*
 * Stand-in for io.realm.RealmChangeListener (realm-android-library 10.x); Realm's native core
 * cannot load on a Linux JVM (see README and RealmStore). Called after a commit that changed the
 * observed results or object, on the looper of the registering thread.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
