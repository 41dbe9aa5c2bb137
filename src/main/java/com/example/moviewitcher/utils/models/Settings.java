/*
 * Holds a user's preferences as a plain mutable bean: seven boolean switches, each with an is/set
 * accessor pair, plus a notification string. No field depends on another, and the setters do no
 * validation. A fresh instance has every switch on, so code that builds one without calling
 * setters gets the all-enabled profile.
 */
package com.example.moviewitcher.utils.models;

public class Settings {
    /**
     * Every flag defaults to true. The accessor names keep the underscore, so JavaBeans
     * introspection reports this property as save_watched_episodes.
     */
    private boolean save_watched_episodes = true;
    private boolean show_ads = true;
    private boolean show_fav_to_users = true;
    private boolean show_reviews_to_users = true;
    private boolean show_comments_to_users = true;
    private boolean comments_notif = true;
    private boolean reviews_notif = true;
    /**
     * Holds a text choice rather than a flag and starts as a fixed Arabic label.
     */
    private String notifications = "الكل";

    public boolean isSave_watched_episodes() {
        return save_watched_episodes;
    }

    public void setSave_watched_episodes(boolean save_watched_episodes) {
        this.save_watched_episodes = save_watched_episodes;
    }

    public boolean isShow_ads() {
        return show_ads;
    }

    public void setShow_ads(boolean show_ads) {
        this.show_ads = show_ads;
    }

    public boolean isShow_fav_to_users() {
        return show_fav_to_users;
    }

    public void setShow_fav_to_users(boolean show_fav_to_users) {
        this.show_fav_to_users = show_fav_to_users;
    }

    public boolean isShow_reviews_to_users() {
        return show_reviews_to_users;
    }

    public void setShow_reviews_to_users(boolean show_reviews_to_users) {
        this.show_reviews_to_users = show_reviews_to_users;
    }

    public boolean isShow_comments_to_users() {
        return show_comments_to_users;
    }

    public void setShow_comments_to_users(boolean show_comments_to_users) {
        this.show_comments_to_users = show_comments_to_users;
    }

    public boolean isComments_notif() {
        return comments_notif;
    }

    public void setComments_notif(boolean comments_notif) {
        this.comments_notif = comments_notif;
    }

    public boolean isReviews_notif() {
        return reviews_notif;
    }

    public void setReviews_notif(boolean reviews_notif) {
        this.reviews_notif = reviews_notif;
    }
}
