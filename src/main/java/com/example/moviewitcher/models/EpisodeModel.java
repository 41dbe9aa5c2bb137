/*
 * A bean for one episode, filled by Firestore mapping through its setters. docId comes from the
 * document's id rather than from a stored field, and watched defaults to false until it is set.
 */
package com.example.moviewitcher.models;

import com.google.firebase.firestore.DocumentId;

public class EpisodeModel {

    /**
     * Firestore fills this from the document id when mapping and leaves it out when writing an
     * object.
     */
    @DocumentId
    private String docId;

    private String name;
    private String thumb;
    private String docRef;
    private boolean watched;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDocRef() {
        return docRef;
    }

    public void setDocRef(String docRef) {
        this.docRef = docRef;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }
}
