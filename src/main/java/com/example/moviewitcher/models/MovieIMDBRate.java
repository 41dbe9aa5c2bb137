/*
 * Plain holder for a float rate, an integer vote count and a rank, each zero until set, with a
 * no-argument constructor and getter and setter pairs.
 */
package com.example.moviewitcher.models;

public class MovieIMDBRate {

    private float rate = 0;
    private int vote_count = 0;
    private int rank = 0;

    public MovieIMDBRate() {
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getVote_count() {
        return vote_count;
    }

    public void setVote_count(int vote_count) {
        this.vote_count = vote_count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
