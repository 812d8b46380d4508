// Stand-in for the Firebase Realtime Database, which can't be had here (see README.md).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database (not served here, and its server is Google's): one
 * in-memory JSON tree per process, with only the calls that the app makes. Reads answer at once.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final JsonObject root = new JsonObject();
    private final Map<ValueEventListener, Query> watchers = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path, new ArrayList<String>()));
    }

    static List<String> split(String path, List<String> parent) {
        List<String> result = new ArrayList<>(parent);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * A copy of the node at the path, or null where nothing is stored.
     */
    synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (!node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
            if (node == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    /**
     * Replaces the node at the path with the given tree, which it keeps; null or an empty object removes it, and parents left empty go
     * with it. Then every watcher at, above or below the path hears of it.
     */
    void write(List<String> path, JsonElement value) {
        Map<ValueEventListener, Query> toCall = new LinkedHashMap<>();
        synchronized (this) {
            if (value == null || value.isJsonNull() || (value.isJsonObject() && value.getAsJsonObject().size() == 0)) {
                remove(path);
            } else {
                JsonObject node = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    JsonElement child = node.get(key);
                    if (child == null || !child.isJsonObject()) {
                        child = new JsonObject();
                        node.add(key, child);
                    }
                    node = child.getAsJsonObject();
                }
                node.add(path.get(path.size() - 1), value);
            }
            for (Map.Entry<ValueEventListener, Query> entry : watchers.entrySet()) {
                List<String> watched = entry.getValue().path;
                int common = Math.min(watched.size(), path.size());
                if (watched.subList(0, common).equals(path.subList(0, common))) {
                    toCall.put(entry.getKey(), entry.getValue());
                }
            }
        }
        for (Map.Entry<ValueEventListener, Query> entry : toCall.entrySet()) {
            entry.getKey().onDataChange(entry.getValue().snapshot());
        }
    }

    private void remove(List<String> path) {
        List<JsonObject> parents = new ArrayList<>();
        JsonObject node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            JsonElement child = node.get(key);
            if (child == null || !child.isJsonObject()) {
                return;
            }
            node = child.getAsJsonObject();
        }
        node.remove(path.get(path.size() - 1));
        for (int i = parents.size() - 1; i >= 0 && node.size() == 0; i--) {
            node = parents.get(i);
            node.remove(path.get(i));
        }
    }

    synchronized void watch(Query query, ValueEventListener listener) {
        watchers.put(listener, query);
    }

    synchronized void unwatch(ValueEventListener listener) {
        watchers.remove(listener);
    }
}
