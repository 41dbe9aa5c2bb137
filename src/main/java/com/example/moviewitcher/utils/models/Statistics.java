/*
 * Holds per-user counters as a mutable bean: six int fields start at zero and are read or replaced
 * through getters and setters. The setters overwrite rather than add, so a caller must read a
 * count, change it and write it back to increment it.
 */
package com.example.moviewitcher.utils.models;

public class Statistics {
    private int movies_views = 0;
    private int reviews = 0;
    private int episodes_views = 0;
    /**
     * The unit is not fixed here. The setters accept any int, including negative values.
     */
    private int total_time = 0;
    private int comments = 0;
    private int not_seen_notif = 0;

    public int getEpisodes_views() {
        return episodes_views;
    }

    public void setEpisodes_views(int episodes_views) {
        this.episodes_views = episodes_views;
    }

    public int getMovies_views() {
        return movies_views;
    }

    public void setMovies_views(int movies_views) {
        this.movies_views = movies_views;
    }

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getNot_seen_notif() {
        return not_seen_notif;
    }

    public void setNot_seen_notif(int not_seen_notif) {
        this.not_seen_notif = not_seen_notif;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }
}
