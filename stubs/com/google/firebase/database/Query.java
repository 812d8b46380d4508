// Stand-in for the Firebase Realtime Database, which can't be had here (see README.md).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database: a read of one path, optionally ordered by a child
 * and cut by equalTo or endAt. Listeners hear the data before the call returns.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private String orderBy, endAt, equalTo;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query with(String orderBy, String endAt, String equalTo) {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.endAt = endAt;
        query.equalTo = equalTo;
        return query;
    }

    public Query orderByChild(String name) {
        return with(name, endAt, equalTo);
    }

    public Query endAt(String value) {
        return with(orderBy, value, equalTo);
    }

    public Query equalTo(String value) {
        return with(orderBy, endAt, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    /**
     * Calls the listener now and again after every later write at, above or below this path.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.watch(this, listener);
        listener.onDataChange(snapshot());
        return listener;
    }

    /**
     * Stops the calls that addValueEventListener started for this listener.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unwatch(listener);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        JsonElement node = database.read(path);
        if (orderBy == null || node == null || !node.isJsonObject()) {
            return new DataSnapshot(key, node, false);
        }
        JsonObject children = node.getAsJsonObject();
        List<String> keys = new ArrayList<>(children.keySet());
        Collections.sort(keys);
        final Map<String, String> values = new HashMap<>();
        List<String> kept = new ArrayList<>();
        for (String k : keys) {
            JsonElement child = children.get(k);
            JsonElement field = child.isJsonObject() ? child.getAsJsonObject().get(orderBy) : null;
            String value = field != null && field.isJsonPrimitive() ? field.getAsString() : null;
            if ((equalTo == null || equalTo.equals(value)) && (endAt == null || value == null || value.compareTo(endAt) <= 0)) {
                kept.add(k);
                values.put(k, value);
            }
        }
        // Missing values first, then by value; the sort is stable, so equal values keep key order.
        Collections.sort(kept, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                String va = values.get(a), vb = values.get(b);
                if (va == null || vb == null) {
                    return (va == null ? 0 : 1) - (vb == null ? 0 : 1);
                }
                return va.compareTo(vb);
            }
        });
        JsonObject result = new JsonObject();
        for (String k : kept) {
            result.add(k, children.get(k));
        }
        return new DataSnapshot(key, result, true);
    }
}
