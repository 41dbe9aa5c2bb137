/*
 * Holds one quality label, fixed at construction since there is no setter.
 */
package com.example.moviewitcher.models;

public class QualityModel {

    private String quality;

    public QualityModel(String quality) {
        this.quality = quality;
    }

    public String getQuality() {
        return quality;
    }
}
