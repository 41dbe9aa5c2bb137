/*
 * Builds a tabbed pager of movie lists, one MoviesListFragment per genre, each page filtered by
 * the same type value and its own genre value. onCreateView inflates the layout, links the
 * TabLayout to the ViewPager, fills a TabPageAdapter with ten pages in a fixed order and only then
 * attaches the adapter, so the tabs take their titles from the pages. Each page's Bundle carries
 * the keys type and genre_type that MoviesListFragment reads in its own onCreateView, where a
 * non-null genre_type selects the genre query ordered by favourite count, highest first.
 */
package com.example.moviewitcher.main_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.TabPageAdapter;
import com.google.android.material.tabs.TabLayout;

public class MoviesFilterViewPagerFragment extends Fragment {

    private FragmentActivity myActivity;

    public MoviesFilterViewPagerFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are an empty Bundle; nothing in this fragment reads them.
     */
    public static MoviesFilterViewPagerFragment newInstance() {
        MoviesFilterViewPagerFragment fragment = new MoviesFilterViewPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movies_filter_view_pager, container, false);

        TabLayout tabLayout = view.findViewById(R.id.movies_filter_tab_layout);
        ViewPager viewPager = view.findViewById(R.id.movies_filter_view_pager);

        // Linking before setAdapter is enough: the TabLayout listens for the pager's adapter and
        // builds its tabs when the adapter is set at the end of this method.
        tabLayout.setupWithViewPager(viewPager);

        // The child fragment manager is used because the pages live inside this fragment; with
        // this behaviour only the page on screen is resumed and the others stay at most started.
        TabPageAdapter adapter = new TabPageAdapter(getChildFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        MoviesListFragment moviesListFragment;
        Bundle bundle;

        // A fresh Bundle for each page keeps each page's arguments separate. Each tab title equals
        // the page's genre value, and tab order follows the order of the addFragment calls.
        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","اكشن");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"اكشن");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","مغامرات");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"مغامرات");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","خيال");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"خيال");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","جريمة");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"جريمة");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","كوميدي");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"كوميدي");

        moviesListFragment = new MoviesListFragment();
                bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","دراما");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"دراما");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","غموض");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"غموض");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","خيال علمي");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"خيال علمي");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","رومانسي");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"رومانسي");

        moviesListFragment = new MoviesListFragment();
        bundle = new Bundle();
        bundle.putString("type","فيلم");
        bundle.putString("genre_type","رعب");
        moviesListFragment.setArguments(bundle);
        adapter.addFragment(moviesListFragment,"رعب");

        // Set last, after all ten pages are added, so the pager and the tabs see the full page
        // list at once.
        viewPager.setAdapter(adapter);

        return view;
    }



}
