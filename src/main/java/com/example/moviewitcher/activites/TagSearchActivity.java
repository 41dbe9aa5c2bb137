/*
 * Opens a movies list filtered by a tag from the intent extras. The toolbar shows tagName and
 * closes the screen on navigation. The first matching extra, checked in a fixed order, sets the
 * query of a new MoviesListFragment, which initFragment then places into the frame layout. If none
 * of the checked extras is present, the fragment is added without a query call.
 */
package com.example.moviewitcher.activites;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.moviewitcher.R;
import com.example.moviewitcher.main_fragments.MoviesListFragment;
import com.example.moviewitcher.utils.MoviesListQueries;
import com.google.android.material.appbar.MaterialToolbar;

public class TagSearchActivity extends AppCompatActivity {

    private String tagName ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search);

        // The "tag_name" extra is used only for the toolbar title. If it is absent, the title
        // shows "null" after its prefix.
        tagName = getIntent().getStringExtra("tag_name");

        initToolbar();

        MoviesListFragment fragment = new MoviesListFragment();

        // Order matters: "country" is checked first, then "genre" without "type", then "genre"
        // with "type", then "country_code". The first match wins.
        if (getIntent().getStringExtra("country") != null ) {
            fragment.setQueryType(MoviesListQueries.ALL_COUNTRY,getIntent().getStringExtra("country"));
        }

        else if (getIntent().getStringExtra("genre") != null && getIntent().getStringExtra("type") == null ){
            fragment.setQueryType(MoviesListQueries.ALL_GENRE,getIntent().getStringExtra("genre"));
        }
        else if (getIntent().getStringExtra("genre") != null && getIntent().getStringExtra("type") != null){
            fragment.setQueryType2(MoviesListQueries.ALL_TYPE_GENRE,getIntent().getStringExtra("type")  , getIntent().getStringExtra("genre") );
        }

        else if (getIntent().getStringExtra("country_code") != null){
            // Only "country_code" is checked in this branch, so "type" may be null when it is
            // passed to setQueryType2.
            fragment.setQueryType2(MoviesListQueries.ALL_TYPE_COUNTRY,getIntent().getStringExtra("type")  , getIntent().getStringExtra("country_code") );
        }

        // The fragment is registered under the tag "tag" in R.id.frame_layout.
        initFragment(this, fragment, R.id.frame_layout,"tag");

    }

    /**
     * Uses replace, so a fragment Android restored into that container on recreation gives way to
     * the new one.
     */
    public static void initFragment( AppCompatActivity activity ,  Fragment fragment , int layout , String tag ) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(layout,fragment,tag);
        fragmentTransaction.commit();
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        // The title is a fixed prefix followed by tagName.
        toolbar.setTitle("التصنيف : " + tagName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
