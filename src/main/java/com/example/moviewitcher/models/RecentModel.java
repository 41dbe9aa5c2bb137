/*
 * Holds a movie id, an episode id and name, a long date and a thumbnail uri, plus a MovieModel
 * that it creates itself. Callers fill that model in place through getMovieModel, since it has no
 * setter. The episode id and thumbnail can be set here but have no getters.
 */
package com.example.moviewitcher.models;

public class RecentModel {

    private String movie_id;
    private String episode_id;
    private String episode_name;
    private long date;
    private String thumb_uri;
    // Built here so callers can fill it straight from a search hit.
    private final MovieModel movieModel = new MovieModel();

    public String getMovie_id() {
        return movie_id;
    }

    public void setMovie_id(String movie_id) {
        this.movie_id = movie_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public String getEpisode_name() {
        return episode_name;
    }

    public void setEpisode_name(String episode_name) {
        this.episode_name = episode_name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setThumb_uri(String thumb_uri) {
        this.thumb_uri = thumb_uri;
    }

    public MovieModel getMovieModel() {
        return movieModel;
    }
}
