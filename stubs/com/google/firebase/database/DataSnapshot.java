// Stand-in for the Firebase Realtime Database, which can't be had here (see README.md).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Firebase Realtime Database: a copy of a node as it was when read. Children come
 * in key order, or in a query's order.
 */
public class DataSnapshot {
    private static final Gson GSON = new Gson();
    private final String key;
    private final JsonElement node;
    private final boolean queryOrder;

    DataSnapshot(String key, JsonElement node, boolean queryOrder) {
        this.key = key;
        this.node = node;
        this.queryOrder = queryOrder;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node != null && node.isJsonObject()) {
            List<String> keys = new ArrayList<>(node.getAsJsonObject().keySet());
            if (!queryOrder) {
                Collections.sort(keys);
            }
            for (String k : keys) {
                children.add(new DataSnapshot(k, node.getAsJsonObject().get(k), false));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node != null && node.isJsonObject() ? node.getAsJsonObject().size() : 0;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    /**
     * A leaf's String (a node's map), or null where nothing is stored.
     */
    public Object getValue() {
        return node == null ? null : GSON.fromJson(node, Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        return node == null ? null : GSON.fromJson(node, valueType);
    }
}
