// Stand-in for Firebase's AggregateQuerySnapshot (in-memory Firestore, for running the app here):
// the result of a count() query.
package com.google.firebase.firestore;

public class AggregateQuerySnapshot {

    private final long count;

    AggregateQuerySnapshot(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
