// Stand-in for the Firebase Realtime Database, which no registry here serves: one JSON tree held
// in memory for the life of the process, written and read through DatabaseReference.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Gson gson = new Gson();
    final JsonObject root = new JsonObject();
    // each listener with the path it listens at
    final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();

    /**
     * Needs no FirebaseApp here; Firebase's getInstance throws if the default app is not
     * initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
