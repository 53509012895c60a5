// Stand-in for Firebase's DataSnapshot: a key and the value under it in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The child at the given relative path. */
    public DataSnapshot a(String path) {
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), FirebaseDatabase.find(value, path));
    }

    /** The value as the given type; numbers convert to Integer and Long. */
    public <T> T a(Class<T> type) {
        if (value instanceof Number && type == Integer.class) return type.cast(((Number) value).intValue());
        if (value instanceof Number && type == Long.class) return type.cast(((Number) value).longValue());
        return type.cast(value);
    }

    /**
     * Only casts, so a model class fails with ClassCastException, whereas Firebase maps the child
     * values onto that class's fields.
     */
    public <T> T getValue(Class<T> type) {
        return a(type);
    }

    /** Whether a value exists here. */
    public boolean a() {
        return value != null;
    }

    /** The raw value: a Map for a node with children. */
    public Object b() {
        return value;
    }

    /** The number of children. */
    public long d() {
        return (value instanceof Map) ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> e() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
