/*
 * Loads up to 500 recent entries from an Algolia index and shows them in a RecyclerView, switching
 * among a progress bar, the list and an error layout. Setup, pull-to-refresh, the retry button and
 * resetList all run the same sequence: clearData, then showLoading, then search. search checks a
 * preference flag and reads credentials from shared preferences, beginQuery builds the query, and
 * the callback in loadAlgoliaData turns each hit into a RecentModel through addItemToList, adding
 * it to the items list that the adapter shares. changeRecyclerListItem switches between a 3-column
 * grid and a 1-column list by building a new adapter over that same list.
 */
package com.example.moviewitcher.main_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.MovieDetailsActivity;
import com.example.moviewitcher.adapters.RecentListAdapter;
import com.example.moviewitcher.models.RecentModel;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.StaticMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows recent entries from the "recent_movie_witcher" index as a 3-column grid or a single-column
 * list. Items are filled from search callbacks, and the adapter shares the items list.
 */
public class RecentListFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecentListAdapter adapter;
    /**
     * Every adapter built here receives this one list, and the list is cleared and refilled in
     * place rather than replaced, so the adapter sees the changes after notifyDataSetChanged.
     */
    private List<RecentModel> items = new ArrayList<>();
    private ProgressBar lottieAnimationView;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;
    /**
     * client, index and query are rebuilt on every search; loadAlgoliaData reads index and query,
     * so beginQuery has to set them before it runs.
     */
    private Client client;
    private Index index;
    private Query query;
    private String userId;

    /**
     * The bundle is empty, so "recent_config" is absent and getInt returns its default 0, which
     * selects the 3-column grid.
     */
    public static RecentListFragment newInstance() {
        RecentListFragment fragment = new RecentListFragment();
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
        View view = inflater.inflate(R.layout.fragment_recent_list, container, false);
        // Without an activity, the view is returned before any widgets are bound or a search
        // starts.
        if (getActivity() == null) return view;

        lottieAnimationView = view.findViewById(R.id.lottie_animation_view);

        // check argument
        if (getArguments() != null) {
            // A value of 0 selects the 3-column grid, and any other value selects the 1-column
            // list.
            int typeView = getArguments().getInt("recent_config");
            initRecyclerView(view, typeView);
        }

        initErrorLayout(view);

        // clearData and the click listener below both use the adapter built in initRecyclerView.
        // Clearing first empties the list while the search loads.
        clearData();
        showLoading();
        search();

        adapter.setOnItemClickListener(new RecentListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (getActivity() != null) {
                    Intent movieDetailsActivity = new Intent(getActivity(), MovieDetailsActivity.class);
                    // pos indexes items directly, and the details screen receives the hit's
                    // objectID as "movie_doc_id" along with its name.
                    movieDetailsActivity.putExtra("movie_doc_id", items.get(pos).getMovie_id());
                    movieDetailsActivity.putExtra("name", items.get(pos).getMovieModel().getName());
                    startActivity(movieDetailsActivity);
                }
            }

            @Override
            public void onLongItemClick(int pos) {

            }

            @Override
            public void onEpisodeNameClicked(int pos) {

            }
        });

        // refresh layout
        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        clearData();
                        showLoading();
                        search();
                        // The spinner stops as soon as the search has been sent, not when results
                        // arrive; the progress bar from showLoading covers the wait.
                        pullToRefresh.setRefreshing(false);
                    }
                }
        );
        return view;
    }

    private void search() {

        // When the helper reports false for "is_search_active", no credentials are read and no
        // request is made.
        if (!SharedPrefHelper.getBooleanData(getContext(), "is_search_active")) {
            showErrorLayout();
            return;
        }

        String key = SharedPrefHelper.getStringData(getContext(), "algolia_api_key");
        String id = SharedPrefHelper.getStringData(getContext(), "algolia_app_id");
        // If either credential is missing, nothing is requested and the error layout is shown.
        if (key != null && id != null) {
            // search request
            client = new Client(id, key);
            index = client.getIndex("recent_movie_witcher");
            // An empty query string matches every record in the index, up to the page size set in
            // beginQuery.
            beginQuery("");
        } else
            showErrorLayout();
    }

    private void beginQuery(String query) {
        // Only the listed attributes come back; Algolia also returns objectID, which addItemToList
        // stores as the movie id. With 500 hits per page and page 0, one request yields at most
        // the first 500 hits, and no later pages are requested.
        this.query = new Query(query)
                // Select the attributes you want retrieved
                .setAttributesToRetrieve("name", "movie_id",
                        "date", "episode_id", "episode_name",
                        "poster", "type", "thumb_uri")
                .setHitsPerPage(500);
        this.query.setPage(0);

        loadAlgoliaData();
    }

    private void loadAlgoliaData() {
        // Returns a request handle that can be cancelled
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                try {
                    // On failure the loading view gives way to the retry button, and a toast tells why.
                    if (error != null) {
                        // handle something bad prevented the search operation from completing successfully
                        showNoResult();
                        checkErrorType();
                        return; //exit method
                    }

                    // If "hits" is absent, a JSONException goes to the outer catch and the views
                    // stay as they were.
                    JSONArray results = content.getJSONArray("hits");
                    // Empty hits show the no-result layout without a toast, unlike the error
                    // branch.
                    if (results.length() == 0) {
                        showNoResult();

                        return; //exit method
                    }

                    // this response's hits replace any that an earlier, still pending search added
                    items.clear();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject jsonObject = results.getJSONObject(i);
                        // The try covers one hit only, so a malformed hit is skipped and the rest
                        // are still added.
                        try {
                            addItemToList(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs once for each hit, so 3 hits refresh the adapter three times.
                        showResults();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void showResults() {
        adapter.notifyDataSetChanged();
        lottieAnimationView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one RecentModel from a hit. A missing objectID, date._seconds, name, type or poster
     * entry throws to the caller, and the model is added only after every required field has
     * parsed.
     */
    private void addItemToList(JSONObject jsonObject) throws JSONException {
        RecentModel recentModel = new RecentModel();
        recentModel.setMovie_id(jsonObject.getString("objectID"));
        // The episode fields are optional: getString throws when "episode_id" is absent, and the
        // empty catch leaves both fields unset. If "episode_id" exists but "episode_name" does
        // not, the id has already been set.
        try {
            if (jsonObject.getString("episode_id") != null) {
                recentModel.setEpisode_id(jsonObject.getString("episode_id"));
                recentModel.setEpisode_name(jsonObject.getString("episode_name"));
            }
        } catch (Exception e) {
        }
        // "date" is an object, and only its "_seconds" long is stored.
        recentModel.setDate(jsonObject.getJSONObject("date").getLong("_seconds"));
        recentModel.getMovieModel().setName(jsonObject.getString("name"));
        recentModel.getMovieModel().setType(jsonObject.getString("type"));
        // setPoster
        Map<String, Object> poster = new HashMap<>();
        // poster must contain both "large" and "medium". A missing key throws JSONException, which
        // drops this hit; the caller goes on with the next one.
        poster.put("large", jsonObject.getJSONObject("poster").getString("large"));
        poster.put("medium", jsonObject.getJSONObject("poster").getString("medium"));
        recentModel.getMovieModel().setPoster(poster);

        try {
            // thumb_uri is set only when the hit carries it; otherwise it keeps the model's
            // default.
            if (jsonObject.has("thumb_uri"))
                recentModel.setThumb_uri(jsonObject.getString("thumb_uri"));
        } catch (Exception e) {
        }

        items.add(recentModel);
    }

    /**
     * Shows the cancel icon and the retry button, and hides the list.
     */
    private void showNoResult() {
        lottieAnimationView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setImageResource(R.drawable.cancle_icon);
        errorText.setText("لا يوجد بيانات!");
        errorBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the toast by connectivity: no connection shows the string resource, and any other
     * failure shows a fixed message.
     */
    private void checkErrorType() {
        if (getActivity() == null) return;
        if (!StaticMethods.checkConnection(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getActivity(), "خطأ في تحميل البيانات برجاء المحاولة لاحقا",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike showNoResult, this uses the error icon and leaves the retry button and the list
     * visibility unchanged; showLoading has already hidden the list before search runs.
     */
    private void showErrorLayout() {
        lottieAnimationView.setVisibility(View.GONE);
        errorImage.setImageResource(R.drawable.error_icon);
        errorText.setText("لا يوجد بيانات");
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        lottieAnimationView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Empties the shared list and notifies the adapter so no old rows stay visible during the new
     * search; scheduleLayoutAnimation replays the layout animation on the next layout.
     */
    public void clearData() {
        items.clear();
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Public entry point for the same reload that pull-to-refresh and the retry button run.
     */
    public void resetList() {
        clearData();
        showLoading();
        search();
    }

    private void initErrorLayout(View view) {
        errorLayout = view.findViewById(R.id.loading_error_layout);
        errorImage = view.findViewById(R.id.loading_error_image);
        errorText = view.findViewById(R.id.loading_error_message);
        errorBtn = view.findViewById(R.id.loading_error_btn);
        // Retry repeats the full reload, so it re-reads the flag and credentials and builds a new
        // client.
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
                showLoading();
                search();
            }
        });
    }

    private void initRecyclerView(View view, int typeView) {
        recyclerView = view.findViewById(R.id.recent_list_recycler_view);
        GridLayoutManager mLayoutManager;
        if (typeView == 0)
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
        else
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that its own size does not change with the adapter's content.
        recyclerView.setHasFixedSize(true);
        adapter = new RecentListAdapter(getActivity(), items);
        adapter.setTypeView(typeView);
        recyclerView.setAdapter(adapter);
    }

    //change type of recycler view item and return the new type
    public int changeRecyclerListItem() {
        // Type 0 (grid) becomes type 1 with one column; anything else becomes type 0 with three
        // columns. The new adapter wraps the same items, so nothing is reloaded, and the click
        // listener is attached again because it belonged to the old adapter. Any exception returns
        // 0.
        try {
            if (adapter.getTypeView() == 0) {
                //change recycler layout to list
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
                recyclerView.setLayoutManager(mLayoutManager);
                adapter = new RecentListAdapter(getActivity(), items);
                adapter.setTypeView(1);

            } else {
                //change recycler layout to grid
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
                recyclerView.setLayoutManager(mLayoutManager);
                adapter = new RecentListAdapter(getActivity(), items);
                adapter.setTypeView(0);
            }

            adapter.setOnItemClickListener(new RecentListAdapter.onItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (getActivity() != null) {
                        Intent movieDetailsActivity = new Intent(getActivity(), MovieDetailsActivity.class);
                        movieDetailsActivity.putExtra("movie_doc_id", items.get(pos).getMovie_id());
                        movieDetailsActivity.putExtra("name", items.get(pos).getMovieModel().getName());
                        startActivity(movieDetailsActivity);
                    }
                }

                @Override
                public void onLongItemClick(int pos) {

                }

                @Override
                public void onEpisodeNameClicked(int pos) {

                }
            });

            recyclerView.setAdapter(adapter);
            // Returns the new type, e.g. called while in grid mode it returns 1.
            return adapter.getTypeView();
        } catch (Exception e) {
            return 0;
        }
    }
}
