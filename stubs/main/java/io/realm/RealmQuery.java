// Stand-in for Realm Java (native database): filters a snapshot of one model class's rows.
// Conditions are ANDed; or() starts another group, and a row matches when any group matches.
// A field name may be a path through linked models ("user.uid").
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean test(Object value);
    }

    private final Realm realm;
    private final List<E> rows;
    private final List<List<Object[]>> groups = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();

    /**
     * The rows are the ones stored when where() was called, so later inserts and deletes are not
     * seen; Realm runs the query on the data at findAll and its results keep updating.
     */
    RealmQuery(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
        groups.add(new ArrayList<Object[]>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    // '*' matches any characters, '?' one character
    public RealmQuery<E> like(String fieldName, String value) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        final Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return add(fieldName, v -> v instanceof String && pattern.matcher((String) v).matches());
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        distinctFields.add(fieldName);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        Set<List<Object>> seen = new HashSet<>();
        for (E row : rows) {
            if (!matches(row)) {
                continue;
            }
            if (!distinctFields.isEmpty()) {
                List<Object> key = new ArrayList<>();
                for (String name : distinctFields) {
                    key.add(value(row, name));
                }
                if (!seen.add(key)) {
                    continue;
                }
            }
            found.add(row);
        }
        return new RealmResults<>(realm, found);
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        groups.get(groups.size() - 1).add(new Object[]{fieldName, condition});
        return this;
    }

    private boolean matches(E row) {
        for (List<Object[]> group : groups) {
            boolean all = true;
            for (Object[] c : group) {
                if (!((Condition) c[1]).test(value(row, (String) c[0]))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown field name throws only when a row is tested, so a query over no rows never fails;
     * Realm rejects the name when the condition is added.
     */
    private static Object value(Object row, String path) {
        Object value = row;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            Field f = Realm.field(value.getClass(), name);
            value = Realm.read(value, f);
        }
        return value;
    }

    private static boolean sameNumber(Object v, Number n) {
        if (v == null || n == null) {
            return v == null && n == null;
        }
        return v instanceof Number && ((Number) v).longValue() == n.longValue();
    }
}
