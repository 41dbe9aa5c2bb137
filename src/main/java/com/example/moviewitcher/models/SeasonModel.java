/*
 * Firestore-mapped season record with a name and a reference string, plus the id of the document
 * it was read from.
 */
package com.example.moviewitcher.models;

import com.google.firebase.firestore.DocumentId;

public class SeasonModel {

    /**
     * Filled with the Firestore document's id when a snapshot is converted with toObject, so it is
     * not expected as a stored field.
     */
    @DocumentId
    private String docId;

    private String name;
    private String docRef;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocRef() {
        return docRef;
    }

    public void setDocRef(String docRef) {
        this.docRef = docRef;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }
}
