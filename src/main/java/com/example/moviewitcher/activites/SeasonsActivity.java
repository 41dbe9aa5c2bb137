/*
 * Lists the episodes of one movie's seasons from Firestore. onCreate reads the movie id and name
 * from the intent and builds the seasons path, then loadSeasons fetches all season documents and
 * fills seasonModels and the spinner names in the same order. Selecting a spinner entry sets
 * currentSpinnerPosition and episodesColRef and calls loadData, which replaces items with that
 * season's episodes. Tapping an episode opens ServersActivity with the movie, season and episode
 * ids, while the watched toggle changes only the in-memory model.
 */
package com.example.moviewitcher.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.EpisodesAdapter;
import com.example.moviewitcher.models.EpisodeModel;
import com.example.moviewitcher.models.SeasonModel;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class SeasonsActivity extends AppCompatActivity {

    /**
     * EpisodesAdapter holds this list instance, so it is cleared and refilled rather than
     * reassigned.
     */
    private final List<EpisodeModel> items = new ArrayList<>();
    /**
     * Indexes here match spinner positions because both are filled in the same loop in
     * loadSeasons; onItemSelected and onItemClick depend on that.
     */
    private final List<SeasonModel> seasonModels = new ArrayList<>();
    private RecyclerView recyclerView;
    private EpisodesAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;
    private DocumentSnapshot lastVisible;
    private boolean isLastItemReached;
    private String movieId;
    private String movieName;
    /**
     * This selects the ordering branch in getQuery.
     */
    private String queryType;
    private String seasonsColRef;

    private String episodesColRef;
    private int currentSpinnerPosition;
    /**
     * Incremented by each loadData call, so a reply can be checked against the most recent
     * request.
     */
    private int episodesRequest;

    private SmartMaterialSpinner<String> smartMaterialSpinner;
    private List<String> seasonNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        if (getIntent() != null) {
            movieId = getIntent().getStringExtra("movie_id");
            movieName = getIntent().getStringExtra("movie_name");
        }
        // For example, a movie id "m1" gives "Movies/m1/seasons".
        seasonsColRef = "Movies/" + movieId + "/seasons";


        // initialize layout
        initToolbar();
        recyclerView = findViewById(R.id.episodes_recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        errorLayout = findViewById(R.id.loading_error_layout);
        errorImage = findViewById(R.id.loading_error_image);
        errorText = findViewById(R.id.loading_error_message);
        errorBtn = findViewById(R.id.loading_error_btn);
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // initialize recycler view
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new EpisodesAdapter(this, items);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new EpisodesAdapter.onItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                Intent i = new Intent(SeasonsActivity.this, ServersActivity.class);
                i.putExtra("movie_id", movieId);
                i.putExtra("movie_name", movieName);
                // currentSpinnerPosition points to the season whose episodes are in items, so the
                // season id and episode id passed here belong together.
                i.putExtra("season_id", seasonModels.get(currentSpinnerPosition).getDocId());
                i.putExtra("episode_id", items.get(position).getDocId());
                i.putExtra("episode_name", items.get(position).getName());
                i.putExtra("comments_closed", false);
                startActivity(i);
            }

            @Override
            public void onWatchedClick(int position) {
                checkWatchStatus(position);
            }

        });

        // queryType is set before any load because getQuery switches on it, and a switch on a null
        // String throws a NullPointerException.
        queryType = "episodes_listing_ascending";
        loadSeasons();
    }

    private void loadSeasons() {
        progressBar.setVisibility(View.VISIBLE);
        FirebaseFirestore.getInstance()
                .collection(seasonsColRef)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                // When a movie has no seasons, the error layout is shown and the
                                // spinner is never initialised.
                                if (task.getResult().size() == 0) {
                                    showErrorLayout("لا يوجد بيانات!", R.drawable.icon_close);
                                } else {
                                    List<String> seasons = new ArrayList<>();
                                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                        seasons.add(documentSnapshot.getString("name"));
                                        // Each document is read twice: its "name" for the spinner
                                        // label and the whole object for its doc id.
                                        SeasonModel seasonModel = documentSnapshot.toObject(SeasonModel.class);
                                        seasonModels.add(seasonModel);
                                    }
                                    // The spinner is filled only after the loop, so names and
                                    // models have the same length when positions are used.
                                    initSpinner(seasons);
                                    progressBar.setVisibility(View.GONE);
                                    // showErrorLayout hides the list, so visibility is restored
                                    // here.
                                    recyclerView.setVisibility(View.VISIBLE); // return recycler view visibility
                                    adapter.notifyDataSetChanged();
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        } else {
                            showErrorLayout(getString(R.string.error_in_loading), R.drawable.cancle_icon);
                        }
                    }
                });
    }

    private void initSpinner(List<String> seasons) {

        smartMaterialSpinner = findViewById(R.id.spinner1);

        seasonNames = new ArrayList<>();
        seasonNames.addAll(seasons);

        smartMaterialSpinner.setItem(seasonNames);
        // The listener is attached after this call; episodes load only when onItemSelected reports
        // a position.
        smartMaterialSpinner.setSelection(0);

        smartMaterialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                currentSpinnerPosition = i;
                // For example, "Movies/m1/seasons" with season doc id "s2" gives
                // "Movies/m1/seasons/s2/episodes".
                episodesColRef = seasonsColRef + "/" + seasonModels.get(i).getDocId() + "/episodes";
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        smartMaterialSpinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


    private void checkWatchStatus(int position) {
        // A null user id means no one is signed in, and the watched flag is left unchanged.
        if (SharedPrefHelper.getUserId(this) == null) {
            Toast.makeText(this, "يجب تسجيل الدخول", Toast.LENGTH_SHORT).show();
            return;
        }
        // This flips the flag on the model only; this method writes nothing to Firestore or
        // preferences.
        if (!items.get(position).isWatched())
            items.get(position).setWatched(true);
        else
            items.get(position).setWatched(false);

        // Only the tapped row is redrawn.
        adapter.notifyItemChanged(position);
    }


    /**
     * Loads all episodes of the selected season in one request, because getQuery(false) applies no
     * paging. items is cleared before the request, and only the reply to the latest request is
     * used.
     */
    private void loadData() {
        // The previous season's episodes are cleared first, so they are not shown while the new
        // season loads.
        items.clear();
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // For example, picking season one and then season two quickly creates requests 1 and 2;
        // when reply 1 arrives, episodesRequest is already 2, so that reply is discarded.
        final int request = ++episodesRequest;

        getQuery(false)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A season left before its episodes arrived: its reply is dropped.
                        if (request != episodesRequest) return;
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                if (task.getResult().size() == 0) {
                                    showErrorLayout("لا يوجد بيانات!", R.drawable.icon_close);
                                } else {
                                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                        // Documents that map to null are skipped instead of being
                                        // added as empty rows.
                                        EpisodeModel episodeModel = documentSnapshot.toObject(EpisodeModel.class);
                                        if (episodeModel != null) {
                                            // Only the latest request's reply gets here, so
                                            // episodesColRef is still the season it asked for.
                                            episodeModel.setDocRef(episodesColRef + "/" + documentSnapshot.getId());
                                            items.add(episodeModel);
                                        }
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        } else {
                            showErrorLayout(getString(R.string.error_in_loading), R.drawable.cancle_icon);
                        }
                    }
                });
    }


    /**
     * A null message or an image id of 0 leaves the previous text or image in place.
     */
    private void showErrorLayout(String errorMessage, int errorImageVId) {
        if (errorMessage != null)
            errorText.setText(errorMessage);
        if (errorImageVId != 0)
            errorImage.setImageResource(errorImageVId);

        // INVISIBLE hides the progress bar but keeps the space it occupies in the layout.
        progressBar.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }


    /**
     * Builds the episodes query for episodesColRef based on queryType; an unmatched queryType
     * leaves the query null. Ascending uses Firestore's default document-id order, while
     * descending sorts on the "doc_id" field. When addLimit is true, the query resumes after the
     * snapshot held in lastVisible.
     */
    public Query getQuery(boolean addLimit) {
        Query query = null;
        if (addLimit) {
            switch (queryType) {
                case "episodes_listing_ascending":
                    query = FirebaseFirestore.getInstance().collection(episodesColRef)
                            .startAfter(lastVisible);
                    break;
                case "episodes_listing_descending":
                    query = FirebaseFirestore.getInstance().collection(episodesColRef)
                            .orderBy("doc_id", Query.Direction.DESCENDING)
                            .startAfter(lastVisible);
                    break;
            }
        } else {
            switch (queryType) {
                case "episodes_listing_ascending":
                    query = FirebaseFirestore.getInstance().collection(episodesColRef);
                    break;
                case "episodes_listing_descending":
                    query = FirebaseFirestore.getInstance().collection(episodesColRef)
                            .orderBy("doc_id", Query.Direction.DESCENDING);
                    break;
            }
        }
        return query;
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle(movieName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false marks every menu item click as not handled.
                return false;
            }
        });
    }
}
