/*
 * Builds the toolbar and seven tabs, then maps each tab position to a new fragment through
 * createSection, and openSection swaps that fragment into home_frame_layout. The selected position
 * survives recreation through the saved-state bundle under "selected_tab". onPrepareOptionsMenu
 * reads the logged_in preference to show either the sign-in item or the edit-profile item, and
 * onResume makes that check run again. Editing a profile first reads the user's Firestore
 * document, so the edit screen opens only after that asynchronous read succeeds.
 */
package com.example.moviewitcher.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.moviewitcher.R;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Main screen. A fixed row of tabs picks the section, and each selection replaces the fragment in
 * the single container. The toolbar menu leads to search, favourites, our apps, settings, and
 * sign-in or profile editing depending on the stored sign-in state.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Kept as a field because onSaveInstanceState reads the selected position from it.
     */
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initToolbar();

        tabLayout = findViewById(R.id.home_tab_layout);
        // The order here is the order of the cases in createSection.
        tabLayout.addTab(tabLayout.newTab().setText("الأفلام"));
        tabLayout.addTab(tabLayout.newTab().setText("المسلسلات"));
        tabLayout.addTab(tabLayout.newTab().setText("التقييمات"));
        tabLayout.addTab(tabLayout.newTab().setText("التصنيفات"));
        tabLayout.addTab(tabLayout.newTab().setText("الدول"));
        tabLayout.addTab(tabLayout.newTab().setText("المضاف حديثا"));
        tabLayout.addTab(tabLayout.newTab().setText("قوائمي"));

        // Added after the tabs, so adding the first tab (which selects it) does not fire it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                openSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Left empty, so tapping the tab already shown does not rebuild its fragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // After a recreation (for example a night mode change from the settings) the saved tab is
        // selected again, which opens its section through the listener.
        int position = 0;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("selected_tab", 0);
        }
        // The first addTab has already selected position 0, so selecting it again would not fire
        // onTabSelected; that section has to be opened directly.
        if (position == 0) {
            openSection(0);
        } else {
            // Selecting any other tab fires onTabSelected, which opens its section; for example, a
            // saved 3 opens MoviesTypeCategoriesFragment.
            tabLayout.getTabAt(position).select();
        }

        // The extra defaults to false when absent, so only a caller that explicitly sets "vpn" to
        // true gets the loading-error toast.
        if (getIntent().getBooleanExtra("vpn", false)) {
            Toast.makeText(this, R.string.error_in_loading, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate. The tab order is fixed, so the position alone identifies the
        // section.
        outState.putInt("selected_tab", tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sign-in state may have changed on another screen.
        invalidateOptionsMenu();
    }

    private void openSection(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing under one fixed tag keeps a single section fragment in the container. commit
        // schedules the swap rather than running it at once.
        transaction.replace(R.id.home_frame_layout, createSection(position), "home_section");
        transaction.commit();
    }

    /**
     * Builds a new fragment on every call. The default branch covers position 0 and any other
     * unmatched value, so both give the movies filter pager.
     */
    private Fragment createSection(int position) {
        switch (position) {
            case 1:
                return SeriesFilterViewPagerFragment.newInstance();
            case 2:
                return ImdbStatisticesViewPagerFragment.newInstance();
            case 3: {
                // The categories fragments read "type" from their arguments and pass it on to
                // the tag search.
                MoviesTypeCategoriesFragment fragment = new MoviesTypeCategoriesFragment();
                Bundle args = new Bundle();
                // Cases 3 and 4 pass the same type value and differ only in the fragment class.
                args.putString("type", "فيلم");
                fragment.setArguments(args);
                return fragment;
            }
            case 4: {
                MoviesCountryCategoriesFragment fragment = new MoviesCountryCategoriesFragment();
                Bundle args = new Bundle();
                args.putString("type", "فيلم");
                fragment.setArguments(args);
                return fragment;
            }
            case 5:
                return RecentListFragment.newInstance();
            case 6:
                return UserListViewPagerFragment.newInstance();
            default:
                return MoviesFilterViewPagerFragment.newInstance();
        }
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle(R.string.app_name);
        // Makes this toolbar host the options menu built in onCreateOptionsMenu, so the menu
        // callbacks below act on it.
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown and again after invalidateOptionsMenu, so exactly one of
        // the two account items is visible at a time.
        boolean loggedIn = SharedPrefHelper.getBooleanData(this, SharedPrefHelper.logged_in);
        menu.findItem(R.id.home_sign_in_item).setVisible(!loggedIn);
        menu.findItem(R.id.home_edit_profile_item).setVisible(loggedIn);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each handled item returns true to consume the click; unknown ids fall through to the
        // default handling.
        int id = item.getItemId();
        if (id == R.id.home_search_item) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (id == R.id.home_fav_item) {
            // Without a "userId" extra ListMoviesActivity shows the signed-in user's favourites.
            Intent i = new Intent(this, ListMoviesActivity.class);
            i.putExtra("activity_name", "المفضلة");
            startActivity(i);
            return true;
        } else if (id == R.id.home_our_apps_item) {
            startActivity(new Intent(this, OurAppsActivity.class));
            return true;
        } else if (id == R.id.home_settings_item) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.home_sign_in_item) {
            startActivity(new Intent(this, SocialSignInActivity.class));
            return true;
        } else if (id == R.id.home_edit_profile_item) {
            openEditUserInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the signed-in user's document and hands it to the edit screen.
     */
    private void openEditUserInfo() {
        // The document id saved at sign-in is the key for this read. The edit screen opens only
        // from the callback, after the read finishes.
        String userId = SharedPrefHelper.getStringData(this, SharedPrefHelper.user_doc_id);
        FirebaseFirestore.getInstance().collection("users").document(userId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed task and a null result both skip to the toast below.
                        if (task.isSuccessful() && task.getResult() != null) {
                            UserModel userModel = task.getResult().toObject(UserModel.class);
                            // toObject gives null for a missing document.
                            if (userModel != null) {
                                Intent i = new Intent(HomeActivity.this, EditUserInfoActivity.class);
                                // putExtra accepts this object only because UserModel is
                                // Parcelable or Serializable.
                                i.putExtra("user_model", userModel);
                                startActivity(i);
                                return;
                            }
                        }
                        // Reached on a failed read, a null result or a missing document, because
                        // only the success path returns early.
                        Toast.makeText(HomeActivity.this, R.string.error_in_loading, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
