/*
 * Stand-in for io.realm.RealmModel (realm-android-library 10.x): the marker type of Realm models.
 * Realm's native core cannot load on a Linux JVM (see README and RealmStore).
 */
package io.realm;

public interface RealmModel {
}
