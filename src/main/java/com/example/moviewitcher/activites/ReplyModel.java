package com.example.moviewitcher.activites;

import com.google.firebase.Timestamp;

import java.util.Map;

/**
 * A reply document: the writer's user map ("name", "pic"), the text, the server date and the like
 * count. likeModel is non-null when the current user has liked the reply.
 */
public class ReplyModel {

    private Map<String, Object> user;
    private String comment;
    private Timestamp date;
    private Object likeModel;
    private long likes;

    public Map<String, Object> getUser() {
        return user;
    }

    public void setUser(Map<String, Object> user) {
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    public Object getLikeModel() {
        return likeModel;
    }

    public void setLikeModel(Object likeModel) {
        this.likeModel = likeModel;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }
}
