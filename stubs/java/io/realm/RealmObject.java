/*
 * Stand-in for io.realm.RealmObject (realm-android-library 10.x), the base class of the app's
 * models; Realm's native core cannot load on a Linux JVM (see README and RealmStore). An object
 * is managed once it is a row of the in-memory store, and stays valid until it is deleted.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient boolean rlmManaged;
    transient boolean rlmDeleted;

    /** Unmanaged objects are always valid; stored ones until they are deleted. */
    public final boolean isValid() {
        return !rlmDeleted;
    }

    public final boolean isManaged() {
        return rlmManaged;
    }

    /** Removes this row, and every link and list entry pointing at it. Throws for an unmanaged or deleted object. */
    public final void deleteFromRealm() {
        if (!rlmManaged || rlmDeleted) {
            throw new IllegalStateException("not a stored object (unmanaged or already deleted)");
        }
        RealmStore.STORE.checkWrite();
        RealmStore.STORE.delete(java.util.Collections.singletonList(this));
    }

    /** The Realm of this thread for a stored object, null for an unmanaged one. */
    public Realm getRealm() {
        return rlmManaged ? Realm.current() : null;
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        RealmStore.STORE.addListener(this, listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        RealmStore.STORE.addListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        RealmStore.STORE.removeListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        RealmStore.STORE.removeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        RealmStore.STORE.removeListener(this, null);
    }
}
