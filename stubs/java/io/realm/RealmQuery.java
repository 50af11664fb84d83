/*
 * Stand-in for io.realm.RealmQuery (realm-android-library 10.x); Realm's native core cannot load
 * on a Linux JVM (see README and RealmStore). Conditions are joined by AND unless or() stands
 * between them (AND binds closer); beginGroup/endGroup bracket. A dotted field name follows links
 * and lists ("failureInfo.hasBeenExhausted", "taggedCategories.id") and matches when any object
 * reached matches. Sorting puts nulls first when ascending.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Class<E> clazz;
    /** Open groups, innermost first; a group is a list of OR-ed clauses of AND-ed conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> join(List<List<Predicate<Object>>> group) {
        return o -> group.stream().anyMatch(clause -> clause.stream().allMatch(p -> p.test(o)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /** Every value the dotted path reaches from o. */
    private static void collect(Object o, String[] path, int i, List<Object> out) {
        Field f = RealmStore.info(o.getClass()).field(path[i], o.getClass());
        Object v = RealmStore.get(f, o);
        if (i == path.length - 1) {
            out.add(v);
        } else if (v instanceof RealmList) {
            for (Object e : ((RealmList<?>) v).raw()) if (e != null) collect(e, path, i + 1, out);
        } else if (v != null) {
            collect(v, path, i + 1, out);
        }
    }

    private static List<Object> values(Object o, String field) {
        List<Object> out = new ArrayList<>();
        collect(o, field.split("\\."), 0, out);
        return out;
    }

    private RealmQuery<E> match(String field, Predicate<Object> test) {
        return add(o -> values(o, field).stream().anyMatch(test));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return whole ? ((Number) a).longValue() == ((Number) b).longValue() : ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    private static Comparable<?> first(List<Object> values) {
        return values.isEmpty() ? null : (Comparable<?>) values.get(0);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return match(fieldName, v -> casing == Case.INSENSITIVE && v instanceof String && value != null ? ((String) v).equalsIgnoreCase(value) : Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return match(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return match(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return match(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return match(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return match(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return match(fieldName, v -> v instanceof Date && ((Date) v).before(value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return match(fieldName, v -> v instanceof String && value != null && ((String) v).contains(value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return match(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return match(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        return add(join(groups.pop()));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        // Unlike Realm, which rejects with IllegalArgumentException both empty field arrays and
        // field and order arrays of different lengths, this stub skips those checks. Empty arrays
        // leave the order null, so results keep store order. A sortOrders array shorter than
        // fieldNames throws ArrayIndexOutOfBoundsException inside this loop. Extra orders are
        // ignored.
        Comparator<Object> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            String field = fieldNames[i];
            Comparator<Object> one = Comparator.comparing(o -> first(values(o, field)), Comparator.nullsFirst(Comparator.<Comparable>naturalOrder()));
            if (sortOrders[i] == Sort.DESCENDING) one = one.reversed();
            order = order == null ? one : order.thenComparing(one);
        }
        this.order = order;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup()");
        List<List<Predicate<Object>>> clauses = new ArrayList<>();
        for (List<Predicate<Object>> clause : groups.peek()) clauses.add(new ArrayList<>(clause));
        return new RealmResults<>(clazz, join(clauses), order);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
