package com.example.moviewitcher.utils.models;

import com.google.firebase.Timestamp;

/**
 * One entry of users/<id>/list, as MovieDetailsActivity writes it: the list type and the date.
 */
public class UserMovieModel {

    private String type;
    private Timestamp date;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }
}
