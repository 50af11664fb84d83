/*
 * Stand-in for io.realm.Realm (realm-android-library 10.x). Realm's native core is built for
 * Android only and cannot load on a Linux JVM under Robolectric, and its Kotlin models need the
 * Gradle-only bytecode transformer (see README). This keeps the members the app calls, over one
 * in-memory store for the whole process (RealmStore). getDefaultInstance() gives each thread one
 * reference-counted instance; writes need a transaction on the calling thread, one writer at a
 * time; executeTransaction puts everything back when its body throws; a commit notifies the
 * listeners whose results or objects it changed, through the Looper of the registering thread
 * (at once on a thread without one).
 */
package io.realm;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Realm implements Closeable {
    private static final ThreadLocal<Realm> CURRENT = new ThreadLocal<>();
    private int references;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /** The store lives in memory and goes with the app's data: a new data folder starts it empty. */
    public static void init(android.content.Context context) {
        java.io.File folder = context.getFilesDir();
        if (!folder.equals(RealmStore.folder)) {
            RealmStore.folder = folder;
            RealmStore.STORE = new RealmStore();
        }
    }

    public static Realm getDefaultInstance() {
        Realm realm = CURRENT.get();
        if (realm == null) {
            realm = new Realm();
            CURRENT.set(realm);
        }
        realm.references++;
        return realm;
    }

    /** This thread's open instance, or null. */
    static Realm open() {
        return CURRENT.get();
    }

    /** This thread's open instance, or an uncounted one, for RealmObject.getRealm(). */
    static Realm current() {
        Realm realm = CURRENT.get();
        return realm != null ? realm : new Realm();
    }

    /**
     * The last close ends the instance: the change listeners registered while it was open are
     * dropped, and a transaction it left open on this thread is cancelled.
     */
    @Override
    public void close() {
        if (references > 0 && --references == 0) {
            RealmStore.STORE.dropListeners(this);
            if (CURRENT.get() == this) {
                CURRENT.remove();
                if (RealmStore.STORE.inTransaction()) RealmStore.STORE.cancel();
            }
        }
    }

    public boolean isInTransaction() {
        return RealmStore.STORE.inTransaction();
    }

    public void beginTransaction() {
        RealmStore.STORE.begin();
    }

    public void commitTransaction() {
        RealmStore.STORE.commit();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("no transaction given");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) RealmStore.STORE.cancel();
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return RealmStore.STORE.create(clazz, false, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return RealmStore.STORE.create(clazz, true, primaryKeyValue);
    }

    /** Stores a copy of an unmanaged object (the object itself stays unmanaged); its primary key must be new. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        return (E) RealmStore.STORE.write(object, false);
    }

    /** Like copyToRealm, but a stored row with the same primary key is updated and returned. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        requireKey(object);
        return (E) RealmStore.STORE.write(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(copyToRealmOrUpdate(object));
        return stored;
    }

    public void insert(RealmModel object) {
        RealmStore.STORE.write(object, false);
    }

    /** Like copyToRealmOrUpdate; an object without a primary key is added as a new row. */
    public void insertOrUpdate(RealmModel object) {
        RealmStore.STORE.write(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) insertOrUpdate(object);
    }

    /** An unmanaged deep copy of a stored object; @Ignore fields keep their defaults. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return RealmStore.STORE.detach(realmObject);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        RealmStore.STORE.checkWrite();
        RealmStore.STORE.delete(RealmStore.STORE.rows(clazz));
    }

    private static void requireKey(RealmModel object) {
        if (object != null && RealmStore.info(object.getClass()).pk == null) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey, so there is no row to update");
        }
    }
}
