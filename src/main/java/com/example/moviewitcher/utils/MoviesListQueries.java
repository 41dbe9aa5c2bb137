/*
 * Turns a category key into a Firestore query over the Movies collection, so that list screens can
 * load movies 21 at a time. The string fields name the categories. getMainQuery switches on the
 * key and takes filter values from a MovieFilters object, or, for the season keys, from shared
 * preferences through the Context. With moreItems false it returns the first page. With moreItems
 * true it returns the same filters and sort order resumed after a given document, so callers load
 * page one first and then pass the last document of each loaded page. The only shared state is the
 * static ALL_QUERY, which both branches use for the all key.
 */
package com.example.moviewitcher.utils;

import android.content.Context;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, and nothing in it changes state after class loading. Callers pick a key
 * from the fields below, hand it to getMainQuery, and run the returned query themselves.
 */
public class MoviesListQueries {

    //افلام

    public static String ALL = "all";
    /**
     * Built once, when the class is first loaded, so Firebase must already be initialised by the
     * time any code touches this class. It has no orderBy, so results come back in Firestore's
     * default document-ID order, and the paging cursor for the all key follows that same order.
     */
    public static Query ALL_QUERY = FirebaseFirestore.getInstance()
            .collection("Movies")
            .limit(21);
    /**
     * The keys from here down to UPCOMING are plain public static fields, not constants, so they
     * cannot serve as case labels. getMainQuery matches their values written out as string
     * literals instead, and reassigning one of these fields at runtime would not change which case
     * a key reaches.
     */
    public static String ALL_MOST_VIEWED = "all_most_viewed";
    public static String ALL_STATUS = "all_status";
    public static String ALL_TYPE = "all_type";
    public static String ALL_COUNTRY = "all_country";
    public static String ALL_MOST_POPULAR = "all_most_popular";
    public static String ALL_HIGHEST_RATED = "all_highest_rated";
    public static String ALL_AGE = "all_age";
    public static String ALL_GENRE = "all_genre";
    public static String ALL_STATUS_TYPE = "all_status_type";
    public static String ALL_Studio = "all_studio";
    /**
     * This key and the USER_ keys below have no case in getMainQuery, so passing any of them
     * returns null.
     */
    public static String LAST_WATCHED = "user_last_watched";
    public static String USER_FAV = "user_fav";
    public static String USER_ANIME_COMPLETED = "user_movies_completed";
    public static String USER_ANIME_WATCHING = "user_movies_watching";
    public static String USER_ANIME_PIN = "user_movies_pin";
    public static String USER_ANIME_ON_HOLD = "user_movies_on_Hold";
    public static String USER_ANIME_NO_WATCHING = "user_movies_no_watching";
    /**
     * The ranking keys sort by details.mal_rank in ascending order, so the lowest rank number
     * comes first. The CONTINUING, SERIES and MOVIES variants each add one fixed equality filter,
     * on status or on type.
     */
    public static String ALL_RANKING_MAL = "all_ranking_mal";
    public static String CONTINUING_RANKING_MAL = "continuing_ranking_mal";
    public static String SERIES_RANKING_MAL = "series_ranking_mal";
    public static String MOVIES_RANKING_MAL = "movies_ranking_mal";
    /**
     * Selects documents whose details.status equals one fixed literal and orders them by views,
     * most viewed first.
     */
    public static String UPCOMING = "upcoming";

    /**
     * These keys are static final compile-time constants, which is what lets getMainQuery use
     * their names directly as case labels. Each value lists the filters it combines, in the fixed
     * order status, type, age and genre.
     */
    public static final String ALL_STATE_AGE = "all_status_age";
    public static final String ALL_TYPE_AGE = "all_type_age";
    public static final String ALL_AGE_GENRE = "all_age_genre";
    public static final String ALL_STATE_TYPE_AGE = "all_status_type_age";
    public static final String ALL_TYPE_GENRE = "all_type_genre";
    public static final String ALL_TYPE_COUNTRY = "all_type_country";
    public static final String ALL_STATE_GENRE = "all_status_genre";
    public static final String ALL_STATE_TYPE_GENRE = "all_status_type_genre";
    public static final String ALL_TYPE_AGE_GENRE = "all_type_age_genre";
    public static final String ALL_STATE_AGE_GENRE = "all_status_age_genre";
    /**
     * The widest combination: three equality filters plus an array-contains on tags, all read from
     * the same MovieFilters instance.
     */
    public static final String ALL_STATE_TYPE_AGE_GENRE = "all_status_type_age_genre";


    // Builds the list query for the given category; with moreItems the next page after documentSnapshot is returned.
    public static Query getMainQuery(boolean moreItems, String category, DocumentSnapshot documentSnapshot, Context context, MovieFilters movieFilters) {
        // Stays null when the key matches no case in the branch that runs, and that null is what
        // the method returns. A caller that uses the result without checking it gets a
        // NullPointerException.
        Query mainQuery = null;

        // Both branches list the same categories with matching filters and sort order, and differ
        // only in whether startAfter is appended. A change to one case must be mirrored in the
        // other. Otherwise a cursor taken from a first-page document is applied to a differently
        // filtered or ordered query, and pages can skip or repeat entries.
        if (moreItems) {
            // A null category throws NullPointerException here, because a String switch calls
            // hashCode on the value.
            switch (category) {

                case "all":

                    // startAfter builds a new query from the shared one and leaves ALL_QUERY
                    // itself unchanged. For example, if page one ended at its 21st document, this
                    // returns the next 21 documents in document-ID order.
                    mainQuery = ALL_QUERY.startAfter(documentSnapshot);

                    break;

                // whereIn takes the two-element status list, so documents with either status value
                // are included. Pairing it with orderBy on views means Firestore needs a composite
                // index on these fields, or the query fails when run.
                case "all_most_viewed":
                    List<String> status = new ArrayList<>();
                    status.add("مكتمل");
                    status.add("مستمر");
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereIn("details.status", status)
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;
                // details.studio is matched with array-contains, so it must be an array field, and
                // a document matches when any element equals movieFilters.studio. Every case that
                // reads a MovieFilters field throws NullPointerException if movieFilters is null.
                case "all_studio":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereArrayContains("details.studio", movieFilters.studio)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Sorts by statictes.fav_count in descending order, so the most favourited
                // matching documents come first. This case checks the genre against the genres
                // array, while most combined genre keys below check it against tags.
                case "all_genre":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereArrayContains("genres", movieFilters.genre)
                            .limit(21)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .startAfter(documentSnapshot);

                    break;
                // all_season has no field constant in this class and is reached only by its
                // literal. It filters on movieFilters.season and adds no orderBy, so pages follow
                // document-ID order.
                case "all_season":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", movieFilters.season)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;
                // Ignores movieFilters and filters on one fixed status literal. The status
                // combinations below use movieFilters.status instead.
                case "all_status":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", "مكتمل")
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;
                // Orders by name in ascending order within the chosen type, so pages run through
                // the names in string order. The cursor resumes after the name of the last
                // document on the previous page.
                case "all_type":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .orderBy("name", Query.Direction.ASCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;
                // countries is treated as an array, matched with array-contains and sorted by
                // fav_count in descending order, the same shape as the genre case.
                case "all_country":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereArrayContains("countries", movieFilters.country)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;
                // Single equality filter on details.age with no explicit order, so the next page
                // continues after the snapshot's document ID.
                case "all_age":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;

                // Ascending rank puts rank 1 first. If page one holds ranks 1 to 21, the next page
                // starts after the document with rank 21. Documents that lack imdb_rate.rank are
                // left out, because Firestore's orderBy excludes them.
                case "all_most_popular":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .orderBy("imdb_rate.rank", Query.Direction.ASCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;
                // This key also requires movieFilters.type. It then sorts by imdb_rate.rate,
                // highest first, so the cursor resumes below the last rate shown.
                case "all_highest_rated":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .orderBy("imdb_rate.rate", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;
                // Two equality filters, both taken from movieFilters, and no orderBy.
                case "all_status_type":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Case labels from here on use the final constants. Each added equality filter
                // narrows the result by one more field.
                case ALL_STATE_AGE:

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // In this combined key the genre is checked against the tags array, not genres, so
                // a document appears only if its tags contain movieFilters.genre.
                case ALL_STATE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Equality on type, array-contains on genres and a descending fav_count sort
                // together need a composite index in Firestore.
                case ALL_TYPE_GENRE:

                    String type = movieFilters.type;

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("type", type)
                            .whereArrayContains("genres", movieFilters.genre)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                case ALL_TYPE_COUNTRY:

                    // Named type2 because locals declared in any case share the scope of the whole
                    // switch block, so a second local named type would not compile.
                    String type2 = movieFilters.type;

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("type", type2)
                            .whereArrayContains("countries", movieFilters.country)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;
                // Equality on details.age plus array-contains on tags. Firestore allows only one
                // array-contains per query, so genre is the only array test here.
                case ALL_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                case ALL_TYPE_AGE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Three equality filters on three different fields with no orderBy. Each one must
                // match exactly for a document to appear.
                case ALL_STATE_TYPE_AGE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Combines the status and age equalities with the genre check on tags.
                case ALL_STATE_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Status and type equalities plus the tags check on genre.
                case ALL_STATE_TYPE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Type and age equalities plus the tags check on genre.
                case ALL_TYPE_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // All four filters together; a document must match every one of them to appear on
                // any page.
                case ALL_STATE_TYPE_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Orders the whole collection by details.mal_rank in ascending order. Documents
                // without that field do not appear in the result.
                case "all_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // A fixed status equality paired with orderBy on a different field. In Firestore
                // that combination relies on a composite index.
                case "continuing_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", "مستمر")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Same ranking sort, limited to documents whose type equals a fixed literal.
                case "series_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", "مسلسل")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // Same ranking sort, limited to a different fixed type literal.
                case "movies_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", "فيلم")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;

                // all_ranking_witcher has no field constant. It sorts by average_rate, highest
                // first.
                case "all_ranking_witcher":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .orderBy("average_rate", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);

                    break;
                // Filters on a fixed status literal and sorts by views in descending order,
                // matching the UPCOMING key.
                case "upcoming":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", "لم يتم بثه بعد")
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;
                // The season value comes from shared preferences, read under a key equal to the
                // category name, not from movieFilters. The Context is used only by these three
                // season cases. The value is read again on each page load, so if it changes
                // between loads, the cursor is applied to a different filter.
                case "season_past":
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", SharedPrefHelper.getStringData(context, "season_past"))
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;
                // Same shape as season_past, with the stored season_current value as the filter.
                case "season_current":
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", SharedPrefHelper.getStringData(context, "season_current"))
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);


                    break;
                // Same shape again, using the stored season_next value.
                case "season_next":
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", SharedPrefHelper.getStringData(context, "season_next"))
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21)
                            .startAfter(documentSnapshot);
                    break;

                // An unknown key leaves mainQuery null; documentSnapshot is never read.
                default:
                    break;
            }
        } else {
            // First-page branch: the same categories without a cursor, so documentSnapshot is
            // ignored here and may be null.
            switch (category) {

                case "all":

                    // Hands back the shared instance, so page one of the all key and the base of
                    // its later pages are the same query object.
                    mainQuery = ALL_QUERY;

                    break;

                // Same two-value whereIn as the paging branch; the list is built fresh on each
                // call and is local to this query.
                case "all_most_viewed":
                    List<String> status = new ArrayList<>();
                    status.add("مكتمل");
                    status.add("مستمر");
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereIn("details.status", status)
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21);

                    break;
                // First page of studio matches in document-ID order; later pages append startAfter
                // to this same chain.
                case "all_studio":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereArrayContains("details.studio", movieFilters.studio)
                            .limit(21);

                    break;

                case "all_genre":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereArrayContains("genres", movieFilters.genre)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .limit(21);


                    break;
                // First page for the season held in movieFilters, up to 21 documents.
                case "all_season":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", movieFilters.season)
                            .limit(21);

                    break;
                case "all_status":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", "مكتمل")
                            .limit(21);
                    break;
                // Up to 21 documents of the given type, alphabetical by name. The 21st document is
                // the cursor for the next call.
                case "all_type":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .orderBy("name", Query.Direction.ASCENDING)
                            .limit(21);
                    break;
                case "all_country":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereArrayContains("countries", movieFilters.country)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .limit(21);
                    break;
                case "all_age":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21);
                    break;

                // Up to 21 of the lowest imdb_rate.rank values, with rank 1 first.
                case "all_most_popular":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .orderBy("imdb_rate.rank", Query.Direction.ASCENDING)
                            .limit(21);
                    break;
                // Needs movieFilters.type here as well, then sorts by rate, highest first.
                case "all_highest_rated":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .orderBy("imdb_rate.rate", Query.Direction.DESCENDING)
                            .limit(21);
                    break;
                case "all_status_type":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .limit(21);

                    break;

                // First page of the status and age combination; no sort, so document-ID order.
                case ALL_STATE_AGE:

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21);

                    break;

                case ALL_STATE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21);

                    break;

                // A local named type is allowed again because this switch is a separate block from
                // the paging one.
                case ALL_TYPE_GENRE:

                    String type = movieFilters.type;

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("type", type)
                            .whereArrayContains("genres", movieFilters.genre)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .limit(21);

                    break;

                // Mirrors the paging ALL_TYPE_COUNTRY case filter for filter, so the cursor it
                // produces lines up with that query.
                case ALL_TYPE_COUNTRY:

                    String type2 = movieFilters.type;

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("type", type2)
                            .whereArrayContains("countries", movieFilters.country)
                            .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                            .limit(21);

                    break;
                case ALL_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21);

                    break;

                case ALL_TYPE_AGE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21);

                    break;

                // Three equality filters with no sort, matching the paging version of this key.
                case ALL_STATE_TYPE_AGE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .limit(21);

                    break;

                case ALL_STATE_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21);

                    break;

                case ALL_STATE_TYPE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21);

                    break;

                case ALL_TYPE_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21);

                    break;

                // All four filters with no sort; the first of up to 21 results in document-ID
                // order.
                case ALL_STATE_TYPE_AGE_GENRE:

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", movieFilters.status)
                            .whereEqualTo("type", movieFilters.type)
                            .whereEqualTo("details.age", movieFilters.age)
                            .whereArrayContains("tags", movieFilters.genre)
                            .limit(21);

                    break;

                // Lowest MAL rank first; the last of these 21 documents becomes the next page's
                // cursor.
                case "all_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21);

                    break;

                case "continuing_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("details.status", "مستمر")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21);

                    break;

                case "series_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", "مسلسل")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21);

                    break;

                case "movies_ranking_mal":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", "فيلم")
                            .orderBy("details.mal_rank", Query.Direction.ASCENDING)
                            .limit(21);

                    break;

                // Highest average_rate first, up to 21 documents.
                case "all_ranking_witcher":

                    mainQuery = FirebaseFirestore.getInstance().collection("Movies")
                            .orderBy("average_rate", Query.Direction.DESCENDING)
                            .limit(21);

                    break;
                case "upcoming":

                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.status", "لم يتم بثه بعد")
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21);
                    break;
                // Reads the stored season_past value again, so this page and the later pages
                // filter on whatever value is stored at the time of each call.
                case "season_past":
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", SharedPrefHelper.getStringData(context, "season_past"))
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21);
                    break;
                case "season_current":
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", SharedPrefHelper.getStringData(context, "season_current"))
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21);


                    break;
                case "season_next":
                    mainQuery = FirebaseFirestore.getInstance()
                            .collection("Movies")
                            .whereEqualTo("details.season", SharedPrefHelper.getStringData(context, "season_next"))
                            .orderBy("views", Query.Direction.DESCENDING)
                            .limit(21);
                    break;

                // An unknown key on the first page also leaves mainQuery null.
                default:
                    break;
            }
        }

        // Returns the query without running it. The caller runs it and passes the last document it
        // gets back as documentSnapshot, with moreItems true, to fetch the next page.
        return mainQuery;
    }


}
