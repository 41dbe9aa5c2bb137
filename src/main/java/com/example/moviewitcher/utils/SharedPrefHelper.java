/*
 * Static helpers for one private SharedPreferences file that holds app settings and the signed-in
 * user's cached profile. Each method reopens the file by PREF_NAME and then reads, writes or
 * removes a single key. Reads fall back to fixed defaults for absent keys: null for strings, false
 * for booleans, 0 for ints and the descending choice for the listing order. Writes use apply. The
 * public constants are the key names shared with callers such as SignUpHelper.saveUserDataInPref,
 * and deleteUserDataFromPref later clears those same keys.
 */
package com.example.moviewitcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {

    /**
     * Every method here opens the file by this name, so changing it makes previously saved values
     * unreachable.
     */
    public static String PREF_NAME = "my_pref";
    public static String ADS_PROVIDER = "ads_provider";
    public static String logged_in = "logged_in";
    public static String user_name = "user_name";
    public static String pic_uri = "pic_uri";
    public static String user_doc_id = "user_doc_id";
    public static String one_signal_id = "one_signal_id";
    public static String show_ads = "show_ads";
    /**
     * Key under which the episode listing order is stored; its value is one of the two constants
     * below.
     */
    public static String LISTING_CHOICE_KEY = "episodes_listing_choice";
    public static String LISTING_CHOICE_DESCENDING = "episodes_listing_descending";
    public static String LISTING_CHOICE_ASCENDING = "episodes_listing_ascending";
    public static String save_watched_episodes = "save_watched_episodes";


    public static String getStringData(Context context, String KEY_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getString(KEY_DATA, null);
    }

    /**
     * Unlike getStringData, this returns LISTING_CHOICE_DESCENDING when the key was never saved,
     * so listings default to descending order.
     */
    public static String getListChoice(Context context, String KEY_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getString(KEY_DATA, LISTING_CHOICE_DESCENDING);
    }

    /**
     * Returns the stored user document id, or null when no user data has been saved.
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getString(user_doc_id, null);
    }


    /**
     * Returns false both for an absent key and for a stored false; use isContainKey to tell the
     * two apart.
     */
    public static boolean getBooleanData(Context context, String KEY_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(KEY_DATA, false);

    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following read in the same process already sees the value.
     */
    public static void saveStringData(Context context, String KEY_DATA, String VALUE_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(KEY_DATA, VALUE_DATA);
        editor.apply();
    }



    public static void saveBooleanData(Context context, String KEY_DATA, boolean VALUE_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(KEY_DATA, VALUE_DATA);
        editor.apply();

    }

    /**
     * Clears only the login-related keys; listing order, appearance and other settings survive a
     * sign-out.
     */
    public static void deleteUserDataFromPref(Context context) {
        removeBooleanData(context, logged_in);
        removeBooleanData(context, show_ads);
        removeStringData(context, user_name);
        removeStringData(context, user_doc_id);
        removeStringData(context, pic_uri);
        removeStringData(context, one_signal_id);

    }

    /**
     * Removal does not depend on the value's type, so this body is the same as removeStringData.
     */
    public static void removeBooleanData(Context context, String KEY_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.remove(KEY_DATA).apply();

    }

    public static void removeStringData(Context context, String KEY_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.remove(KEY_DATA).apply();

    }

    /**
     * The argument is a key inside PREF_NAME, not a preferences file name.
     */
    public static boolean isContainKey(Context context, String SHARED_PREF_NAME) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.contains(SHARED_PREF_NAME);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static int getIntData(Context context, String KEY_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getInt(KEY_DATA, 0);

    }

    public static void saveIntData(Context context, String KEY_DATA, int VALUE_DATA) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(KEY_DATA, VALUE_DATA);
        editor.apply();

    }

}
