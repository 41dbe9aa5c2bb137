/*
 * Builds a tabbed screen of three ranked lists: a TabLayout tied to a ViewPager whose
 * TabPageAdapter holds one MoviesListFragment per tab. onCreateView inflates the layout, links the
 * tabs to the pager, adds the pages in display order and only then attaches the adapter. Each of
 * the three private builders returns a new, unattached MoviesListFragment that already has its
 * query type and ranking arguments.
 */
package com.example.moviewitcher.main_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.TabPageAdapter;
import com.example.moviewitcher.utils.MoviesListQueries;
import com.google.android.material.tabs.TabLayout;

public class ImdbStatisticesViewPagerFragment extends Fragment {

    public ImdbStatisticesViewPagerFragment() {
        // Required empty public constructor
    }

    public static ImdbStatisticesViewPagerFragment newInstance() {
        ImdbStatisticesViewPagerFragment fragment = new ImdbStatisticesViewPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imdb_statistices_view_pager, container, false);

        TabLayout tabLayout = view.findViewById(R.id.movies_filter_tab_layout);
        ViewPager pager = view.findViewById(R.id.movies_filter_view_pager);
        // Linking before the adapter exists is fine, because the TabLayout takes its tabs from the
        // pager's adapter once setAdapter runs below.
        tabLayout.setupWithViewPager(pager);

        //Tab Setup
        TabPageAdapter pageAdapter = new TabPageAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Pages appear in the order they are added, so the popular list is the first tab. The
        // child fragment manager makes this fragment own the pages, and the resume-only-current
        // behavior keeps off-screen pages below RESUMED.
        pageAdapter.addFragment(getMostPopularMovies(), "الأكثر شعبية");
        pageAdapter.addFragment(getHighestRatedMovies(), "أعلي الأفلام تقييما");
        pageAdapter.addFragment(getHighestRatedSeries(), "أعلي المسلسلات تقييما");



        // Set only after all three pages are added, so the pager and the tabs see the full page
        // count at once.
        pager.setAdapter(pageAdapter);

        return view;
    }

    /**
     * Highest-rated movies. This uses the same ALL_HIGHEST_RATED query as getHighestRatedSeries
     * and differs only in the type string, with ranks shown by rate.
     */
    private MoviesListFragment getHighestRatedMovies() {
        MoviesListFragment moviesFragment = new MoviesListFragment();
        moviesFragment.setQueryType(MoviesListQueries.ALL_HIGHEST_RATED, "فيلم");
        Bundle args = new Bundle();
        args.putBoolean("show_rank", true);
        args.putString("rank_type", "rate");
        // Arguments are set while the fragment is still unattached, before the adapter hands it to
        // the child fragment manager, which is when the framework still accepts them.
        moviesFragment.setArguments(args);
        return moviesFragment;
    }


    private MoviesListFragment getHighestRatedSeries() {
        MoviesListFragment moviesFragment = new MoviesListFragment();
        moviesFragment.setQueryType(MoviesListQueries.ALL_HIGHEST_RATED, "مسلسل");

        Bundle args = new Bundle();
        args.putBoolean("show_rank", true);
        args.putString("rank_type", "rate");
        moviesFragment.setArguments(args);
        return moviesFragment;
    }


    /**
     * The popular list passes a null type to ALL_MOST_POPULAR and uses rank_type "rank" instead of
     * "rate". It is the only page built that way.
     */
    private MoviesListFragment getMostPopularMovies() {
        MoviesListFragment moviesFragment = new MoviesListFragment();
        moviesFragment.setQueryType(MoviesListQueries.ALL_MOST_POPULAR, null);

        Bundle args = new Bundle();
        args.putBoolean("show_rank", true);
        args.putString("rank_type", "rank");
        moviesFragment.setArguments(args);

        return moviesFragment;
    }
}
