/*
 * Stand-in for io.realm.Case (realm-android-library 10.x); Realm's native core cannot load on a
 * Linux JVM (see README and RealmStore).
 */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
