// Stand-in for a Firebase Realtime Database location (see FirebaseDatabase): values are stored as
// JSON with Gson, and every listener at or above a changed path gets its data again.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path + "/" + key);
    }

    public void setValue(Object value) {
        String[] keys = path.split("/");
        JsonObject parent = database.root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof JsonObject)) {
                parent.add(keys[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(keys[i]);
        }
        parent.add(keys[keys.length - 1], database.gson.toJsonTree(value));
        for (Map.Entry<ValueEventListener, String> listener : database.listeners.entrySet()) {
            // Only listeners at or above the path are called; Firebase also calls listeners below
            // it, whose data a write here can replace.
            if ((path + "/").startsWith(listener.getValue() + "/")) {
                listener.getKey().onDataChange(snapshot(listener.getValue()));
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.put(listener, path);
        // Called at once on the calling thread; Firebase delivers data later, on the main thread.
        listener.onDataChange(snapshot(path));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    private DataSnapshot snapshot(String at) {
        JsonElement value = database.root;
        for (String key : at.split("/")) {
            value = value instanceof JsonObject ? ((JsonObject) value).get(key) : null;
        }
        return new DataSnapshot(database.gson, value);
    }
}
