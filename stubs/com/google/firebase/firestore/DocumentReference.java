// Stand-in for Firebase's DocumentReference (in-memory Firestore, for running the app here): the
// path of one document, with the reads and writes the app makes on it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Holds one slash path and runs each read or write as a callable through
 * FirebaseFirestore.execute; writes call checkWritable first.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.normalize(collectionPath));
    }

    /** A missing document gives a snapshot whose exists() is false. */
    public Task<DocumentSnapshot> get() {
        return firestore.execute(new Callable<DocumentSnapshot>() {
            @Override
            @SuppressWarnings("unchecked")
            public DocumentSnapshot call() {
                Map<String, Object> data = firestore.stored(path);
                return new DocumentSnapshot(firestore, path,
                        data == null ? null : (Map<String, Object>) DocumentData.copy(data));
            }
        });
    }

    /** Replaces the whole document with the fields of data (a Map or a bean). */
    public Task<Void> set(final Object data) {
        return firestore.execute(new Callable<Void>() {
            @Override
            public Void call() throws FirebaseFirestoreException {
                firestore.checkWritable();
                write(data, false);
                return null;
            }
        });
    }

    /** With SetOptions.merge() the fields are merged into the stored document. */
    public Task<Void> set(final Object data, SetOptions options) {
        return firestore.execute(new Callable<Void>() {
            @Override
            public Void call() throws FirebaseFirestoreException {
                firestore.checkWritable();
                // The options argument is never read: any SetOptions merges every given field,
                // while Firestore's SetOptions.mergeFields merges only the listed fields.
                write(data, true);
                return null;
            }
        });
    }

    /** Changes only the given dotted field paths; fails with NOT_FOUND if the document is missing. */
    public Task<Void> update(final Map<String, Object> data) {
        return firestore.execute(new Callable<Void>() {
            @Override
            @SuppressWarnings("unchecked")
            public Void call() throws FirebaseFirestoreException {
                firestore.checkWritable();
                Map<String, Object> stored = firestore.stored(path);
                if (stored == null) {
                    throw new FirebaseFirestoreException("No document to update: " + path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
                Map<String, Object> changes = new HashMap<>();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    changes.put(entry.getKey(), DocumentData.toStored(entry.getValue()));
                }
                DocumentData.update(stored, changes, Timestamp.now());
                return null;
            }
        });
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // A trailing field name without a value is dropped silently here, while Firestore throws
        // IllegalArgumentException when names and values do not pair up.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        return firestore.execute(new Callable<Void>() {
            @Override
            public Void call() throws FirebaseFirestoreException {
                firestore.checkWritable();
                firestore.remove(path);
                return null;
            }
        });
    }

    String getPath() {
        return path;
    }

    /** Stores data now. Call inside FirebaseFirestore.execute. */
    @SuppressWarnings("unchecked")
    void write(Object data, boolean merge) {
        Map<String, Object> fields = (Map<String, Object>) DocumentData.toStored(data);
        Timestamp now = Timestamp.now();
        Map<String, Object> stored = firestore.stored(path);
        if (merge && stored != null) {
            DocumentData.merge(stored, fields, now);
        } else {
            firestore.put(path, (Map<String, Object>) DocumentData.resolve(fields, now));
        }
    }
}
