/*
 * Hosts a UserListFragment, created with "user_fav" and true, in the frame layout under a toolbar.
 * The toolbar title comes from the "activity_name" extra when present and otherwise falls back to
 * a fixed string. openFragment either shows the given fragment, when one with the same tag is
 * already registered, or replaces the container's contents with it. The toolbar's search item
 * opens SearchActivity, and its navigation button closes this screen.
 */
package com.example.moviewitcher.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.moviewitcher.R;
import com.example.moviewitcher.main_fragments.UserListFragment;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.material.appbar.MaterialToolbar;

public class ListMoviesActivity extends AppCompatActivity {

    private UserListFragment userListFragment;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_movies);

        initToolbar();
        // userId is read from the stored user document id only when the intent has no "userId"
        // extra; otherwise it stays null.
        if (getIntent().getStringExtra("userId") == null){
            userId = SharedPrefHelper.getStringData(this, SharedPrefHelper.user_doc_id);
        }
        // A new fragment instance is created on every onCreate and passed to openFragment under a
        // fixed tag.
        userListFragment = UserListFragment.newInstance("user_fav", true);
        openFragment(userListFragment, "anime_list_fragment");
    }

    private void openFragment(Fragment fragment, String tag)
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // When a fragment with this tag is already registered, for example after recreation, the
        // passed instance is shown instead of replacing the container.
        Fragment checkFragment = manager.findFragmentByTag(tag);
        if (checkFragment != null) {
            transaction.show(fragment);
        }else {
            transaction.replace(R.id.frame_layout, fragment, tag);
        }
        transaction.commit();
    }

    private void initToolbar(){
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        if (getIntent().getStringExtra("activity_name") != null){
            toolbar.setTitle(getIntent().getStringExtra("activity_name"));
        }else {
            toolbar.setTitle("اخر المشاهدات");
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.search_action)
                    startActivity(new Intent(ListMoviesActivity.this, SearchActivity.class));
                // false is returned even after launching search, so the click is never marked as
                // consumed.
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
