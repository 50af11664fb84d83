/*
 * Stand-in for io.realm.OrderedRealmCollection (realm-android-library 10.x), the common type of
 * RealmResults and RealmList; Realm's native core cannot load on a Linux JVM (see README).
 */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
