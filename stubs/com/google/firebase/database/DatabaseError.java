// Stand-in for Firebase Realtime Database (see FirebaseDatabase in this folder). The in-process
// tree never cancels a read, so no DatabaseError is ever handed to onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message, null);
    }
}
