// Stand-in for Firebase Realtime Database (see FirebaseDatabase in this folder): a path into the
// in-process tree. setValue stores a String, Number or Boolean as it is, a Map or List by its
// entries, and any other object as a map of its fields; null removes the node. Writes complete
// their Task at once; single-value listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Firebase throws for path parts containing '.', '#', '$', '[' or ']'; this stub accepts any
     * text and only drops empty parts.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(Arrays.asList(path));
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) childPath.add(part);
        }
        return new DatabaseReference(database, childPath.toArray(new String[0]));
    }

    public Task<Void> setValue(Object value) {
        Object stored = toTree(value);
        synchronized (database.root) {
            // Here a non-map value written at the root only clears the tree, where Firebase would
            // store that value at the root.
            if (path.length == 0) {
                database.root.clear();
                if (stored instanceof Map) database.root.putAll((Map<String, Object>) stored);
                return Tasks.forResult(null);
            }
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            TreeMap<String, Object> parent = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                parents.add(parent);
                Object next = parent.get(path[i]);
                if (!(next instanceof TreeMap)) {
                    if (stored == null) return Tasks.forResult(null);
                    next = new TreeMap<String, Object>();
                    parent.put(path[i], next);
                }
                parent = (TreeMap<String, Object>) next;
            }
            if (stored != null) {
                parent.put(path[path.length - 1], stored);
                return Tasks.forResult(null);
            }
            parent.remove(path[path.length - 1]);
            // As in Firebase, a node left without children no longer exists.
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(path[i]);
                parent = parents.get(i);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (database.root) {
            Object node = database.root;
            for (String part : path) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
            }
            snapshot = new DataSnapshot(DataSnapshot.copy(node));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    /** Turns a value into the tree's form: plain values, maps of String keys, or null. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) node.put(String.valueOf(entry.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toTree(list.get(i));
                if (child != null) node.put(String.valueOf(i), child);
            }
        } else {
            // Every declared non-static field is written, private ones included, whereas Firebase
            // maps a class by its public getters and public fields.
            for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    try {
                        field.setAccessible(true);
                        Object child = toTree(field.get(value));
                        if (child != null) node.putIfAbsent(field.getName(), child);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }
}
