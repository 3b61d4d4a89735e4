// Stand-in for Firebase Realtime Database, which no registry serves: a small working replacement
// that keeps one JSON tree in memory for the process. Nodes are maps in key order, leaves are
// String, Long, Double or Boolean. Listeners are called later on the main thread, as the real
// ones are.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** Keys that are 32-bit integers come first in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean x = a.matches("-?\\d{1,9}"), y = b.matches("-?\\d{1,9}");
        if (x && y)
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return x != y ? (x ? -1 : 1) : a.compareTo(b);
    };

    private Object root;
    private final List<Map.Entry<Query, ValueEventListener>> valueListeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Stores the value at the path (null deletes it), then tells the listeners at or under it. */
    void set(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
        for (Map.Entry<Query, ValueEventListener> listener : valueListeners) {
            List<String> listened = listener.getKey().path;
            if (startsWith(listened, path) || startsWith(path, listened))
                post(listener.getKey(), listener.getValue());
        }
    }

    void listen(Query query, ValueEventListener listener) {
        valueListeners.add(new AbstractMap.SimpleEntry<>(query, listener));
    }

    void unlisten(Query query, ValueEventListener listener) {
        valueListeners.removeIf(entry -> entry.getKey().path.equals(query.path) && entry.getValue() == listener);
    }

    static void post(final Query query, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(query.snapshot()));
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return value;
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null)
            map.remove(path.get(index));
        else
            map.put(path.get(index), child);
        return map.isEmpty() ? null : map;
    }

    /** Maps become nodes in key order, with empty ones dropped; ints are stored as longs. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null)
                    map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
