/*
 * Stateless helpers shared across the app: a network connectivity check, a relative "time ago"
 * formatter that returns Arabic text, email syntax validation and error logging under a fixed tag.
 * Each method is independent and keeps no state between calls.
 */
package com.example.moviewitcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;

import java.text.SimpleDateFormat;

public class StaticMethods {


    /**
     * Reports true only when the connectivity service exists and its active network is connected;
     * no service or no active network gives false.
     */
    public static boolean checkConnection(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Picks the text by comparing the elapsed time with fixed thresholds in order, and uses 30-day
     * months. For example, 40 elapsed minutes falls in the 3–49 minute range and gives "منذ 40"
     * with the word form used above ten. 100 elapsed days is 3 months and uses the counted months
     * form.
     */
    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds, so 1,600,000,000 becomes 1,600,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // A time in the future gets the same text as an elapsed time under one minute.
        if (time > now) {
            return "منذ لحظات";
        }
        // Zero or negative input returns null, so callers must handle a missing label.
        if (time <= 0) {
            return null;
        }

        final long diff = now - time;
        int SECOND_MILLIS = 1000;
        int MINUTE_MILLIS = 60 * SECOND_MILLIS;
        int HOUR_MILLIS = 60 * MINUTE_MILLIS;
        long DAY_MILLIS = 24 * HOUR_MILLIS;
        long MONTH_MILLIS = 30 * DAY_MILLIS;

        if (diff < MINUTE_MILLIS) {
            return "منذ لحظات";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "منذ دقيقة";
        } else if (diff < 3 * MINUTE_MILLIS) {
            return "منذ دقيقتين";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Minute counts up to 10 use one plural word and larger counts use another; at 10
            // minutes the first form is used.
            if(diff/MINUTE_MILLIS<=10)return "منذ " + diff / MINUTE_MILLIS + " دقائق";
            else return "منذ " + diff / MINUTE_MILLIS + " دقيقة";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "منذ ساعة";
        } else if (diff < 3 * HOUR_MILLIS) {
            return "منذ ساعتين";
        } else if (diff < 10 * HOUR_MILLIS) {
            // Counts from 3 to 9 hours use this form, and 10 to 23 hours use the next one.
            return "منذ " + diff / HOUR_MILLIS + " ساعات";
        } else if (diff < 24 * HOUR_MILLIS) {
            return "منذ " + diff / HOUR_MILLIS + " ساعة";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "منذ يوم";
        } else if (diff < 3 * DAY_MILLIS) {
            return "منذ يومين";
        } else if (diff / DAY_MILLIS < 7) {
            // Reached for 3 to 6 whole days.
            return "منذ " + diff / DAY_MILLIS + " أيام";
        } else if (diff / DAY_MILLIS >= 7 && diff / DAY_MILLIS < 14) {
            return "منذ أسبوع";
        } else if (diff / DAY_MILLIS >= 14 && diff / DAY_MILLIS < 21) {
            return "منذ أسبوعين";
        } else if (diff / DAY_MILLIS >= 21 && diff / DAY_MILLIS < 28) {
            return "منذ 3 أسابيع";
        } else if (diff / DAY_MILLIS >= 28 && diff / DAY_MILLIS < 30) {
            return "منذ 4 أسابيع";
        } else if (diff / MONTH_MILLIS == 1) {
            return "منذ شهر";
        } else if (diff / MONTH_MILLIS == 2) {
            return "منذ شهرين";
        } else if (diff / MONTH_MILLIS >= 3 && diff / MONTH_MILLIS < 12) {
            return "منذ " + (diff / MONTH_MILLIS) + " أشهر";
        } else if (diff / MONTH_MILLIS >= 12 && diff / MONTH_MILLIS < 24) {
            return "منذ سنة";
        } else if (diff / MONTH_MILLIS >= 24 && diff / MONTH_MILLIS < 36) {
            return "منذ سنتين";
        } else if (diff / MONTH_MILLIS >= 36) {
            // Whole years come from whole months: 40 months gives 40 / 12 = 3 years.
            return "منذ " + (int) (diff / MONTH_MILLIS) / 12 + " سنوات";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String dateString = formatter.format(time);
            return dateString;
        }
    }


    public static boolean isEmailValid(CharSequence email) {
        // Uses Android's built-in email pattern and matches the whole input.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void printError(String error) {
        Log.e("firestore_error", error);
    }


}
