package com.example.moviewitcher.utils;

/**
 * Paths of the per-user collections. userId is the stored user document id
 * (SharedPrefHelper.user_doc_id).
 */
public class FireStoreHelper {

    // Same path MovieDetailsActivity writes favourites to.
    public static String getUserFavColRef(String userId) {
        return "users/" + userId + "/favList";
    }

    // Same path MovieDetailsActivity writes list entries (type + date) to.
    public static String getUserListColRef(String userId) {
        return "users/" + userId + "/list";
    }

    public static String getUserLastWatchedColRef(String userId) {
        return "users/" + userId + "/lastWatched";
    }
}
