/*
 * Lists the movie genre categories stored in Firestore and opens a tag search for the one tapped.
 * onCreateView hands the adapter the items list, starts loadData and sets the click listener. The
 * Firestore callback later refills that same list in place and asks the adapter to redraw, so the
 * progress bar stays until a fetch succeeds.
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public class MoviesTypeCategoriesFragment extends Fragment {


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Read by both the adapter and the click listener. Assigning a new list here instead of
     * refilling it would leave the adapter on the old one.
     */
    private List<String> items = new ArrayList<>();
    private MoviesCategoriesAdapter adapter;

    public MoviesTypeCategoriesFragment() {
        // Required empty public constructor
    }

    public static MoviesTypeCategoriesFragment newInstance() {
        MoviesTypeCategoriesFragment fragment = new MoviesTypeCategoriesFragment();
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
        View view = inflater.inflate(R.layout.fragment_movies_categories, container, false);

        recyclerView = view.findViewById(R.id.all_seasons_recyclerview);
        progressBar = view.findViewById(R.id.progress_bar);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MoviesCategoriesAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);

        // The result comes back later through a callback, so the list is still empty when the view
        // is first shown.
        loadData();

        adapter.setOnItemClickListener(new MoviesCategoriesAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent i = new Intent(getContext(), TagSearchActivity.class);
                i.putExtra("tag_name", items.get(position));
                // The same category string goes out twice, once as the tag name and once as the
                // genre filter.
                i.putExtra("genre", items.get(position));
                // The "type" argument comes from whoever creates this fragment; newInstance sets
                // none, so the tag search then lists the genre over every type.
                i.putExtra("type", getArguments().getString("type"));
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Refills items, which the adapter already holds, then tells it to redraw.
     */
    private void loadData() {
        FirebaseFirestore.getInstance().document("/Settings/categories")
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // On failure nothing changes: the list stays empty and the progress bar keeps
                // showing.
                if (task.isSuccessful()) {
                    // items outlives the view, so a recreated view loads it afresh.
                    items.clear();
                    if (task.getResult() != null)
                        items.addAll((List<String>) task.getResult().get("movies_categories"));

                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
