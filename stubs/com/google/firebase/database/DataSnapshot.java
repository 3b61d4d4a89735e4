// Stand-in for Firebase Realtime Database, which no registry serves: the data at one path of the
// in-memory tree as it was read.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderByChild;

    DataSnapshot(String key, Object value, String orderByChild) {
        this.key = key;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String childKey : path.split("/")) {
            Object node = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(childKey) : null;
            snapshot = new DataSnapshot(childKey, node, null);
        }
        return snapshot;
    }

    /** A String, Long, Double or Boolean for a leaf, a Map for a node, null where nothing is. */
    public Object getValue() {
        return value;
    }

    /** A leaf as that type, or a node onto the fields of a new object of that class. */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof Map))
            return valueType.cast(value);
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object fieldValue = ((Map<?, ?>) value).get(field.getName());
                if (fieldValue == null || Modifier.isStatic(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                field.set(object, field.getType() == String.class ? String.valueOf(fieldValue) : fieldValue);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + key + " as " + valueType.getName(), e);
        }
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** In key order, or by the value of the ordering child, then by key. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), null));
        }
        if (orderByChild != null)
            children.sort((a, b) -> compareValues(a.child(orderByChild).value, b.child(orderByChild).value));
        return children;
    }

    /** Nothing first, then false, true, numbers, text and nodes. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB)
            return Integer.compare(rankA, rankB);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean || a instanceof String)
            return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? (Boolean) value ? 2 : 1
                : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
