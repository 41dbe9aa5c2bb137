/*
 * Shows the episodes of one movie, read from a Firestore subcollection, and opens the server list
 * for a tapped episode. onCreate reads the movie id and name from the launching intent and builds
 * the collection path from the id. It then wires the views and adapter, fixes queryType to the
 * ascending listing and calls loadData. loadData asks getQuery for a first-page query, turns each
 * returned document into an EpisodeModel and appends it to items, or swaps in the error layout.
 * The adapter's callbacks index into that same items list, so adapter positions must match list
 * indexes.
 */
package com.example.moviewitcher.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.EpisodesAdapter;
import com.example.moviewitcher.models.EpisodeModel;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class EpisodesActivity extends AppCompatActivity{

    /**
     * collectionRef is built once in onCreate from movieId; for example, id "42" gives
     * "Movies/42/episodes". Every query and every stored document path uses it.
     */
    private String movieName, queryType, movieId, collectionRef;
    /**
     * The adapter is given this exact list instance, so it is changed in place and followed by
     * notify calls rather than replaced.
     */
    private final List<EpisodeModel> items = new ArrayList<>();
    /**
     * Cursor document handed to startAfter when getQuery builds a load-more query.
     */
    private DocumentSnapshot lastVisible;
    private boolean isLastItemReached;
    private RecyclerView recyclerView;
    private EpisodesAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);

        if (getIntent() != null){
            movieId = getIntent().getStringExtra("movie_id");
            movieName = getIntent().getStringExtra("movie_name");
            collectionRef = "Movies/" + movieId + "/episodes";
        }

        // initToolbar reads movieName for the title, so it must run after the intent extras are
        // read above.
        initToolbar();
        //findViews
        recyclerView = findViewById(R.id.episodes_recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        errorLayout = findViewById(R.id.loading_error_layout);
        errorImage = findViewById(R.id.loading_error_image);
        errorText = findViewById(R.id.loading_error_message);
        errorBtn = findViewById(R.id.loading_error_btn);

        //on error clicked listener
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //recycler view setting
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        //initialize adapter
        adapter = new EpisodesAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Both callbacks receive adapter positions and use them directly as indexes into items.
        adapter.setOnItemClickListener(new EpisodesAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent i = new Intent(EpisodesActivity.this, ServersActivity.class);
                i.putExtra("movie_id", movieId);
                i.putExtra("movie_name", movieName);
                // The episode's Firestore document id and name travel with the movie id and name,
                // and comments_closed is sent as false.
                i.putExtra("episode_id", items.get(position).getDocId());
                i.putExtra("episode_name", items.get(position).getName());
                i.putExtra("comments_closed",false);
                startActivity(i);
            }

            @Override
            public void onWatchedClick(int position) {
                //mark as watched
                checkWatchStatus(position);
            }
        });
        //default loading type
        queryType = "episodes_listing_ascending";
        //load data
        loadData();
    }

    /**
     * Watching needs a signed-in user: with no stored user id, a toast is shown and the model is
     * left unchanged. Otherwise the isWatched flag on the in-memory model is flipped, and only
     * that row is redrawn through notifyItemChanged.
     */
    private void checkWatchStatus(int position) {
        if(SharedPrefHelper.getUserId(this) == null){
            Toast.makeText(this, "يجب تسجيل الدخول", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!items.get(position).isWatched()) {
            items.get(position).setWatched(true);
        }
        else {
            items.get(position).setWatched(false);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * The first page is loaded with getQuery(false). A successful empty result shows the error
     * layout with a fixed message and the close icon. Otherwise each document is mapped to an
     * EpisodeModel, skipping any that map to null, and the whole batch is shown at once. A failed
     * task shows the error layout with the error_in_loading string instead.
     */
    private void loadData() {
        getQuery(false).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    if (task.getResult() != null){
                        if (task.getResult().size() == 0){
                            showErrorLayout("لا يوجد بيانات!", R.drawable.icon_close);
                        } else {
                            for (DocumentSnapshot snapshot : task.getResult()){
                                EpisodeModel model = snapshot.toObject(EpisodeModel.class);
                                if (model != null){
                                    // Stores the full document path on the model; for example,
                                    // collectionRef "Movies/42/episodes" and document id "e1" give
                                    // "Movies/42/episodes/e1".
                                    model.setDocRef(collectionRef + "/" + snapshot.getId());
                                    items.add(model);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A full refresh is used because a whole batch was appended, not a
                            // single row.
                            adapter.notifyDataSetChanged();
                            //scroll to first item
                            recyclerView.scrollToPosition(0);
                        }
                    }
                } else {
                    showErrorLayout(getString(R.string.error_in_loading), R.drawable.cancle_icon);
                }
            }
        });
    }

    //query method
    public Query getQuery(boolean loadMore){
        // Builds the query from queryType and loadMore. The ascending listing uses the
        // collection's default order with no orderBy, while the descending listing orders by the
        // "doc_id" field. With loadMore, startAfter(lastVisible) is added to either one. A
        // queryType matching neither case leaves query null, and null is returned.
        Query query = null;
        if (loadMore){
            switch (queryType){
                case "episodes_listing_ascending":
                    query = FirebaseFirestore.getInstance().collection(collectionRef).startAfter(lastVisible);
                    break;
                case "episodes_listing_descending":
                    query = FirebaseFirestore.getInstance().collection(collectionRef).orderBy("doc_id", Query.Direction.DESCENDING)
                            .startAfter(lastVisible);
                    break;
            }
        } else {
            switch (queryType){
                case "episodes_listing_ascending":
                    query = FirebaseFirestore.getInstance().collection(collectionRef);
                    break;
                case "episodes_listing_descending":
                    query = FirebaseFirestore.getInstance().collection(collectionRef).orderBy("doc_id", Query.Direction.DESCENDING);
                    break;
            }
        }
        return query;
    }

    //show error layout method
    private void showErrorLayout(String message, int img){
        // A null message or a zero image id keeps whatever text or image the error views already
        // hold. The progress bar, error layout and list are then switched so that only the error
        // layout shows.
        if (message != null) {
            errorText.setText(message);
        }
        if (img != 0) {
            errorImage.setImageResource(img);
        }
        progressBar.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.material_toolbar);
        // movieName was set in onCreate before this method runs, so the title is the movie's name.
        toolbar.setTitle(movieName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning false leaves menu clicks unconsumed, so no toolbar menu item is handled here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
    }
}
