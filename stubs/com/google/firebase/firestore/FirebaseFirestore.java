// Stand-in for Firebase's FirebaseFirestore (in-memory, for running the app here). One shared
// instance keeps every document in memory by its slash path ("users/<id>/favList/<movie>").
// Each read or write is carried out at the call, and its Task completes afterwards on the Android
// main thread, as Firestore's do.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FirebaseFirestore {

    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseFirestore instance;

    /** Stored documents by full path. Guarded by itself. */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private boolean networkEnabled = true;
    private boolean writesAllowed = true;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, normalize(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, normalize(documentPath));
    }

    /** All documents of every collection whose last path segment is collectionId. */
    public Query collectionGroup(String collectionId) {
        return new Query(this, null, collectionId);
    }

    /** Removes every stored document. */
    public Task<Void> clearPersistence() {
        synchronized (documents) {
            documents.clear();
        }
        return complete(null, null);
    }

    /** Until enableNetwork(), every read and write fails with UNAVAILABLE. */
    public Task<Void> disableNetwork() {
        synchronized (documents) {
            networkEnabled = false;
        }
        return complete(null, null);
    }

    public Task<Void> enableNetwork() {
        synchronized (documents) {
            networkEnabled = true;
        }
        return complete(null, null);
    }

    /**
     * While false, every write fails with PERMISSION_DENIED, as it does when the database's rules
     * reject it; reads go on.
     */
    public void allowWrites(boolean allowed) {
        synchronized (documents) {
            writesAllowed = allowed;
        }
    }

    // ---- used by the other classes of this stand-in ----

    /** Throws PERMISSION_DENIED while writes are not allowed. Call inside execute. */
    void checkWritable() throws FirebaseFirestoreException {
        if (!writesAllowed) {
            throw new FirebaseFirestoreException("Missing or insufficient permissions.",
                    FirebaseFirestoreException.Code.PERMISSION_DENIED);
        }
    }

    /** Runs the operation now on the store and completes the returned task on the main thread. */
    <T> Task<T> execute(Callable<T> operation) {
        T result = null;
        Exception error = null;
        synchronized (documents) {
            if (!networkEnabled) {
                error = new FirebaseFirestoreException("Failed to reach the backend: the network is disabled.",
                        FirebaseFirestoreException.Code.UNAVAILABLE);
            } else {
                try {
                    result = operation.call();
                } catch (Exception e) {
                    error = e;
                }
            }
        }
        return complete(result, error);
    }

    private static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    source.setException(error);
                } else {
                    source.setResult(result);
                }
            }
        });
        return source.getTask();
    }

    /** The stored map itself (callers change it in place), or null. Call inside execute. */
    Map<String, Object> stored(String path) {
        return documents.get(path);
    }

    void put(String path, Map<String, Object> data) {
        documents.put(path, data);
    }

    void remove(String path) {
        documents.remove(path);
    }

    /** Paths of all stored documents, in path order. Call inside execute. */
    List<String> paths() {
        return new ArrayList<>(documents.keySet());
    }

    /** "/Settings/categories" and "Movies/1/episodes/" lose their empty segments. */
    static String normalize(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(segment);
            }
        }
        return result.toString();
    }

    /** A new random 20-character document id. */
    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return id.toString();
    }
}
