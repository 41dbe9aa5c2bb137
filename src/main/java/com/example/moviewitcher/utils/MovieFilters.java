/*
 * Bag of public, nullable filter fields, all strings except season, which is typed as Object.
 */
package com.example.moviewitcher.utils;

public class MovieFilters {
    public String age;
    public String genre;
    public String type;

    public String status;
    public String studio;
    public String country;

    public Object season;

    public MovieFilters() {
    }
}
