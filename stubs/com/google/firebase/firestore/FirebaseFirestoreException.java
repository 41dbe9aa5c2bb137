// Stand-in for Firebase's FirebaseFirestoreException (in-memory Firestore, for running the app
// here). Reads and writes fail with UNAVAILABLE while the network is disabled, and updates of a
// missing document fail with NOT_FOUND; writes fail with PERMISSION_DENIED while they are not allowed.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public enum Code {
        NOT_FOUND,
        PERMISSION_DENIED,
        UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
