/*
 * Runs the load cycle for one movie grid: onCreateView wires the views, reads type and genre_type
 * from the arguments and calls reload, which empties the list, resets paging state, shows the
 * spinner and fetches the first page. Later pages come from the scroll listener, which runs
 * getQuery(true) from the lastVisible cursor while isLastItemReached is false. Both paths map
 * documents into items, move the cursor through updateLastVisible and report the inserted range
 * through showResults; failures and an empty first page go to the error layout through
 * showMessage.
 */
package com.example.moviewitcher.main_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.MovieDetailsActivity;
import com.example.moviewitcher.adapters.MovieListAdapter;
import com.example.moviewitcher.models.MovieModel;
import com.example.moviewitcher.utils.EndlessRecyclerViewScrollListener;
import com.example.moviewitcher.utils.MovieFilters;
import com.example.moviewitcher.utils.MoviesListQueries;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged three-column grid of documents from the Firestore "Movies" collection. It loads 24 per
 * page, filtered by type and optionally by genre, or, once setQueryType/setQueryType2 has set a
 * category, pages of 21 from MoviesListQueries.getMainQuery.
 */
public class MoviesListFragment extends Fragment{

    private RecyclerView recyclerView;
    private MovieListAdapter adapter;

    private GridLayoutManager layoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Cursor for the next page: the last document of the most recent full page, or null before any
     * full page.
     */
    private DocumentSnapshot lastVisible = null;

    private ProgressBar progressBar;
    private LinearLayout loadMoreLayout;

    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;

    private String type;
    private String genreType;

    // Set by setQueryType/setQueryType2; null keeps the type/genre queries.
    private String category;
    private MovieFilters filters;

    /**
     * Set once a page returns fewer documents than the page size of the query in use. It blocks
     * further load-more queries until reload resets it.
     */
    private boolean isLastItemReached  = false;

    /**
     * The same list object is handed to MovieListAdapter, so each add or clear here is followed by
     * a notify call on the adapter.
     */
    private List<MovieModel> items = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movies_list_fragment, container, false);

        // Without a context the adapter and layout manager cannot be built, so the bare view is
        // returned and no loading starts.
        if(getContext()==null)
            return view;


        progressBar= view.findViewById(R.id.progress_bar);
        loadMoreLayout=view.findViewById(R.id.progress_bar_layout);

        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipe_refresh_layout);

        initRecyclerView(view);

        initErrorLayout(view);

        // Read before reload below, since the first query already needs type and genreType.
        if(getArguments()!=null){
            type = getArguments().getString("type");
            genreType = getArguments().getString("genre_type");
        }

        adapter.setOnItemClickListener(new MovieListAdapter.onItemClickListener() {
            @Override
            public void onClickListener(int position) {
                Intent intent = new Intent(getContext(), MovieDetailsActivity.class);
                intent.putExtra("movie_doc_id",items.get(position).getDocId());
                startActivity(intent);
            }
        });

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The pull gesture's spinner stops at once; progress is then shown by the progress
                // bar that showLoading makes visible.
                pullToRefresh.setRefreshing(false);
            }
        });

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, int lastVisibleItemPosition, RecyclerView view) {
                // After a short page this makes onLoadMore do nothing, however far the user
                // scrolls.
                if(!isLastItemReached) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    getQuery(true).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // On failure or a missing result, the grid already shown is hidden
                            // behind the error layout, whose button reloads from the first page.
                            if(task.isSuccessful() && task.getResult()!=null) {

                                // New rows go at the end, so the insert range starts at the old
                                // size; with 24 items and a fully mapped page of 24, positions 24
                                // to 47 are notified.
                                int firstItemToInsertPosition = items.size();

                                for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                    addObjectToItems(documentSnapshot);
                                }
                                // Skipped documents are not counted.
                                int newItemsCount = items.size() - firstItemToInsertPosition;

                                // Uses the raw document count, not newItemsCount, so a skipped
                                // document does not end paging early.
                                updateLastVisible(task);

                                showResults(newItemsCount, firstItemToInsertPosition);
                            }else if(getContext()!=null)
                                showMessage(getResources().getString(R.string.error_in_loading));
                        }
                    });
                }
            }
        };
        // Attached before reload because clearData calls scrollListener.resetState, which needs
        // this field set.
        recyclerView.addOnScrollListener(scrollListener);
        reload();

        return view;
    }
/** ----------------------------------------------------------------------------------------------
 * Methods --------------------------------------------------------------------------------------------------
 * --------------------------------------------------------------------------------------------- */
    private void initRecyclerView(View view){
        recyclerView=view.findViewById(R.id.movies_list_recycler_view);

        // Three columns per row.
        layoutManager = new GridLayoutManager(getContext(), 3);

        adapter=new MovieListAdapter(getContext(),items);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
    }

    private void initErrorLayout(View view){
        errorLayout = view.findViewById(R.id.loading_error_layout);
        errorImage = view.findViewById(R.id.loading_error_image);
        errorText = view.findViewById(R.id.loading_error_message);
        errorBtn=view.findViewById(R.id.loading_error_btn);
        // Retry restarts from the first page rather than repeating the failed request.
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
    }

    public void reload() {
        // Order matters: clearData resets the cursor and end flag that getQuery and
        // updateLastVisible use, and showLoading hides any earlier error before the request goes
        // out.
        clearData();
        showLoading();
        loadMoviesList();
    }

    public void clearData(){
        // notifyDataSetChanged is skipped when the list is already empty, as on the first load.
        if(items.size()>0){
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // With the flag false and the cursor null, the next query fetches the first page and
        // load-more is allowed again.
        isLastItemReached =false;
        lastVisible = null;
        scrollListener.resetState();
    }

    public void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadMoviesList(){
        getQuery(false).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful()){

                    // An empty first page shows a message instead of the grid, and
                    // updateLastVisible is not called for it.
                    if(task.getResult().size()==0)
                        showMessage("لا يوجد بيانات!");
                    else {

                        if(task.getResult()!=null) {

                            // After reload has cleared items this is 0, so the first page inserts
                            // from position 0.
                            int firstItemToInsertPosition = items.size();

                            for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                addObjectToItems(documentSnapshot);
                            }
                            // Skipped documents are not counted.
                            int newItemsCount = items.size() - firstItemToInsertPosition;

                            updateLastVisible(task);

                            showResults(newItemsCount, firstItemToInsertPosition);
                        }
                    }
                }else{
                    if(task.getException()!=null)
                        Log.e("firesotre error",task.getException().getMessage());
                    // A fragment that has left its screen meanwhile has no resources to read.
                    if(getContext()!=null)
                        showMessage(getResources().getString(R.string.error_in_loading));
                }
            }
        });
    }

    private Query getQuery(boolean moreItems){
        // A category takes priority over type and genre and is read on each call, so setting it
        // after the first load changes only later queries; reload restarts from the first page.
        if(category != null)
            return MoviesListQueries.getMainQuery(moreItems, category, lastVisible, getContext(), filters);
        if(moreItems) {
            // A genre filter orders by favourite count, highest first; without one, by name
            // ascending. Each load-more variant repeats the matching first-page query and adds
            // startAfter(lastVisible), so the cursor matches the same ordering across pages.
            if (genreType != null)
                return FirebaseFirestore.getInstance().collection("Movies")
                        .whereEqualTo("type", type)
                        .whereArrayContains("genres", genreType)
                        .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                        .limit(24)
                        .startAfter(lastVisible);
            else
                    return FirebaseFirestore.getInstance().collection("Movies")
                            .whereEqualTo("type", type)
                            .orderBy("name", Query.Direction.ASCENDING)
                            .limit(24)
                            .startAfter(lastVisible);
        }else{
            if (genreType != null)
                return FirebaseFirestore.getInstance().collection("Movies")
                        .whereEqualTo("type", type)
                        .whereArrayContains("genres", genreType)
                        .orderBy("statictes.fav_count", Query.Direction.DESCENDING)
                        .limit(24);
            else
                return FirebaseFirestore.getInstance().collection("Movies")
                        .whereEqualTo("type", type)
                        .orderBy("name", Query.Direction.ASCENDING)
                        .limit(24);
        }
    }

    private void updateLastVisible(Task<QuerySnapshot> task){
        if(task.getResult()!=null) {
            // A page shorter than the page size (21 for a category query, else 24) marks the end.
            // A full page moves the cursor to its last document. Example: 50 matches load as pages
            // of 24, 24 and 2, and the page of 2 sets the flag. With exactly 48 matches, a third
            // query returns 0 documents and sets it.
            if (task.getResult().size() < (category != null ? 21 : 24)) {
                isLastItemReached = true;
            } else {
                lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
            }
        }
    }

    private void addObjectToItems(DocumentSnapshot documentSnapshot){
        try {
            // A document that cannot be mapped, or maps to null, is left out of items, so a page
            // may add fewer rows than it fetched.
            MovieModel movieModel = documentSnapshot.toObject(MovieModel.class);
            if(movieModel!=null){
                // The stored reference is the collection path plus the document id, e.g.
                // Movies/abc for a document with id abc.
                movieModel.setDocRef("Movies/"+documentSnapshot.getId());

                items.add(movieModel);
            }
        }catch (Exception e){

        }
    }

    public void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setImageResource(R.drawable.cancle_icon);
        errorText.setText(message);
        // The retry button is shown for both the empty-page message and the failure message.
        errorBtn.setVisibility(View.VISIBLE);
    }

    public void showResults(int newItemCount, int firstItemToInsertPosition) {
        if(loadMoreLayout.getVisibility() == View.VISIBLE)
            loadMoreLayout.setVisibility(View.GONE);

        // Notifies only the inserted range, so rows already on screen are not rebound; with 0 new
        // rows nothing is inserted.
        adapter.notifyItemRangeInserted(firstItemToInsertPosition,newItemCount);
        progressBar.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        // Undoes showLoading, which hid the grid.
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the category from MoviesListQueries, with value in the filter field that category
     * reads: genre for *_genre, country for *_country, type otherwise (e.g. all_highest_rated).
     */
    public void setQueryType(String category, String value){
        this.category = category;
        // A new MovieFilters on each call, so a value from an earlier category does not carry
        // over.
        filters = new MovieFilters();
        if(category.endsWith("genre"))
            filters.genre = value;
        else if(category.endsWith("country"))
            filters.country = value;
        else
            filters.type = value;
    }

    // For all_type_genre and all_type_country: type plus the genre or country value.
    public void setQueryType2(String category, String type, String value){
        setQueryType(category, value);
        // Must come after setQueryType, which replaces filters with a new object.
        filters.type = type;
    }

}
