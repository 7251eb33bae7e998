// Stand-in for Firebase Realtime Database (see FirebaseDatabase in this folder): the error a
// failed read or conversion carries.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
