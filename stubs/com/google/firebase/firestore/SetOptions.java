// Stand-in for Firebase's SetOptions (in-memory Firestore, for running the app here). Only merge()
// is needed: the written fields are merged into the stored document instead of replacing it.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
