// Stand-in for Realm's RealmQuery: conditions on (link path) fields of the in-memory Realm's rows.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Conditions are ANDed; or() splits the current group into alternatives, so AND binds tighter.
 * not() negates the next condition or group.
 */
public class RealmQuery<E> {
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();

    private static class Group {
        final List<Predicate<Object>> alternatives = new ArrayList<>();
        final boolean negated;
        Predicate<Object> all;
        boolean not;

        Group(boolean negated) {
            this.negated = negated;
        }

        void add(Predicate<Object> condition) {
            if (not) {
                condition = condition.negate();
                not = false;
            }
            all = all == null ? condition : all.and(condition);
        }

        void or() {
            if (all != null) {
                alternatives.add(all);
                all = null;
            }
        }

        Predicate<Object> build() {
            or();
            Predicate<Object> result = row -> alternatives.isEmpty();
            for (Predicate<Object> alternative : alternatives) {
                result = result.or(alternative);
            }
            return negated ? result.negate() : result;
        }
    }

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(new Group(false));
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        Field[] chain = Realm.path(clazz, field);
        groups.peek().add(row -> test.test(Realm.value(row, chain)));
        return this;
    }

    private RealmQuery<E> equal(String field, Object value) {
        return add(field, x -> x instanceof Number && value instanceof Number
                ? ((Number) x).longValue() == ((Number) value).longValue()
                : Objects.equals(x, value));
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    /**
     * Any value that is not a String, null included, just fails this test, where Realm throws for
     * contains on a field that is not of string type.
     */
    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, x -> x instanceof String && (casing == Case.INSENSITIVE
                ? ((String) x).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) x).contains(value)));
    }

    public RealmQuery<E> in(String field, String[] values) {
        Set<String> set = new HashSet<>(Arrays.asList(values));
        return add(field, set::contains);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, Objects::nonNull);
    }

    public RealmQuery<E> not() {
        groups.peek().not = true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group outer = groups.peek();
        groups.push(new Group(outer.not));
        outer.not = false;
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().or();
        return this;
    }

    public RealmQuery<E> endGroup() {
        Group group = groups.pop();
        groups.peek().add(group.build());
        return this;
    }

    public RealmResults<E> findAll() {
        // The results are a snapshot taken now, unlike Realm's RealmResults, which stay live and
        // change with later commits.
        return new RealmResults<>(clazz, groups.peekLast().build(), null, null);
    }

    /**
     * The in-memory query is fast, so the results come back already loaded.
     */
    public RealmResults<E> findAllAsync() {
        // The query runs on the calling thread before this returns, unlike Realm, which needs a
        // looper thread and fills the results later.
        return findAll();
    }
}
