// Stand-in for Firebase's FieldValue (in-memory Firestore, for running the app here). The two
// markers are resolved when a write is stored: serverTimestamp() becomes the current Timestamp and
// delete() removes the field.
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();
    private static final FieldValue DELETE = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    public static FieldValue delete() {
        return DELETE;
    }

    boolean isServerTimestamp() {
        return this == SERVER_TIMESTAMP;
    }

    boolean isDelete() {
        return this == DELETE;
    }
}
