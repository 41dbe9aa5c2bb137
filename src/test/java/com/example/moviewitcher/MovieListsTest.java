/*
 * Drives the home screen's list tabs, the genre and country category screens and the tag search
 * screen under Robolectric, against Movies and Settings documents written to Firestore before each
 * screen opens. Helpers build documents (movie, ranked, films), open a screen (home, page,
 * showSection, tagSearch) and read back what a list holds. They read it either by binding every
 * adapter position (rows, names) or by clicking a laid-out row and catching the started intent
 * (tap). idle() runs after each step that starts work, before anything is read. The paging tests
 * write enough documents for one full page and one short page.
 */
package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.MovieDetailsActivity;
import com.example.moviewitcher.activites.TagSearchActivity;
import com.example.moviewitcher.main_fragments.MoviesCountryCategoriesFragment;
import com.example.moviewitcher.main_fragments.MoviesListFragment;
import com.example.moviewitcher.main_fragments.MoviesTypeCategoriesFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home's list sections, the category lists and the tag search, with their paging. */
public class MovieListsTest extends AppTestBase {

    /**
     * Values stored in the type and genres fields; the same strings go in the type and genre
     * extras given to the tag search.
     */
    private static final String FILM = "فيلم", SERIES = "مسلسل", ACTION = "اكشن", DRAMA = "دراما";

    /** A Movies document named as its id; fav < 0 leaves out statictes. */
    private static void movie(String id, String type, long fav, List<String> genres, List<String> countries) {
        // Every document gets the same details map, so each cell shows the year 2020 unless a test
        // writes the document another way.
        java.util.Map<String, Object> doc = map("name", id, "type", type, "genres", genres,
                "countries", countries, "details", map("status", "مكتمل", "year", 2020L));
        // Without statictes.fav_count the document lacks the field the genre lists are ordered by,
        // and Firestore leaves a document out of a query ordered on a field it lacks; filmsByGenre
        // relies on this to drop f4.
        if (fav >= 0) doc.put("statictes", map("fav_count", fav));
        FirebaseFirestore.getInstance().document("Movies/" + id).set(doc);
    }

    /**
     * Writes imdb_rate.rank and imdb_rate.rate and no statictes, for the rankings tab; documents
     * made by movie() have no imdb_rate and so stay out of the rankings.
     */
    private static void ranked(String id, String type, long rank, double rate) {
        FirebaseFirestore.getInstance().document("Movies/" + id).set(map("name", id, "type", type,
                "genres", Arrays.asList(ACTION), "imdb_rate", map("rank", rank, "rate", rate)));
    }

    /**
     * Tab 0 is the one shown at start, so only a higher tab is selected. As the tests use them,
     * tabs 0 to 4 hold film genres, series genres, rankings, genre categories and country
     * categories.
     */
    private HomeActivity home(int tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        if (tab > 0) ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(tab).select();
        idle();
        return home;
    }

    /**
     * The fragment the current tab puts in the home frame under the tag home_section; showSection
     * replaces it under the same tag.
     */
    private static Fragment section(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("home_section");
    }

    /** The list page at position of the section's pager, brought to the front. */
    private static View page(HomeActivity home, int position) {
        Fragment host = section(home);
        ViewPager pager = host.getView().findViewById(R.id.movies_filter_view_pager);
        // Jumping without smooth scrolling and then idling lets the pager create the page's
        // fragment before its tag is looked up.
        pager.setCurrentItem(position, false);
        idle();
        // Page fragments are found by the android:switcher:<pager id>:<position> tag that a
        // FragmentPagerAdapter gives its pages.
        return host.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    private static RecyclerView grid(View root) {
        return root.findViewById(R.id.movies_list_recycler_view);
    }

    /** Every row the list holds, bound through its adapter, as the row's text. */
    private static List<String> rows(RecyclerView rv, int textId) {
        // Each position is bound into a freshly created holder rather than read from laid-out
        // children, so rows outside the visible window are counted too; the item count is read
        // again on each pass.
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static List<String> names(View root) {
        return rows(grid(root), R.id.movie_view_holder_name);
    }

    private static String message(View root) {
        return ((TextView) root.findViewById(R.id.loading_error_message)).getText().toString();
    }

    private static Intent tap(Activity activity, RecyclerView rv, int position) {
        // Scrolling first makes the list lay out a holder for the position, since
        // findViewHolderForAdapterPosition gives null for one that is not laid out; a tap that
        // starts nothing yields a null intent.
        rv.scrollToPosition(position);
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void scrollToEnd(View root) {
        RecyclerView rv = grid(root);
        // Bringing the last row into view is what makes the list ask for its next page in the
        // paging tests.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
    }

    @Test
    public void filmsByGenre_showsMatchingFilmsByFavCountRefreshesAndOpensDetails() throws Exception {
        // Only f1 and f2 are action films with a fav count: f3 is drama only, s1 a series and f4
        // has none. That leaves f2 (9) before f1 (5).
        movie("f1", FILM, 5, Arrays.asList(ACTION), Arrays.asList("EG"));
        movie("f2", FILM, 9, Arrays.asList(DRAMA, ACTION), Arrays.asList("US"));
        movie("f3", FILM, 100, Arrays.asList(DRAMA), Arrays.asList("US"));
        movie("s1", SERIES, 50, Arrays.asList(ACTION), Arrays.asList("US"));
        movie("f4", FILM, -1, Arrays.asList(ACTION), Arrays.asList("US"));
        HomeActivity home = home(0);
        View action = page(home, 0);
        assertEquals(Arrays.asList("f2", "f1"), names(action));

        // f5 (fav 7) is written after the list has loaded and shows only once the refresh reruns
        // the query, landing between 9 and 5.
        movie("f5", FILM, 7, Arrays.asList(ACTION), Arrays.asList("US"));
        // SwipeRefreshLayout keeps its OnRefreshListener in the private mListener field; calling
        // it runs the same reload as a pull gesture, which setRefreshing alone does not trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(action.findViewById(R.id.swipe_refresh_layout)))
                .onRefresh();
        idle();
        assertEquals(Arrays.asList("f2", "f5", "f1"), names(action));

        // After the refresh, position 1 is f5, and its document id travels as the movie_doc_id
        // extra.
        Intent details = tap(home, grid(action), 1);
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("f5", details.getStringExtra("movie_doc_id"));
    }

    @Test
    public void filmsByGenre_emptyAndFailedLoads_showMessagesAndRetryReloads() {
        // With the network off, each load here ends in the load-error message with its retry
        // button.
        FirebaseFirestore.getInstance().disableNetwork();
        // A list left before its failed retry comes back is closed quietly.
        ActivityController<TagSearchActivity> left = Robolectric.buildActivity(TagSearchActivity.class,
                new Intent(app, TagSearchActivity.class).putExtra("genre", ACTION)).setup();
        left.get().findViewById(R.id.loading_error_btn).performClick();
        left.pause().stop().destroy();
        idle();
        HomeActivity home = home(0);
        View action = page(home, 0);
        assertEquals(app.getString(R.string.error_in_loading), message(action));

        // With the network back and a matching film written, the retry button reloads the page,
        // hides the error layout and shows the grid again.
        FirebaseFirestore.getInstance().enableNetwork();
        movie("f1", FILM, 1, Arrays.asList(ACTION), Arrays.asList("EG"));
        action.findViewById(R.id.loading_error_btn).performClick();
        idle();
        assertEquals(Arrays.asList("f1"), names(action));
        assertEquals(View.VISIBLE, grid(action).getVisibility());
        assertEquals(View.GONE, action.findViewById(R.id.loading_error_layout).getVisibility());

        // Page 2 of the film genre tab matches none of the written documents, so it shows the
        // no-data text, not the load-error text.
        assertEquals("لا يوجد بيانات!", message(page(home, 2)));
    }

    @Test
    public void seriesByGenre_showsOnlySeriesOfTheGenre() {
        // Only s1 and s2 are action series; f1 is a film and s3 drama only, so the series tab
        // lists s2 (3) then s1 (1).
        movie("f1", FILM, 9, Arrays.asList(ACTION), Arrays.asList("EG"));
        movie("s1", SERIES, 1, Arrays.asList(ACTION), Arrays.asList("EG"));
        movie("s2", SERIES, 3, Arrays.asList(ACTION, DRAMA), Arrays.asList("EG"));
        movie("s3", SERIES, 8, Arrays.asList(DRAMA), Arrays.asList("EG"));
        HomeActivity home = home(1);
        assertEquals(Arrays.asList("s2", "s1"), names(page(home, 0)));
    }

    @Test
    public void rankings_mostPopularByRankAndHighestRatedFilmsAndSeriesByRate() {
        // Page 0 orders every ranked document by rank ascending, whatever its type. Page 1 keeps
        // films by rate descending (c 9.1, e 8.0, a 7.0) and page 2 keeps series (b 8.5, d 6.2).
        // The unranked film has no imdb_rate and appears on none.
        ranked("a", FILM, 3, 7.0);
        ranked("b", SERIES, 1, 8.5);
        ranked("c", FILM, 2, 9.1);
        ranked("d", SERIES, 4, 6.2);
        ranked("e", FILM, 5, 8.0);
        movie("unranked", FILM, 1, Arrays.asList(ACTION), Arrays.asList("EG"));
        HomeActivity home = home(2);
        assertEquals(Arrays.asList("b", "c", "a", "d", "e"), names(page(home, 0)));
        assertEquals(Arrays.asList("c", "e", "a"), names(page(home, 1)));
        assertEquals(Arrays.asList("b", "d"), names(page(home, 2)));
    }

    /** The home's section replaced by this fragment, e.g. one made through newInstance. */
    private static RecyclerView showSection(HomeActivity home, Fragment fragment, int listId) {
        // commitNow applies the replacement at once, so the fragment's view exists when the list
        // is looked up.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_frame_layout, fragment, "home_section").commitNow();
        idle();
        return fragment.getView().findViewById(listId);
    }

    @Test
    public void genreCategories_listedFromSettingsAndOpenTagSearchWithTypeAndGenre() {
        // Both category tabs take their names from this one document: movies_categories for
        // genres, country_categories for countries.
        put("Settings/categories", "movies_categories", Arrays.asList(ACTION, DRAMA),
                "country_categories", Arrays.asList("مصر"));
        HomeActivity home = home(3);
        RecyclerView list = section(home).getView().findViewById(R.id.all_seasons_recyclerview);
        assertEquals(Arrays.asList(ACTION, DRAMA), rows(list, R.id.movies_category_name));

        // From the genre tab a tap opens the tag search with the film type and the tapped genre,
        // which also serves as the toolbar's tag name.
        Intent search = tap(home, list, 1);
        assertEquals(TagSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(FILM, search.getStringExtra("type"));
        assertEquals(DRAMA, search.getStringExtra("genre"));
        assertEquals(DRAMA, search.getStringExtra("tag_name"));

        // Made through newInstance, with no type given, a tap opens the genre without a type.
        search = tap(home, showSection(home, MoviesTypeCategoriesFragment.newInstance(), R.id.all_seasons_recyclerview), 0);
        assertEquals(ACTION, search.getStringExtra("genre"));
        assertNull(search.getStringExtra("type"));
    }

    @Test
    public void countryCategories_mapNamesToCodesAndOpenTagSearchWithTypeAndCode() {
        put("Settings/categories", "movies_categories", Arrays.asList(ACTION),
                "country_categories", Arrays.asList("مصر", "اليابان"));
        HomeActivity home = home(4);
        RecyclerView list = section(home).getView().findViewById(R.id.all_countries_recyclerview);
        assertEquals(Arrays.asList("مصر", "اليابان"), rows(list, R.id.movies_category_name));

        // The second name maps to the code JP and the first to EG; tag_name keeps the name as
        // shown.
        Intent search = tap(home, list, 1);
        assertEquals(TagSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(FILM, search.getStringExtra("type"));
        assertEquals("JP", search.getStringExtra("country_code"));
        assertEquals("اليابان", search.getStringExtra("tag_name"));
        assertEquals("EG", tap(home, list, 0).getStringExtra("country_code"));

        // Its view made again (detached and attached) lists each country once.
        Fragment countries = section(home);
        // Detaching destroys the fragment's view and attaching builds a new one on the same
        // fragment instance, so names added again without clearing would appear twice.
        home.getSupportFragmentManager().beginTransaction().detach(countries).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(countries).commitNow();
        idle();
        list = countries.getView().findViewById(R.id.all_countries_recyclerview);
        assertEquals(Arrays.asList("مصر", "اليابان"), rows(list, R.id.movies_category_name));

        // Made through newInstance, the country fragment passes no type but still maps the tapped
        // name to its code.
        search = tap(home, showSection(home, MoviesCountryCategoriesFragment.newInstance(), R.id.all_countries_recyclerview), 1);
        assertEquals("JP", search.getStringExtra("country_code"));
        assertNull(search.getStringExtra("type"));
    }

    private View tagSearch(String... extras) {
        Intent intent = new Intent(app, TagSearchActivity.class).putExtra("tag_name", "وسم");
        // Extras are key/value pairs taken two at a time, so an odd count throws
        // ArrayIndexOutOfBoundsException; tag_name is always set and appears after the toolbar's
        // fixed prefix.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        TagSearchActivity activity = Robolectric.buildActivity(TagSearchActivity.class, intent).setup().get();
        idle();
        assertEquals("التصنيف : وسم",
                ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.material_toolbar)).getTitle().toString());
        // The tag search screen holds its list in a fragment tagged tag.
        return activity.getSupportFragmentManager().findFragmentByTag("tag").getView();
    }

    @Test
    public void tagSearch_eachExtraSetListsTheMatchingFilmsByFavCount() {
        // Country EG matches a, b and c whatever their type, giving b (30), c (20), a (10). Genre
        // ACTION gives d, b, a, and adding type FILM drops the series b. Series with country_code
        // US leaves b, so country and country_code both filter by country.
        movie("a", FILM, 10, Arrays.asList(ACTION), Arrays.asList("EG"));
        movie("b", SERIES, 30, Arrays.asList(ACTION), Arrays.asList("EG", "US"));
        movie("c", FILM, 20, Arrays.asList(DRAMA), Arrays.asList("EG"));
        movie("d", FILM, 40, Arrays.asList(ACTION), Arrays.asList("US"));
        assertEquals(Arrays.asList("b", "c", "a"), names(tagSearch("country", "EG")));
        assertEquals(Arrays.asList("d", "b", "a"), names(tagSearch("genre", ACTION)));
        assertEquals(Arrays.asList("d", "a"), names(tagSearch("type", FILM, "genre", ACTION)));
        assertEquals(Arrays.asList("b"), names(tagSearch("type", SERIES, "country_code", "US")));

        // Recreated (say by a rotation), the screen holds one list with the same rows.
        ActivityController<TagSearchActivity> controller = Robolectric.buildActivity(TagSearchActivity.class,
                new Intent(app, TagSearchActivity.class).putExtra("type", FILM).putExtra("genre", ACTION)).setup();
        // recreate() rebuilds the activity with its saved fragments; the screen has to reuse the
        // restored list, not add a second one.
        controller.recreate();
        idle();
        List<Fragment> lists = new ArrayList<>();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            if (f instanceof MoviesListFragment) lists.add(f);
        assertEquals(1, lists.size());
        assertEquals(Arrays.asList("d", "a"), names(lists.get(0).getView()));
    }

    @Test
    public void movieCell_reboundToAMovieWithoutPosterOrDetails_keepsNoPosterOrYearOfTheLastOne() {
        // a (fav 2) sorts before b (fav 1), so position 0 is a, with year and poster, and position
        // 1 is b, written with neither details nor poster.
        movie("a", FILM, 2, Arrays.asList(ACTION), Arrays.asList("EG"));
        FirebaseFirestore.getInstance().document("Movies/a").update("poster", map("medium", "p.png"));
        put("Movies/b", "name", "b", "type", FILM, "genres", Arrays.asList(ACTION), "statictes", map("fav_count", 1L));
        RecyclerView rv = grid(tagSearch("genre", ACTION));
        RecyclerView.Adapter adapter = rv.getAdapter();
        // One holder bound twice, as recycling would do, shows whether a bind clears fields the
        // new movie lacks.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, 0);
        TextView year = holder.itemView.findViewById(R.id.movie_view_holder_year);
        ImageView poster = holder.itemView.findViewById(R.id.movie_view_holder_image);
        assertEquals("2020", year.getText().toString());
        poster.setImageResource(R.drawable.cancle_icon); // as a's poster, once loaded

        // Binding b has to blank the year and drop the drawable, not keep a's.
        adapter.bindViewHolder(holder, 1);
        assertEquals("", year.getText().toString());
        assertNull(poster.getDrawable());
    }

    /** n films of the action genre named p00.., with fav counts falling from top. */
    private static List<String> films(String prefix, int n, long top) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Ids are the prefix plus a two-digit index, and fav drops by one each step, so
            // fav-descending order equals creation order: films("p", 3, 1000) gives p00 (1000),
            // p01 (999), p02 (998).
            String id = prefix + String.format("%02d", i);
            movie(id, FILM, top - i, Arrays.asList(ACTION), Arrays.asList("EG"));
            ids.add(id);
        }
        return ids;
    }

    /** The list shows the first page, then the rest on scrolling, then no more once a page came short. */
    private static void assertPagesUntilShortPage(View list, List<String> expected, int pageSize) {
        assertEquals(expected.subList(0, pageSize), names(list));

        // Scrolling to the end loads the rest. With 47 films and pages of 24, the second page
        // brings 23, fewer than a page, which marks the end.
        scrollToEnd(list);
        assertEquals(expected, names(list));

        // Five more action films (fav 100 down to 96) now match, yet two more scrolls to the end
        // add nothing, since a short page already ended the paging.
        films("q", 5, 100);
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(expected, names(list));
    }

    @Test
    public void paging_genreTab_pagesOf24UntilAShortPage() {
        // 47 = 24 + 23: one full page, then one short page.
        List<String> expected = films("p", 47, 1000);
        assertPagesUntilShortPage(page(home(0), 0), expected, 24);
    }

    /** How many rows the adapter was told it holds: set on a full change, raised by each insert. */
    static int[] toldRows(RecyclerView.Adapter<?> adapter) {
        // A one-element array lets the anonymous observer update a count the caller keeps reading.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // onChanged resets the count to the adapter's real size while inserts add what they
            // announce, so the count drifts from getItemCount when an insert announces rows the
            // adapter did not keep.
            @Override public void onChanged() { told[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
        });
        return told;
    }

    @Test
    public void paging_aDocumentThatFailsToMapIsLeftOutOfTheRowsAndOfTheInsertedCount() {
        List<String> expected = films("p", 30, 1000);
        // A numeric name makes p25 fail to map. Pages of 21 give p00 to p20, then p21 to p29
        // without p25, leaving 29 rows and 29 announced.
        FirebaseFirestore.getInstance().document("Movies/p25").update("name", 25L);
        View list = tagSearch("genre", ACTION);
        int[] told = toldRows(grid(list).getAdapter());
        scrollToEnd(list);
        expected.remove("p25");
        assertEquals(expected, names(list));
        assertEquals(expected.size(), told[0]);
    }

    @Test
    public void paging_categoryQuery_pagesOf21UntilAShortPage() {
        // 41 = 21 + 20: the tag search pages by 21, three rows fewer than the genre tab.
        List<String> expected = films("p", 41, 1000);
        assertPagesUntilShortPage(tagSearch("genre", ACTION), expected, 21);
    }
}
