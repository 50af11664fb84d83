/*
 * Stand-in for io.realm.RealmList (realm-android-library 10.x); Realm's native core cannot load
 * on a Linux JVM (see README and RealmStore). A plain list until a stored object owns it; then
 * changing it needs a write transaction, and an unmanaged object added to it is stored first
 * (updating the row with its primary key, if any).
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final ArrayList<E> items = new ArrayList<>();
    /** The stored object holding this list, or null while it is unmanaged. */
    transient RealmObject owner;

    public RealmList() {
    }

    /** The elements, for the store to change without the checks below. */
    List<E> raw() {
        return items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, stored(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, stored(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        stored(null);
        modCount++;
        return items.remove(index);
    }

    @Override
    public void clear() {
        stored(null);
        modCount++;
        items.clear();
    }

    @SuppressWarnings("unchecked")
    private E stored(E element) {
        if (owner == null) return element;
        RealmStore store = RealmStore.STORE;
        store.checkWrite();
        if (!(element instanceof RealmObject)) return element;
        synchronized (store) {
            return (E) store.manage((RealmObject) element, new IdentityHashMap<>());
        }
    }
}
