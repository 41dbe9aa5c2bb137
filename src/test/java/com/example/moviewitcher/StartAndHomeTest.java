/*
 * Robolectric tests of the splash screen and the home screen driven by Firestore data. Each splash
 * test writes Settings/settings with put and lets it settle. It then runs the splash through
 * runSplash, which requires a HomeActivity start and a finishing splash, and reads back the shared
 * preferences and the "vpn" extra. Home tests build HomeActivity through home, then select tabs or
 * click toolbar items. next and getNextStartedActivity report the started screen. Any data and
 * sign-in state must be set before the activity is built, because the screen reads them while it
 * is set up.
 */
package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.example.moviewitcher.activites.EditUserInfoActivity;
import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.ListMoviesActivity;
import com.example.moviewitcher.activites.OurAppsActivity;
import com.example.moviewitcher.activites.SearchActivity;
import com.example.moviewitcher.activites.SettingsActivity;
import com.example.moviewitcher.activites.SplashActivity;
import com.example.moviewitcher.activites.sign_in.SocialSignInActivity;
import com.example.moviewitcher.main_fragments.ImdbStatisticesViewPagerFragment;
import com.example.moviewitcher.main_fragments.MoviesCountryCategoriesFragment;
import com.example.moviewitcher.main_fragments.MoviesFilterViewPagerFragment;
import com.example.moviewitcher.main_fragments.MoviesTypeCategoriesFragment;
import com.example.moviewitcher.main_fragments.RecentListFragment;
import com.example.moviewitcher.main_fragments.SeriesFilterViewPagerFragment;
import com.example.moviewitcher.main_fragments.UserListViewPagerFragment;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The splash (remote settings into prefs, → home) and the home screen (its sections and toolbar routes). */
public class StartAndHomeTest extends AppTestBase {

    /**
     * Returns the started intent so callers can check its "vpn" extra; if nothing was started next
     * is null and the call fails with a NullPointerException rather than an assertion.
     */
    private Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash's asynchronous settings read finish before the started activity is
        // checked.
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and using SharedPrefHelper.PREF_NAME opens the same file the app
        // writes to.
        return app.getSharedPreferences(SharedPrefHelper.PREF_NAME, 0);
    }

    @Test
    public void appStart_settingsRead_storesSettingsAndOpensHome() {
        // The nested search_settings map is stored under prefixed keys, so api_key becomes
        // algolia_api_key and app_id becomes algolia_app_id.
        put("Settings/settings",
                "search_settings", map("api_key", "key1", "app_id", "app1", "browse_api_key", "b1",
                        "is_search_active", true),
                "comments_active", true, "comments_limit", 7L, "movie_details_ad", true, "servers_ad", true,
                "ads_provider", "unity", "load_servers_type", "summary");
        // Runs pending work so the document exists before the splash reads it.
        idle();

        Intent next = runSplash();

        assertFalse(next.getBooleanExtra("vpn", false));
        SharedPreferences p = prefs();
        assertEquals("key1", p.getString("algolia_api_key", null));
        assertEquals("app1", p.getString("algolia_app_id", null));
        assertTrue(p.getBoolean("is_search_active", false));
        assertTrue(p.getBoolean("comments_active", false));
        // The value is written as the Long 7L in Firestore but read back from the preferences as
        // the int 7.
        assertEquals(7, p.getInt("comments_limit", 0));
        assertTrue(p.getBoolean("movie_details_ad", false));
        assertTrue(p.getBoolean("servers_ad", false));
        assertEquals("unity", p.getString(SharedPrefHelper.ADS_PROVIDER, null));
        assertEquals("summary", p.getString("load_servers_type", null));
        // default_player is not in the settings document, so the splash fills in this value when
        // the preference is absent.
        assertEquals("السؤال كل مرة", p.getString("default_player", null));
    }

    @Test
    public void appStart_settingsWithoutSearchMapOrFields_clearsStaleValuesWarnsAndKeepsPlayer() {
        // Earlier values are stored first to show what the splash does to them, and commit writes
        // synchronously so they are in place before it runs.
        prefs().edit().putBoolean("comments_active", true).putBoolean("servers_ad", true)
                .putString("ads_provider", "old").putString("load_servers_type", "summary")
                .putString("default_player", "MX Player").commit();
        // The document lacks search_settings and every field but comments_limit.
        put("Settings/settings", "comments_limit", 3L);
        idle();

        Intent next = runSplash();

        assertFalse(next.getBooleanExtra("vpn", false));
        // vpn stays false while a toast is shown, so a readable document with missing fields is
        // told apart from a failed read.
        assertEquals("خطأ في تحديث البيانات", ShadowToast.getTextOfLatestToast());
        SharedPreferences p = prefs();
        // The default of true means these checks pass only if false was stored, not if the key was
        // simply removed.
        assertFalse(p.getBoolean("comments_active", true));
        assertFalse(p.getBoolean("servers_ad", true));
        assertEquals(3, p.getInt("comments_limit", 0));
        // Missing strings leave no value, so getString falls back to its null default.
        assertNull(p.getString("ads_provider", null));
        assertNull(p.getString("load_servers_type", null));
        // An existing player choice is kept rather than reset to the default.
        assertEquals("MX Player", p.getString("default_player", null));
    }

    @Test
    public void appStart_networkDisabled_opensHomeWithVpnAndSeedsPlayer() {
        put("Settings/settings", "comments_active", true);
        idle();
        // The network is cut only after the document was written, and the splash still opens home
        // but sets vpn to true and still seeds the default player.
        FirebaseFirestore.getInstance().disableNetwork();

        Intent next = runSplash();

        assertTrue(next.getBooleanExtra("vpn", false));
        assertEquals("السؤال كل مرة", prefs().getString("default_player", null));
    }

    /**
     * A null intent lets Robolectric build the activity with its default launch intent.
     */
    private HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    /**
     * Returns the started class name, or null when the click started nothing, so one helper checks
     * both a route and its absence.
     */
    private static String next(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void home_tabs_openEachSection() {
        // The categories are seeded so that the category sections load without the error toast
        // that the last line checks is absent.
        put("Settings/categories", "movies_categories", java.util.Arrays.asList("اكشن"),
                "country_categories", java.util.Arrays.asList("مصر"));
        HomeActivity home = home(null);
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        // Listed in tab order, from position 0 to 6.
        Class<?>[] sections = {MoviesFilterViewPagerFragment.class, SeriesFilterViewPagerFragment.class,
                ImdbStatisticesViewPagerFragment.class, MoviesTypeCategoriesFragment.class,
                MoviesCountryCategoriesFragment.class, RecentListFragment.class, UserListViewPagerFragment.class};
        assertEquals(sections.length, tabs.getTabCount());
        // The first section is shown at launch before any tab is touched.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("home_section")
                instanceof MoviesFilterViewPagerFragment);
        // Going backwards makes every select a change of tab, since selecting the already selected
        // tab 0 first would only be a reselection.
        for (int i = sections.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            idle();
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("home_section");
            assertEquals(sections[i], f.getClass());
            // Positions 3 and 4 are the type and country category sections, and each receives a
            // "type" argument.
            if (i == 3 || i == 4) assertEquals("فيلم", f.getArguments().getString("type"));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void home_vpnExtra_showsLoadingError() {
        // The "vpn" extra the splash sets after a failed read makes home show the loading error.
        home(new Intent(app, HomeActivity.class).putExtra("vpn", true));
        assertEquals(app.getString(R.string.error_in_loading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void home_signedOut_toolbarItemsOpenTheirScreens() {
        HomeActivity home = home(null);
        Menu menu = ((Toolbar) home.findViewById(R.id.material_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.home_sign_in_item).isVisible());
        assertFalse(menu.findItem(R.id.home_edit_profile_item).isVisible());

        assertEquals(SearchActivity.class.getName(), next(home, R.id.home_search_item));
        // Clicked directly rather than through next so the intent's extras can be checked; when
        // signed out no "userId" extra is sent.
        shadowOf(home).clickMenuItem(R.id.home_fav_item);
        Intent fav = shadowOf(home).getNextStartedActivity();
        assertEquals(ListMoviesActivity.class.getName(), fav.getComponent().getClassName());
        assertNull(fav.getStringExtra("userId"));
        assertEquals(OurAppsActivity.class.getName(), next(home, R.id.home_our_apps_item));
        assertEquals(SettingsActivity.class.getName(), next(home, R.id.home_settings_item));
        assertEquals(SocialSignInActivity.class.getName(), next(home, R.id.home_sign_in_item));
    }

    @Test
    public void home_signedIn_editProfileGetsUserModelOrWarnsWhenUserMissing() {
        put("users/u1", "user_name", "سارة", "email", "s@example.com");
        // The signed-in flag and user document id are saved before home is built, so the menu
        // shows edit profile instead of sign in.
        SharedPrefHelper.saveBooleanData(app, SharedPrefHelper.logged_in, true);
        SharedPrefHelper.saveStringData(app, SharedPrefHelper.user_doc_id, "u1");
        HomeActivity home = home(null);
        Menu menu = ((Toolbar) home.findViewById(R.id.material_toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.home_sign_in_item).isVisible());
        assertTrue(menu.findItem(R.id.home_edit_profile_item).isVisible());

        // Edit profile reads users/<id> first, and idle lets that read finish before the started
        // intent is checked.
        shadowOf(home).clickMenuItem(R.id.home_edit_profile_item);
        idle();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), edit.getComponent().getClassName());
        UserModel user = edit.getParcelableExtra("user_model");
        assertEquals("u1", user.getDocId());
        assertEquals("سارة", user.getUser_name());
        assertEquals("s@example.com", user.getEmail());

        // Pointing at a document that does not exist makes the click start nothing and show the
        // loading error.
        SharedPrefHelper.saveStringData(app, SharedPrefHelper.user_doc_id, "gone");
        assertNull(next(home, R.id.home_edit_profile_item));
        assertEquals(app.getString(R.string.error_in_loading), ShadowToast.getTextOfLatestToast());
    }
}
