/*
 * A bean for a movie's detail block, used as the nested details object of MovieModel. The numbers
 * are longs, matching the 64-bit integers Firestore returns, so mapping does not narrow them.
 */
package com.example.moviewitcher.models;

public class MovieDetails {

    private String status;
    /**
     * long rather than int, because Firestore reads whole numbers as Long.
     */
    private long year;
    private long duration;
    private long seasons;
    private String age;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSeasons() {
        return seasons;
    }

    public void setSeasons(long seasons) {
        this.seasons = seasons;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
