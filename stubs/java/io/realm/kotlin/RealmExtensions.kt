/*
 * Stand-in for the where() extension of io.realm:realm-android-kotlin-extensions 10.x; Realm's
 * native core cannot load on a Linux JVM (see README and io/realm/RealmStore.java).
 */
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)
