/*
 * Shows a searchable list of movies from an Algolia index and lets a signed-in user mark hits as
 * favourites. Each search clears the list, builds a client from the app id and key stored in
 * preferences, and sends an async query. Only the reply to the latest query fills items, which is
 * then matched against the favourites kept locally in LitePal. A heart tap updates the row at
 * once, then writes or deletes the favourite document in Firestore and mirrors that change into
 * LitePal only when the request succeeds. items is the list the adapter reads, so each change to
 * it is followed by a notify call.
 */
package com.example.moviewitcher.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.SearchMovieAdapter;
import com.example.moviewitcher.models.FavMovie;
import com.example.moviewitcher.models.SearchMovieModel;
import com.example.moviewitcher.utils.FireStoreHelper;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.StaticMethods;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class SearchActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private SearchMovieAdapter adapter;
    private GridLayoutManager layoutManager;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;
    private SearchView searchView;

    private Client client;
    private Index index;
    private Query query;

    /**
     * The adapter holds this exact list instance, so it is cleared and refilled but never
     * reassigned.
     */
    private final List<SearchMovieModel> items = new ArrayList<>();
    /**
     * A null value means no signed-in user, and heart taps are then refused with a toast.
     */
    private String userId;
    private List<FavMovie> allFavMovies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        userId = SharedPrefHelper.getStringData(this, SharedPrefHelper.user_doc_id);
        // The favourites snapshot is read here and refreshed with each search response and in
        // onRestart. showResults matches hits against this snapshot.
        allFavMovies = LitePal.findAll(FavMovie.class);

        progressBar = findViewById(R.id.progress_bar);
        initToolbar();
        initRecyclerView();
        initErrorLayout();
        // An empty query runs a first search so the screen has content before the user types
        // anything.
        search("");

        adapter.setOnItemClickListener(new SearchMovieAdapter.onItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                Intent i = new Intent(SearchActivity.this, MovieDetailsActivity.class);
                // The detail screen receives the hit's Algolia objectID under "movie_doc_id",
                // which is also the Firestore document id.
                i.putExtra("movie_doc_id", items.get(position).getDocId());
                startActivity(i);
            }

            @Override
            public void onImageClicked(int position) {
                // Prefers the large poster and falls back to the medium one. A hit without a poster
                // opens nothing.
                if (items.get(position).getPoster() != null && items.get(position).getPoster().get("large") != null)
                    LargeImageDialog.show(SearchActivity.this, items.get(position).getPoster().get("large").toString());
                else if (items.get(position).getPoster() != null)
                    LargeImageDialog.show(SearchActivity.this, items.get(position).getPoster().get("medium").toString());
            }

            @Override
            public void onHeartClicked(final int position) {
                if (userId == null)
                    Toast.makeText(SearchActivity.this, "يجب تسجيل الدخول", Toast.LENGTH_SHORT).show();
                else {
                    // The current flag picks the direction, so each tap toggles between adding and
                    // removing.
                    if (!items.get(position).isUserFav())
                        addMovieToDatabase(position);
                    else
                        removeMovieFromDatabase(position);
                }
            }
        });


    }

    private void removeMovieFromDatabase(final int position) {
        // The row is redrawn before the request is sent; the LitePal copy changes only after
        // Firestore reports success.
        items.get(position).setUserFav(false);
        adapter.notifyItemChanged(position);
        // Kept here: a new search may replace the rows before Firestore answers.
        final String docId = items.get(position).getDocId();

        // The favourite document is keyed by the movie doc id, so each user has at most one
        // favourite document per movie.
        FirebaseFirestore.getInstance().collection(FireStoreHelper.getUserFavColRef(userId))
                .document(docId)
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            LitePal.deleteAll(FavMovie.class, "movie_doc_id = ?", docId);
                    }
                });
    }

    private void addMovieToDatabase(final int position) {
        items.get(position).setUserFav(true);
        adapter.notifyItemChanged(position);
        Map<String, Object> map = new HashMap<>();
        // The stored document holds only a server-side timestamp; the movie is identified by the
        // document id.
        map.put("date", FieldValue.serverTimestamp());
        final String docId = items.get(position).getDocId();
        // Because the document id is fixed, a repeated add overwrites the same document instead of
        // creating a second one.
        FirebaseFirestore.getInstance().collection(FireStoreHelper.getUserFavColRef(userId))
                .document(docId)
                .set(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The local row stores only the movie doc id, which is the value
                            // showResults compares against.
                            FavMovie favAnime = new FavMovie();
                            favAnime.setMovie_doc_id(docId);
                            favAnime.save();
                        }
                    }
                });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.anime_list_recycler_view);
        // A span count of 1 gives a single column, so the grid behaves like a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        adapter = new SearchMovieAdapter(this, items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }


    private void initErrorLayout() {
        errorLayout = findViewById(R.id.loading_error_layout);
        errorImage = findViewById(R.id.loading_error_image);
        errorText = findViewById(R.id.loading_error_message);
        errorBtn = findViewById(R.id.loading_error_btn);
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu2, menu);
        MenuItem searchItem = menu.findItem(R.id.search_action);
        // The SearchView must come from this menu item's action view, since the query listener is
        // attached to it below.
        searchView = (SearchView) searchItem.getActionView();
        View search_plate = searchView.findViewById(R.id.search_plate);
        // search_plate is the SearchView's internal text area, and only its background is
        // recoloured here.
        search_plate.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        searchView.setQueryHint("اكتب اسم الفيلم");
        // The view is expanded and focused as soon as the menu is built, so the user can type
        // without first tapping the search icon.
        searchView.onActionViewExpanded();
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit ignores empty text, but onQueryTextChange below searches every change,
                // including an emptied box, which reruns the empty query.
                if (!query.equals(""))
                    search(query);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke starts a new request; loadAlgoliaData discards replies that
                // arrive for superseded queries.
                search(newText);
                return false;
            }
        });
        return true;
    }


    /**
     * The "is_search_active" preference acts as a switch. When it is false, only the error layout
     * is shown and no request is made. The client is rebuilt on every call from the stored app id
     * and key. If either is missing, the spinner is hidden and a toast is shown after the list has
     * been cleared.
     */
    private void search(String searchText) {
        if (!SharedPrefHelper.getBooleanData(this, "is_search_active")) {
            showErrorLayout();
            return;
        }

        // The old hits are cleared before loading starts, so stale results are not shown while the
        // new request is pending.
        clearData();
        showLoading();

        String searchApiKey = SharedPrefHelper.getStringData(this, "algolia_api_key");
        String appId = SharedPrefHelper.getStringData(this, "algolia_app_id");
        if (searchApiKey != null && appId != null) {
            client = new Client(appId, searchApiKey);
            // The index name is fixed; only the credentials come from preferences.
            index = client.getIndex("movies_movie_witcher");
            beginQuery(searchText);
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "خطأ في تحميل البيانات", Toast.LENGTH_SHORT).show();
        }
    }

    private void showErrorLayout() {
        progressBar.setVisibility(View.GONE);
        errorImage.setImageResource(R.drawable.error_icon);
        errorText.setText("سوف يعود البحث للعمل مجددا في اقرب وقت.");
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void clearData() {
        items.clear();
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(int resource, String message) {
        errorImage.setImageResource(resource);
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    private void beginQuery(String searchText) {
        // Only these attributes are fetched; addItemToList reads objectID, name, type and poster
        // from each hit.
        query = new Query(searchText)
                .setAttributesToRetrieve("objectID", "name", "type", "poster", "tags")
                .setHitsPerPage(500);
        query.setPage(0);
        loadAlgoliaData();
    }

    private void loadAlgoliaData() {
        // beginQuery builds a new Query object for every search, so comparing references is enough
        // to tell whether this reply belongs to the latest search.
        final Query sent = query;
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // The answer to an earlier query is dropped once a later query has been sent.
                if (sent != query)
                    return;
                try {
                    if (error != null) {
                        // check error type
                        progressBar.setVisibility(View.GONE);
                        checkErrorType();
                        return;
                    }
                    // getJSONArray throws if "hits" is absent; the outer catch turns that into a
                    // toast.
                    final JSONArray jsonArray = content.getJSONArray("hits");
                    if (jsonArray.length() == 0) {
                        showError(R.drawable.error_icon, getString(R.string.no_results_found));
                    } else {
                        // Cleared again so the list holds only this response's hits.
                        items.clear();
                        // Each hit is parsed inside its own try, so one malformed hit is skipped
                        // and the rest are still listed.
                        for (int i = 0; i < jsonArray.length(); i++)
                            try {
                                addItemToList(jsonArray.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        // Favourites changed on this screen since the last search count too.
                        allFavMovies = LitePal.findAll(FavMovie.class);
                        showResults();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SearchActivity.this, getString(R.string.error_in_showing_result), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each item is compared with every favourite until a match is found, so 500 hits and 20
     * favourites cost up to 10,000 comparisons. The method only sets flags to true and never
     * clears them, so callers reset the flags first when favourites may have been removed.
     */
    private void showResults() {
        // check the data is in the user's fav
        for (int i = 0; i < items.size(); i++)
            for (FavMovie favAnime : allFavMovies) {
                if (items.get(i).getDocId().equals(favAnime.getMovie_doc_id())) {
                    items.get(i).setUserFav(true);
                    break;
                }
            }

        progressBar.setVisibility(View.GONE);
        // A full refresh is used because any number of rows may have changed.
        adapter.notifyDataSetChanged();
    }

    private void checkErrorType() {
        // Toasts are shown instead of the error layout, separating no connection from other
        // request failures.
        if (!StaticMethods.checkConnection(this))
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, getString(R.string.error_in_showing_result), Toast.LENGTH_SHORT).show();
    }

    /**
     * "poster" is optional, but when present it must contain both "large" and "medium", or
     * getString throws. "name", "type" and "objectID" are required; a hit that lacks one is left
     * out. For example, objectID "abc" gives docRef "Movies/abc".
     */
    private void addItemToList(JSONObject jsonObjectData) throws JSONException {
        final SearchMovieModel searchMovieModel = new SearchMovieModel();
        if (jsonObjectData.has("poster")) {
            Map<String, Object> map = new HashMap<>();
            map.put("large", jsonObjectData.getJSONObject("poster").getString("large"));
            map.put("medium", jsonObjectData.getJSONObject("poster").getString("medium"));
            searchMovieModel.setPoster(map);
        }
        searchMovieModel.setName(jsonObjectData.getString("name"));
        searchMovieModel.setType(jsonObjectData.getString("type"));
        searchMovieModel.setDocId(jsonObjectData.getString("objectID"));
        // The docRef combines the fixed "Movies/" prefix with objectID, matching the Firestore
        // path of the movie document.
        searchMovieModel.setDocRef("Movies/" + jsonObjectData.getString("objectID"));

        items.add(searchMovieModel);
    }

    /**
     * The user may have changed favourites on another screen, so the snapshot is reloaded and
     * every flag is reset to false before showResults, which can only set flags to true.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        allFavMovies.clear();
        allFavMovies = LitePal.findAll(FavMovie.class);
        for (int i = 0; i < items.size(); i++)
            items.get(i).setUserFav(false);
        showResults();

    }
}
