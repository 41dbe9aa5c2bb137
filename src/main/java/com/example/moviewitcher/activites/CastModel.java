/*
 * Immutable holder for one cast member. Only the name and picture link have getters, so imdb_id is
 * stored but never exposed.
 */
package com.example.moviewitcher.activites;

public class CastModel {

    private String imdb_id;
    private String name;
    private String image;

    public CastModel(String imdb_id, String name, String image) {
        this.imdb_id = imdb_id;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
