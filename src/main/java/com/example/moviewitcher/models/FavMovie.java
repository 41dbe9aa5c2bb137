/*
 * Declares a LitePal-persisted record that holds one movie document id per row, kept unique by the
 * column constraint.
 */
package com.example.moviewitcher.models;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class FavMovie extends LitePalSupport {

    @Column(defaultValue = "unknown", unique = true)
    private String movie_doc_id;

    public String getMovie_doc_id() {
        return movie_doc_id;
    }

    public void setMovie_doc_id(String movie_doc_id) {
        this.movie_doc_id = movie_doc_id;
    }
}
