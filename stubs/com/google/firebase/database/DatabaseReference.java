// Stand-in for the Firebase Realtime Database, which can't be had here (see README.md).
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.List;

/**
 * Stand-in for the Firebase Realtime Database: a path that can be read, written and removed. An
 * object is stored as its non-null fields, mapped by Gson.
 */
public class DatabaseReference extends Query {
    private static final Gson GSON = new Gson();

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, FirebaseDatabase.split(key, path));
    }

    public void setValue(Object value) {
        database.write(path, value == null ? null : GSON.toJsonTree(value));
    }

    public void removeValue() {
        database.write(path, null);
    }
}
