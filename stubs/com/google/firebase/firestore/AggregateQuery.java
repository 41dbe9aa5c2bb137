// Stand-in for Firebase's AggregateQuery (in-memory Firestore, for running the app here): counts
// the documents its query returns.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class AggregateQuery {

    private final Query query;

    AggregateQuery(Query query) {
        this.query = query;
    }

    /** The source makes no difference here: the count always comes from the stored documents. */
    public Task<AggregateQuerySnapshot> get(AggregateSource source) {
        return query.firestore.execute(new Callable<AggregateQuerySnapshot>() {
            @Override
            public AggregateQuerySnapshot call() {
                return new AggregateQuerySnapshot(query.run().size());
            }
        });
    }
}
