/*
 * Builds a tabbed pager of ten MoviesListFragment pages, one per genre. Every page gets the same
 * "type" value and a different "genre_type" through its argument bundle, and each genre string
 * also serves as that page's tab title. The pages go into a TabPageAdapter whose behavior flag
 * resumes only the page on screen. The TabLayout is linked to the pager first, and the adapter is
 * set last, after all pages have been added.
 */
package com.example.moviewitcher.main_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.TabPageAdapter;
import com.google.android.material.tabs.TabLayout;

public class SeriesFilterViewPagerFragment extends Fragment {

    /**
     * The bundle is empty; onCreateView reads no arguments from it.
     */
    public static SeriesFilterViewPagerFragment newInstance() {
        SeriesFilterViewPagerFragment fragment = new SeriesFilterViewPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_filter_view_pager, container, false);
        TabLayout tabLayout = view.findViewById(R.id.movies_filter_tab_layout);
        ViewPager viewPager = view.findViewById(R.id.movies_filter_view_pager);
        // The link is made before the pager has an adapter; the tabs are filled from the adapter's
        // page titles once setAdapter runs at the end.
        tabLayout.setupWithViewPager(viewPager);

        //add fragment to view pager
        TabPageAdapter adapter = new TabPageAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        //action
        MoviesListFragment actionFragment = new MoviesListFragment();
        //put props
        Bundle bundleActionFragment = new Bundle();
        // "type" has the same value in all ten bundles, so only "genre_type" tells the pages
        // apart.
        bundleActionFragment.putString("type", "مسلسل");
        bundleActionFragment.putString("genre_type", "اكشن");
        actionFragment.setArguments(bundleActionFragment);
        // Tabs appear in the order of addFragment calls, and the title given here is the same
        // string used as the page's "genre_type" filter.
        adapter.addFragment(actionFragment, "اكشن");
        //adventure
        MoviesListFragment adventureFragment = new MoviesListFragment();
        //put props
        Bundle bundleAdventureFragment = new Bundle();
        bundleAdventureFragment.putString("type", "مسلسل");
        bundleAdventureFragment.putString("genre_type", "مغامرات");
        adventureFragment.setArguments(bundleAdventureFragment);
        adapter.addFragment(adventureFragment, "مغامرات");
        //fantasy
        MoviesListFragment fantasyFragment = new MoviesListFragment();
        //put props
        Bundle bundleFantasyFragment = new Bundle();
        bundleFantasyFragment.putString("type", "مسلسل");
        bundleFantasyFragment.putString("genre_type", "خيال");
        fantasyFragment.setArguments(bundleFantasyFragment);
        adapter.addFragment(fantasyFragment, "خيال");
        //crime
        MoviesListFragment crimeFragment = new MoviesListFragment();
        //put props
        Bundle bundleCrimeFragment = new Bundle();
        bundleCrimeFragment.putString("type", "مسلسل");
        bundleCrimeFragment.putString("genre_type", "جريمة");
        crimeFragment.setArguments(bundleCrimeFragment);
        adapter.addFragment(crimeFragment, "جريمة");
        //Comedy
        MoviesListFragment comedyFragment = new MoviesListFragment();
        //put props
        Bundle bundleComedyFragment = new Bundle();
        bundleComedyFragment.putString("type", "مسلسل");
        bundleComedyFragment.putString("genre_type", "كوميدي");
        comedyFragment.setArguments(bundleComedyFragment);
        adapter.addFragment(comedyFragment, "كوميدي");
        //Drama
        MoviesListFragment dramaFragment = new MoviesListFragment();
        //put props
        Bundle bundleDramaFragment = new Bundle();
        bundleDramaFragment.putString("type", "مسلسل");
        bundleDramaFragment.putString("genre_type", "دراما");
        dramaFragment.setArguments(bundleDramaFragment);
        adapter.addFragment(dramaFragment, "دراما");
        //Mystery
        MoviesListFragment mysteryFragment = new MoviesListFragment();
        //put props
        Bundle bundleMysteryFragment = new Bundle();
        bundleMysteryFragment.putString("type", "مسلسل");
        bundleMysteryFragment.putString("genre_type", "غموض");
        mysteryFragment.setArguments(bundleMysteryFragment);
        adapter.addFragment(mysteryFragment, "غموض");
        //Science fiction
        MoviesListFragment scienceFictionFragment = new MoviesListFragment();
        //put props
        Bundle bundleScienceFictionFragment = new Bundle();
        bundleScienceFictionFragment.putString("type", "مسلسل");
        // This genre value contains a space and is passed as it stands, both as the filter and as
        // the tab title.
        bundleScienceFictionFragment.putString("genre_type", "خيال علمي");
        scienceFictionFragment.setArguments(bundleScienceFictionFragment);
        adapter.addFragment(scienceFictionFragment, "خيال علمي");
        //Romance
        MoviesListFragment romanceFragment = new MoviesListFragment();
        //put props
        Bundle bundleRomanceFragment = new Bundle();
        bundleRomanceFragment.putString("type", "مسلسل");
        bundleRomanceFragment.putString("genre_type", "رومانسي");
        romanceFragment.setArguments(bundleRomanceFragment);
        adapter.addFragment(romanceFragment, "رومانسي");
        //Horror
        MoviesListFragment horrorFragment = new MoviesListFragment();
        //put props
        Bundle bundleHorrorFragment = new Bundle();
        bundleHorrorFragment.putString("type", "مسلسل");
        bundleHorrorFragment.putString("genre_type", "رعب");
        horrorFragment.setArguments(bundleHorrorFragment);
        adapter.addFragment(horrorFragment, "رعب");

        // Setting the adapter after all ten addFragment calls means the pager and the tabs see the
        // full page count from the start.
        viewPager.setAdapter(adapter);

        return view;
    }
}
