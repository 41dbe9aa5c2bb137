/*
 * Hosts four tabs of the user's movie lists, each a UserListFragment with deletion turned on and
 * its own type key: pin, watching, completed and on_Hold. The tabs are added to the ViewPager
 * through TabPageAdapter in that order.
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
import com.google.android.material.tabs.TabLayout;

public class UserListViewPagerFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String userId;
    private boolean deleteItems;
    public UserListViewPagerFragment() {
        // Required empty public constructor
    }


    public static UserListViewPagerFragment newInstance() {
        UserListViewPagerFragment fragment = new UserListViewPagerFragment();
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
        View view=inflater.inflate(R.layout.fragment_user_list2, container, false);
        tabLayout=view.findViewById(R.id.user_list_tab_layout);
        viewPager=view.findViewById(R.id.user_movies_view_pager);
        // The TabLayout is linked before the pager has an adapter, so its tabs are built once
        // setAdapter runs below.
        tabLayout.setupWithViewPager(viewPager);

        // The child fragment manager ties the tabs to this fragment's lifecycle, and this behavior
        // resumes only the visible tab while the others stay below the resumed state.
        TabPageAdapter adapter=new TabPageAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        deleteItems=true;
        UserListFragment userListFragment=UserListFragment.newInstance("user_movies_list_pin",deleteItems);
        adapter.addFragment(userListFragment,"ارغب بمشاهدتها");
        userListFragment=UserListFragment.newInstance("user_movies_list_watching",deleteItems);
        adapter.addFragment(userListFragment,"اشاهدها حاليا");
        userListFragment=UserListFragment.newInstance("user_movies_list_completed",deleteItems);
        adapter.addFragment(userListFragment,"تم مشاهدتها");
        userListFragment=UserListFragment.newInstance("user_movies_list_on_Hold",deleteItems);
        adapter.addFragment(userListFragment,"اكملها لاحقا");
        viewPager.setAdapter(adapter);
        return view;
    }
}
