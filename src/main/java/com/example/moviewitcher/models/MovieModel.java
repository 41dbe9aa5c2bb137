/*
 * A bean for one movie document, mapped by Firestore through its setters. Flat values map to
 * Strings, the details block to MovieDetails and genres to a list. poster, note and rating stay as
 * untyped maps, so callers read their keys themselves. userFav defaults to false.
 */
package com.example.moviewitcher.models;

import com.google.firebase.firestore.DocumentId;

import java.util.List;
import java.util.Map;

public class MovieModel {

    /**
     * Filled from the document id on read and not stored as a field on write.
     */
    @DocumentId
    private String docId;

    private String docRef;
    private String name;
    private String type;
    /**
     * Kept as a raw map, so Firestore copies whatever keys the stored poster has without a schema.
     */
    private Map<String, Object> poster;
    private String cover;
    /**
     * A nested map in the document becomes a MovieDetails through that class's setters.
     */
    private MovieDetails details;
    private List<String> genres;
    /**
     * The getter name keeps the underscore, so the mapped property is youtube_video_id, the same
     * as the stored key.
     */
    private String youtube_video_id;
    private String storyline;
    private Map<String, Object> note;
    private Map<String, Object> rating;
    private boolean userFav;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocRef() {
        return docRef;
    }

    public void setDocRef(String docRef) {
        this.docRef = docRef;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getPoster() {
        return poster;
    }

    public void setPoster(Map<String, Object> poster) {
        this.poster = poster;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public MovieDetails getDetails() {
        return details;
    }

    public void setDetails(MovieDetails details) {
        this.details = details;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public String getYoutube_video_id() {
        return youtube_video_id;
    }

    public void setYoutube_video_id(String youtube_video_id) {
        this.youtube_video_id = youtube_video_id;
    }

    public String getStoryline() {
        return storyline;
    }

    public void setStoryline(String storyline) {
        this.storyline = storyline;
    }

    public Map<String, Object> getNote() {
        return note;
    }

    public void setNote(Map<String, Object> note) {
        this.note = note;
    }

    public Map<String, Object> getRating() {
        return rating;
    }

    public void setRating(Map<String, Object> rating) {
        this.rating = rating;
    }

    public boolean isUserFav() {
        return userFav;
    }

    public void setUserFav(boolean userFav) {
        this.userFav = userFav;
    }
}
