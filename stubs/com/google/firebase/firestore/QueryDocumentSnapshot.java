// Stand-in for Firebase's QueryDocumentSnapshot (in-memory Firestore, for running the app here): a
// document returned by a query, which always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data) {
        super(firestore, path, data);
    }
}
