/*
 * Stand-in for io.realm.RealmResults (realm-android-library 10.x); Realm's native core cannot load
 * on a Linux JVM (see README and RealmStore). Live: the query runs again whenever the store has
 * changed since the last read, and iteration goes over a snapshot, so rows may be deleted while
 * iterating.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Class<E> clazz;
    private final Predicate<Object> filter;
    private final Comparator<Object> order;
    private List<E> rows;
    private long version = -1;

    RealmResults(Class<E> clazz, Predicate<Object> filter, Comparator<Object> order) {
        this.clazz = clazz;
        this.filter = filter;
        this.order = order;
    }

    List<E> current() {
        RealmStore store = RealmStore.STORE;
        synchronized (store) {
            if (version != store.version) {
                List<E> found = new ArrayList<>();
                for (RealmObject o : store.rows(clazz)) if (filter.test(o)) found.add(clazz.cast(o));
                if (order != null) found.sort(order);
                rows = found;
                version = store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(current()).iterator();
    }

    public boolean deleteAllFromRealm() {
        RealmStore.STORE.checkWrite();
        List<E> all = current();
        RealmStore.STORE.delete(all);
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        RealmStore.STORE.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        RealmStore.STORE.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        RealmStore.STORE.removeListener(this, null);
    }
}
