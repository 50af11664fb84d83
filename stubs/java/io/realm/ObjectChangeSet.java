/*
 * Stand-in for io.realm.ObjectChangeSet (realm-android-library 10.x); Realm's native core cannot
 * load on a Linux JVM (see README and RealmStore). The app only names the type.
 */
package io.realm;

public interface ObjectChangeSet {
}
