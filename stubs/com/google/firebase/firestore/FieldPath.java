// Stand-in for Firebase's FieldPath (in-memory Firestore, for running the app here). Only the
// document-id path is needed.
package com.google.firebase.firestore;

public final class FieldPath {

    /** The name under which queries compare a document's id. */
    static final String DOCUMENT_ID = "__name__";

    private static final FieldPath DOCUMENT_ID_PATH = new FieldPath(DOCUMENT_ID);

    final String path;

    private FieldPath(String path) {
        this.path = path;
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID_PATH;
    }
}
