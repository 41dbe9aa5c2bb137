// Stand-in for Firebase's FirebaseStorage (in-memory, for running the app here). Files are kept in
// the folder "firebase-storage" inside the files directory of the context given to
// FirebaseApp.initializeApp, so FirebaseApp must be initialized first, as with Firebase.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Looked up on each use, so a newer FirebaseApp.initializeApp context takes effect. */
    static File folder() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
    }
}
