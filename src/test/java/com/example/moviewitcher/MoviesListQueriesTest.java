/*
 * Seeds 60 Movies documents whose type, genre, country, fav count and ranking follow fixed
 * arithmetic on their index. It then pages through each category query the list screens use and
 * compares the ids with the same rules applied in plain Java. allPages copies what the screen
 * does: it asks for the first page, then for the page after the last document seen, and stops at
 * the first page of fewer than 21 documents.
 */
package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;

import com.example.moviewitcher.utils.MovieFilters;
import com.example.moviewitcher.utils.MoviesListQueries;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The categories the screens use (tag search, rankings): each first page and its continuation
 * after startAfter together list every matching film once, in the category's order.
 */
public class MoviesListQueriesTest extends AppTestBase {

    private static final String FILM = "فيلم";

    private static boolean film(int i) { return i % 2 == 0; }
    private static boolean action(int i) { return i % 5 != 4; }
    private static boolean egypt(int i) { return i % 7 != 6; }
    private static boolean ranked(int i) { return i % 10 != 9; }
    /**
     * 37, 13 and 7 share no factor with 61 or 60, so for indices 0 to 59 fav, rank and rate each
     * take distinct values and every expected order is unique; for index 2 they are 13, 27 and
     * 1.4.
     */
    private static long fav(int i) { return (i * 37L) % 61; }
    private static long rank(int i) { return (i * 13L) % 61 + 1; }
    private static double rate(int i) { return ((i * 7) % 60) / 10.0; }

    /** All pages of the category, fetched as the list screen does: first page, then after its last. */
    private List<String> allPages(String category, MovieFilters filters) {
        List<String> ids = new ArrayList<>();
        DocumentSnapshot last = null;
        // The ten-page cap turns a query that never returns a short page into a failure instead of
        // an endless loop.
        for (int pages = 0; pages < 10; pages++) {
            // The first argument says whether this is a continuation; last is the previous page's
            // final document and is null only before the first page.
            Query query = MoviesListQueries.getMainQuery(last != null, category, last, app, filters);
            Task<QuerySnapshot> task = query.get();
            idle();
            List<DocumentSnapshot> docs = task.getResult().getDocuments();
            for (DocumentSnapshot doc : docs) ids.add(doc.getId());
            if (docs.size() < 21) return ids;
            last = docs.get(docs.size() - 1);
        }
        throw new AssertionError("no short page for " + category);
    }

    /**
     * Sorts ascending by key, so callers negate fav and rate for descending order and pass rank as
     * it is.
     */
    private static List<String> expected(Predicate<Integer> keep, ToDoubleFunction<Integer> key) {
        return IntStream.range(0, 60).boxed().filter(keep)
                .sorted(Comparator.comparingDouble(key)).map(i -> String.format("m%02d", i))
                .collect(Collectors.toList());
    }

    private static MovieFilters filters(String type, String genre, String country) {
        MovieFilters f = new MovieFilters();
        f.type = type;
        f.genre = genre;
        f.country = country;
        return f;
    }

    @Test
    public void mainQuery_usedCategories_filterOrderAndContinueAfterTheLastDocument() {
        for (int i = 0; i < 60; i++) {
            Map<String, Object> doc = map("name", "n" + i, "type", film(i) ? FILM : "مسلسل",
                    "genres", Arrays.asList(action(i) ? "اكشن" : "دراما"),
                    "countries", Arrays.asList(egypt(i) ? "EG" : "US"),
                    "statictes", map("fav_count", fav(i)));
            // Every index ending in 9 gets no imdb_rate and so has to stay out of both ranking
            // queries.
            if (ranked(i)) doc.put("imdb_rate", map("rank", rank(i), "rate", rate(i)));
            FirebaseFirestore.getInstance().document(String.format("Movies/m%02d", i)).set(doc);
        }
        idle();

        // The 48 action documents span three pages: 21, 21 and 6.
        assertEquals(expected(i -> action(i), i -> -fav(i)),
                allPages(MoviesListQueries.ALL_GENRE, filters(null, "اكشن", null)));
        assertEquals(expected(i -> egypt(i), i -> -fav(i)),
                allPages(MoviesListQueries.ALL_COUNTRY, filters(null, null, "EG")));
        assertEquals(expected(i -> film(i) && action(i), i -> -fav(i)),
                allPages(MoviesListQueries.ALL_TYPE_GENRE, filters(FILM, "اكشن", null)));
        assertEquals(expected(i -> film(i) && egypt(i), i -> -fav(i)),
                allPages(MoviesListQueries.ALL_TYPE_COUNTRY, filters(FILM, null, "EG")));
        assertEquals(expected(i -> ranked(i), i -> rank(i)),
                allPages(MoviesListQueries.ALL_MOST_POPULAR, filters(null, null, null)));
        assertEquals(expected(i -> film(i) && ranked(i), i -> -rate(i)),
                allPages(MoviesListQueries.ALL_HIGHEST_RATED, filters(FILM, null, null)));
    }
}
