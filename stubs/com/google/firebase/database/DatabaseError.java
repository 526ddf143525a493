// Stand-in for a Firebase Realtime Database error (see FirebaseDatabase): the in-memory database
// never fails, so nothing hands one on.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * A plain RuntimeException here; Firebase returns a DatabaseException.
     */
    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
