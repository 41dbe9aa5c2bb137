package com.example.moviewitcher.activites;

/**
 * Immutable record for one related title: its id, name, picture link and type are set once in the
 * constructor and read through getters, with no setters.
 */
public class MoreLikeThisModel {

    private String imdb_id;
    private String name;
    private String image;
    private String type;

    public MoreLikeThisModel(String imdb_id, String name, String image, String type) {
        this.imdb_id = imdb_id;
        this.name = name;
        this.image = image;
        this.type = type;
    }

    public String getImdb_id() {
        return imdb_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }
}
