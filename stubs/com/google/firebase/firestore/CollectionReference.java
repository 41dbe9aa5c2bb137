// Stand-in for Firebase's CollectionReference (in-memory Firestore, for running the app here): a
// query over the documents directly inside one collection path, which can also add documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + FirebaseFirestore.normalize(documentPath));
    }

    /** A reference with a new random 20-character id; nothing is written yet. */
    public DocumentReference document() {
        return document(FirebaseFirestore.newId());
    }

    /** Stores data (a Map or a bean) as a new document with a random id. */
    public Task<DocumentReference> add(final Object data) {
        final DocumentReference reference = document();
        return firestore.execute(new Callable<DocumentReference>() {
            @Override
            public DocumentReference call() throws FirebaseFirestoreException {
                firestore.checkWritable();
                reference.write(data, false);
                return reference;
            }
        });
    }
}
