/*
 * Stand-in for the storage engine of Realm Java (io.realm:realm-android-library), whose native
 * core is built for Android only and cannot load on a Linux JVM under Robolectric (see README).
 * One in-memory store for the process. Rows are model objects: writing stores a copy (the
 * caller's object stays unmanaged) and queries hand back that stored instance, so changes made to
 * it in a transaction are kept. Stored fields: non-static, non-transient, without @Ignore, from
 * the model class up to RealmObject, read by reflection.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /** The store of the app data folder last given to Realm.init. */
    static volatile RealmStore STORE = new RealmStore();
    static java.io.File folder;

    /** Persisted fields, primary key and no-arg constructor of one model class. */
    static final class Info {
        final Field[] fields;
        final Field pk;
        final Constructor<?> ctor;

        Info(Class<?> type) {
            List<Field> list = new ArrayList<>();
            Field key = null;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    list.add(f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
                }
            }
            fields = list.toArray(new Field[0]);
            pk = key;
            try {
                ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(type.getName() + " has no no-argument constructor", e);
            }
        }

        RealmObject make() {
            try {
                return (RealmObject) ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        Field field(String name, Class<?> type) {
            for (Field f : fields) if (f.getName().equals(name)) return f;
            throw new IllegalArgumentException("no stored field '" + name + "' in " + type.getName());
        }
    }

    private static final Map<Class<?>, Info> INFOS = new ConcurrentHashMap<>();

    static Info info(Class<?> type) {
        return INFOS.computeIfAbsent(type, Info::new);
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Integral keys are compared as longs, so createObject(Slot, 5) finds start = 5L. */
    static Object norm(Object key) {
        return key instanceof Number && !(key instanceof Double || key instanceof Float) ? (Object) ((Number) key).longValue() : key;
    }

    static final class Table {
        final List<RealmObject> rows = new ArrayList<>();
        final Map<Object, RealmObject> byKey = new HashMap<>();
    }

    private static final class ListState {
        final RealmList<Object> list;
        final Object[] items;

        ListState(RealmList<Object> list) {
            this.list = list;
            this.items = list.raw().toArray();
        }
    }

    /** One registered change listener, and the looper of the thread that registered it. */
    private static final class Listener {
        final Object target;
        final Object callback;
        final Handler handler;
        /** The registering thread's open Realm; its last close drops the listener. */
        final Realm realm = Realm.open();
        List<Object> last;

        Listener(Object target, Object callback) {
            this.target = target;
            this.callback = callback;
            Looper looper = Looper.myLooper();
            // A thread without a Looper still gets its listener, and commit later calls it at once
            // on the committing thread. Realm instead throws IllegalStateException when a change
            // listener is added on a thread that has no Looper.
            this.handler = looper == null ? null : new Handler(looper);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void call() {
            if (callback instanceof RealmChangeListener) ((RealmChangeListener) callback).onChange(target);
            else ((RealmObjectChangeListener) callback).onChange((RealmModel) target, null);
        }
    }

    private final Map<Class<?>, Table> tables = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile Thread writer;
    /** Field values and rows as they were when the running write transaction began. */
    private IdentityHashMap<RealmObject, Object[]> before;
    private Map<Class<?>, List<RealmObject>> rowsBefore;
    /** Bumped on every write, so live results know to run their query again. */
    long version;

    Table table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new Table());
    }

    // ---- transactions ----

    boolean inTransaction() {
        return writer == Thread.currentThread();
    }

    void checkWrite() {
        if (!inTransaction()) throw new IllegalStateException("writing needs a transaction begun on this thread");
    }

    void begin() {
        if (inTransaction()) throw new IllegalStateException("a transaction is already open on this thread");
        writeLock.lock();
        synchronized (this) {
            writer = Thread.currentThread();
            before = new IdentityHashMap<>();
            rowsBefore = new HashMap<>();
            for (Map.Entry<Class<?>, Table> e : tables.entrySet()) {
                rowsBefore.put(e.getKey(), new ArrayList<>(e.getValue().rows));
                for (RealmObject o : e.getValue().rows) before.put(o, values(o));
            }
        }
    }

    void commit() {
        checkWrite();
        List<Listener> due = new ArrayList<>();
        synchronized (this) {
            normalize();
            Set<RealmObject> changed = identitySet();
            for (Table t : tables.values()) {
                for (RealmObject o : t.rows) {
                    Object[] old = before.get(o);
                    if (old == null || differs(o, old)) changed.add(o);
                }
            }
            for (RealmObject o : before.keySet()) if (o.rlmDeleted) changed.add(o);
            // Live results on every thread see this commit at their next read, because they rerun
            // their query once version has moved. In Realm, a commit made on another thread shows
            // only after the reading thread's Realm has advanced to it.
            version++;
            for (Listener l : listeners) {
                boolean fire;
                if (l.target instanceof RealmResults) {
                    List<Object> now = new ArrayList<>(((RealmResults<?>) l.target).current());
                    fire = !same(now, l.last.toArray()) || reaches(now, changed);
                    l.last = now;
                } else {
                    fire = reaches(Collections.singletonList(l.target), changed);
                }
                if (fire) due.add(l);
            }
            end();
        }
        for (Listener l : due) {
            Runnable r = () -> {
                synchronized (this) {
                    // a store that a new data folder replaced (a new start of the app) tells no one
                    if (this != STORE || !listeners.contains(l)) return;
                }
                l.call();
            };
            if (l.handler != null) l.handler.post(r);
            else r.run();
        }
    }

    /** Puts every row back as it was when the transaction began. */
    void cancel() {
        checkWrite();
        synchronized (this) {
            for (Table t : tables.values()) for (RealmObject o : t.rows) if (!before.containsKey(o)) o.rlmDeleted = true;
            tables.clear();
            for (Map.Entry<Class<?>, List<RealmObject>> e : rowsBefore.entrySet()) {
                Info in = info(e.getKey());
                Table t = table(e.getKey());
                for (RealmObject o : e.getValue()) {
                    Object[] old = before.get(o);
                    for (int i = 0; i < old.length; i++) {
                        if (old[i] instanceof ListState) {
                            ListState s = (ListState) old[i];
                            s.list.raw().clear();
                            s.list.raw().addAll(Arrays.asList(s.items));
                            set(in.fields[i], o, s.list);
                        } else {
                            set(in.fields[i], o, old[i]);
                        }
                    }
                    o.rlmDeleted = false;
                    t.rows.add(o);
                    if (in.pk != null) t.byKey.put(norm(get(in.pk, o)), o);
                }
            }
            version++;
            end();
        }
    }

    private void end() {
        before = null;
        rowsBefore = null;
        writer = null;
        writeLock.unlock();
    }

    @SuppressWarnings("unchecked")
    private Object[] values(RealmObject o) {
        Field[] fs = info(o.getClass()).fields;
        Object[] vs = new Object[fs.length];
        for (int i = 0; i < fs.length; i++) {
            Object v = get(fs[i], o);
            vs[i] = v instanceof RealmList ? new ListState((RealmList<Object>) v) : v;
        }
        return vs;
    }

    private boolean differs(RealmObject o, Object[] old) {
        Field[] fs = info(o.getClass()).fields;
        for (int i = 0; i < fs.length; i++) {
            Object v = get(fs[i], o);
            if (old[i] instanceof ListState) {
                ListState s = (ListState) old[i];
                if (v != s.list || !same(s.list.raw(), s.items)) return true;
            } else if (v instanceof RealmObject || old[i] instanceof RealmObject ? v != old[i] : !Objects.deepEquals(v, old[i])) {
                return true;
            }
        }
        return false;
    }

    /** Same elements, compared by identity for model objects. */
    private static boolean same(List<?> now, Object[] old) {
        if (now.size() != old.length) return false;
        for (int i = 0; i < old.length; i++) {
            Object a = now.get(i), b = old[i];
            if (a instanceof RealmObject || b instanceof RealmObject ? a != b : !Objects.equals(a, b)) return false;
        }
        return true;
    }

    /** Whether a changed or deleted object is among the roots or up to four links away. */
    private static boolean reaches(Collection<?> roots, Set<RealmObject> changed) {
        if (changed.isEmpty()) return false;
        Set<RealmObject> seen = identitySet();
        List<Object> level = new ArrayList<>(roots);
        for (int depth = 0; depth <= 4 && !level.isEmpty(); depth++) {
            List<Object> next = new ArrayList<>();
            for (Object x : level) {
                if (!(x instanceof RealmObject) || !seen.add((RealmObject) x)) continue;
                if (changed.contains(x)) return true;
                for (Field f : info(x.getClass()).fields) {
                    Object v = get(f, x);
                    if (v instanceof RealmObject) next.add(v);
                    else if (v instanceof RealmList) next.addAll(((RealmList<?>) v).raw());
                }
            }
            level = next;
        }
        return false;
    }

    static <T> Set<T> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }

    // ---- writes ----

    synchronized <E> E create(Class<E> type, boolean withKey, Object key) {
        checkWrite();
        Info in = info(type);
        if (withKey != (in.pk != null)) {
            throw new IllegalArgumentException(type.getName() + (withKey ? " has no primary key" : " has a primary key; use createObject(Class, Object)"));
        }
        RealmObject r = in.make();
        if (withKey) {
            Class<?> t = in.pk.getType();
            if (key instanceof Number && (t == long.class || t == Long.class)) key = ((Number) key).longValue();
            else if (key instanceof Number && (t == int.class || t == Integer.class)) key = ((Number) key).intValue();
            if (table(type).byKey.containsKey(norm(key))) throw new IllegalArgumentException("primary key already stored: " + key);
            set(in.pk, r, key);
        }
        adopt(r, r, new IdentityHashMap<>());
        return type.cast(r);
    }

    /** Writes an unmanaged object; with a primary key already stored, update decides between updating that row and failing. */
    synchronized RealmObject write(RealmModel model, boolean update) {
        checkWrite();
        if (!(model instanceof RealmObject)) throw new IllegalArgumentException("not a model object: " + model);
        RealmObject o = (RealmObject) model;
        if (o.rlmManaged) return o;
        Info in = info(o.getClass());
        if (!update && in.pk != null && table(o.getClass()).byKey.containsKey(norm(get(in.pk, o)))) {
            throw new IllegalArgumentException("primary key already stored: " + get(in.pk, o));
        }
        return manage(o, new IdentityHashMap<>());
    }

    /** The stored row for src: found by primary key and updated from src, or a new copy of src. */
    RealmObject manage(RealmObject src, Map<RealmObject, RealmObject> done) {
        if (src.rlmManaged) return src;
        RealmObject t = done.get(src);
        if (t != null) return t;
        Info in = info(src.getClass());
        if (in.pk != null) t = table(src.getClass()).byKey.get(norm(get(in.pk, src)));
        if (t == null) {
            t = in.make();
            done.put(src, t);
            adopt(t, src, done);
        } else {
            done.put(src, t);
            copyFields(t, src, done);
        }
        return t;
    }

    private void adopt(RealmObject t, RealmObject src, Map<RealmObject, RealmObject> done) {
        Info in = info(t.getClass());
        Table table = table(t.getClass());
        t.rlmManaged = true;
        table.rows.add(t);
        if (in.pk != null) table.byKey.put(norm(get(in.pk, src)), t);
        copyFields(t, src, done);
    }

    private void copyFields(RealmObject t, RealmObject src, Map<RealmObject, RealmObject> done) {
        version++;
        for (Field f : info(t.getClass()).fields) {
            Object v = get(f, src);
            if (v instanceof RealmObject) v = manage((RealmObject) v, done);
            else if (RealmList.class.isAssignableFrom(f.getType())) v = list(t, get(f, t), (RealmList<?>) v, done);
            else if (v instanceof Date) v = new Date(((Date) v).getTime());
            else if (v instanceof byte[]) v = ((byte[]) v).clone();
            set(f, t, v);
        }
    }

    /** The owner's managed list (reused when it has one), holding stored copies of src's elements. */
    @SuppressWarnings("unchecked")
    private RealmList<Object> list(RealmObject owner, Object old, RealmList<?> src, Map<RealmObject, RealmObject> done) {
        List<Object> items = src == null ? new ArrayList<>() : new ArrayList<>(src.raw());
        RealmList<Object> l = old instanceof RealmList && ((RealmList<?>) old).owner == owner ? (RealmList<Object>) old : new RealmList<>();
        l.owner = owner;
        l.raw().clear();
        for (Object e : items) l.raw().add(e instanceof RealmObject ? manage((RealmObject) e, done) : e);
        return l;
    }

    /** Stores what setters put on managed objects: unmanaged objects and lists become stored ones. */
    private void normalize() {
        // Setters on stored objects are plain field writes, so nothing checks them in this stub. A
        // change made outside a transaction takes effect without error and does not bump version,
        // so cached live results keep their old rows. An unmanaged object set on a stored one
        // becomes stored only here, at commit. Realm throws for a write to a managed object
        // outside a transaction.
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (Table t : new ArrayList<>(tables.values())) {
            for (RealmObject o : new ArrayList<>(t.rows)) {
                for (Field f : info(o.getClass()).fields) {
                    Object v = get(f, o);
                    if (v instanceof RealmObject) {
                        RealmObject r = (RealmObject) v;
                        if (!r.rlmManaged) set(f, o, manage(r, done));
                        else if (r.rlmDeleted) set(f, o, null);
                    } else if (RealmList.class.isAssignableFrom(f.getType())) {
                        RealmList<?> l = (RealmList<?>) v;
                        boolean ok = l != null && l.owner == o;
                        if (ok) for (Object e : l.raw()) if (e instanceof RealmObject && !((RealmObject) e).rlmManaged) ok = false;
                        if (!ok) set(f, o, list(o, v, l, done));
                    }
                }
            }
        }
    }

    synchronized <E> E detach(E model) {
        if (!(model instanceof RealmObject) || !((RealmObject) model).rlmManaged || ((RealmObject) model).rlmDeleted) {
            throw new IllegalArgumentException("only stored, undeleted objects can be copied out");
        }
        @SuppressWarnings("unchecked") E copy = (E) detach((RealmObject) model, new IdentityHashMap<>());
        return copy;
    }

    @SuppressWarnings("unchecked")
    private RealmObject detach(RealmObject o, Map<RealmObject, RealmObject> done) {
        RealmObject c = done.get(o);
        if (c != null) return c;
        Info in = info(o.getClass());
        c = in.make();
        done.put(o, c);
        for (Field f : in.fields) {
            Object v = get(f, o);
            if (v instanceof RealmObject) {
                v = detach((RealmObject) v, done);
            } else if (v instanceof RealmList) {
                RealmList<Object> l = new RealmList<>();
                for (Object e : ((RealmList<Object>) v).raw()) l.raw().add(e instanceof RealmObject ? detach((RealmObject) e, done) : e);
                v = l;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            set(f, c, v);
        }
        return c;
    }

    synchronized void delete(Collection<?> objects) {
        checkWrite();
        Set<RealmObject> gone = identitySet();
        for (Object x : objects) {
            RealmObject o = (RealmObject) x;
            if (o.rlmManaged && !o.rlmDeleted && gone.add(o)) {
                // A deleted row keeps its field values, and reading them still works in this stub.
                // Realm throws IllegalStateException when a field of a deleted object is read.
                o.rlmDeleted = true;
                Info in = info(o.getClass());
                Object k = in.pk == null ? null : norm(get(in.pk, o));
                if (in.pk != null && table(o.getClass()).byKey.get(k) == o) table(o.getClass()).byKey.remove(k);
            }
        }
        if (gone.isEmpty()) return;
        version++;
        for (Table t : tables.values()) {
            t.rows.removeIf(gone::contains);
            for (RealmObject o : t.rows) {
                for (Field f : info(o.getClass()).fields) {
                    Object v = get(f, o);
                    if (v instanceof RealmObject && gone.contains(v)) set(f, o, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).raw().removeIf(gone::contains);
                }
            }
        }
    }

    /**
     * The rows handed out are shared Java objects, so any thread may read a stored object's
     * fields. Realm throws IllegalStateException when a managed object is used on a thread other
     * than the one its Realm was opened on.
     */
    synchronized List<RealmObject> rows(Class<?> type) {
        return new ArrayList<>(table(type).rows);
    }

    // ---- listeners ----

    synchronized void addListener(Object target, Object callback) {
        if (callback == null) throw new IllegalArgumentException("no listener given");
        if (target instanceof RealmObject && !((RealmObject) target).rlmManaged) {
            throw new IllegalArgumentException("only stored objects can be observed");
        }
        Listener l = new Listener(target, callback);
        if (target instanceof RealmResults) l.last = new ArrayList<>(((RealmResults<?>) target).current());
        listeners.add(l);
    }

    synchronized void dropListeners(Realm realm) {
        listeners.removeIf(l -> l.realm == realm);
    }

    synchronized void removeListener(Object target, Object callback) {
        if (target instanceof RealmObject && !((RealmObject) target).rlmManaged) {
            throw new IllegalArgumentException("only stored objects can be observed");
        }
        listeners.removeIf(l -> l.target == target && (callback == null || l.callback.equals(callback)));
    }
}
