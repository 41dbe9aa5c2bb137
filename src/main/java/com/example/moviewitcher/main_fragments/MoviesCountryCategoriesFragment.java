/*
 * Shows the country categories stored in Firestore as a list and opens a tag search for the
 * country tapped. onCreateView wires the RecyclerView to an adapter that shares countryItems, then
 * loadData fetches the names. It fills codeItems with the matching country codes, looked up from
 * two parallel string-array resources through getCountriesCodes. The click handler reads both
 * lists at the same position, so they must stay in step, and the adapter sees new names only after
 * notifyDataSetChanged.
 */
package com.example.moviewitcher.main_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.TagSearchActivity;
import com.example.moviewitcher.adapters.MoviesCategoriesAdapter;
import com.example.moviewitcher.models.CountryCode;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public class MoviesCountryCategoriesFragment extends Fragment  {


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Shared by reference with the adapter, so it is filled in place and never replaced.
     */
    private List<String> countryItems = new ArrayList<>();
    /**
     * Codes in countryItems order. On click, index i is read for the name at index i.
     */
    private List<String> codeItems = new ArrayList<>();
    private MoviesCategoriesAdapter adapter;

    public MoviesCountryCategoriesFragment() {
        // Required empty public constructor

    }

    public static MoviesCountryCategoriesFragment newInstance() {
        MoviesCountryCategoriesFragment fragment = new MoviesCountryCategoriesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movies_country_categories, container, false);
        recyclerView = view.findViewById(R.id.all_countries_recyclerview);
        progressBar = view.findViewById(R.id.progress_bar);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MoviesCategoriesAdapter(getContext(), countryItems);
        recyclerView.setAdapter(adapter);

        // The result arrives later through a callback, after the click listener below is already
        // set.
        loadData();

        adapter.setOnItemClickListener(new MoviesCategoriesAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent i = new Intent(getContext(), TagSearchActivity.class);
                i.putExtra("tag_name", countryItems.get(position));
                // The "type" argument comes from whoever creates this fragment; newInstance sets
                // none, so no type is sent.
                i.putExtra("type", getArguments().getString("type"));
                i.putExtra("country_code", codeItems.get(position));
                startActivity(i);
            }
        });

        return view;
    }

    private void loadData() {
        FirebaseFirestore.getInstance().document("/Settings/categories")
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    // The lists outlive the view, so a recreated view loads them afresh.
                    countryItems.clear();
                    codeItems.clear();
                    if (task.getResult() != null)
                        countryItems.addAll((List<String>) task.getResult().get("country_categories"));

                    List<CountryCode> codesList = getCountriesCodes();
                    // When the fragment has no context the lookup returns null. Then neither the
                    // list nor the progress bar is updated, and the spinner keeps showing.
                    if (codesList != null) {
                        for (String countryName : countryItems) {
                            for (CountryCode countryCode : codesList) {
                                // The outer loop runs over countryItems, so codes come out in that
                                // order. If the document lists two names that each appear once in
                                // countries_names, codeItems gets their two codes in the same
                                // order. Positions line up only when each name matches exactly one
                                // entry.
                                if (countryCode.getName().equals(countryName)) {
                                    codeItems.add(countryCode.getCode());
                                }
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Pairs codes[i] with names[i] for the first 250 entries of the two arrays, so both resources
     * must hold at least 250 items in matching order. It returns null when the fragment has no
     * context, because resources cannot be read then.
     */
    private List<CountryCode> getCountriesCodes() {
        List<CountryCode> list = null;
        if (getContext() != null) {
            list = new ArrayList<>();

            String[] codes = getResources().getStringArray(R.array.countries_codes);
            String[] names = getResources().getStringArray(R.array.countries_names);

            for (int i = 0; i < 250; i++) {
                CountryCode model = new CountryCode();
                model.setCode(codes[i]);
                model.setName(names[i]);
                list.add(model);
            }
        }
        return list;
    }
}
