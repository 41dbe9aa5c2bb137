/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour, and returns
 * null for null input.
 */
package com.example.moviewitcher.activites.videoplayer.models;

public abstract class Utility {
    public static String timeConversion(Long millie) {
        if (millie != null) {
            long seconds = (millie / 1000);
            long sec = seconds % 60;
            long min = (seconds / 60) % 60;
            // Hours wrap at 24: 90,000,000 ms is 25 h, shown as 01:00:00.
            long hrs = (seconds / (60 * 60)) % 24;
            if (hrs > 0)
                return String.format("%02d:%02d:%02d", hrs, min, sec);

            else
                return String.format("%02d:%02d", min, sec);
        } else {
            return null;
        }
    }
}
