/*
 * Shows one of a signed-in user's movie lists as a three-column grid, paged from Firestore 24
 * entries at a time. A page query over the user's collection, chosen by queryType, fills movieIds.
 * loadMovieData then looks each id up in the Movies collection, appends the mapped rows to items
 * and tells the adapter which range was inserted. lastVisible and isLastItemReached carry the
 * paging cursor between pages, and clearData resets them before each reload. With deleteItems, a
 * long press or deleteAllItems removes Firestore documents after a confirm dialog, and fav
 * deletions also drop matching FavMovie rows through LitePal.
 */
package com.example.moviewitcher.main_fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.example.moviewitcher.models.FavMovie;
import com.example.moviewitcher.models.MovieModel;
import com.example.moviewitcher.utils.EndlessRecyclerViewScrollListener;
import com.example.moviewitcher.utils.FireStoreHelper;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.StaticMethods;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class UserListFragment extends Fragment {
    /**
     * Ids of the list documents from the latest page query only. It is cleared before each page so
     * loadMovieData looks up just the new ids, and each id is used as a Movies document id.
     */
    private List<String> movieIds = new ArrayList<>();
    /**
     * Backing list of the adapter, which is handed this same list in initRecyclerView, so every
     * change here must be followed by a matching notify call.
     */
    private List<MovieModel> items = new ArrayList<>();
    private MovieListAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;
    private ProgressBar progressBar,loadMoreProgressBar;
    /**
     * Last document of the latest full page and the startAfter cursor for the next one. It is null
     * before the first page and after clearData.
     */
    private DocumentSnapshot lastVisible;
    /**
     * Set when a page returns fewer than 24 documents; onLoadMore then does nothing until
     * clearData resets it.
     */
    private boolean isLastItemReached;
    private EndlessRecyclerViewScrollListener scrollListener;

    private String queryType;
    /**
     * Read from SharedPrefHelper on each onCreateView; when null, reload shows the empty message
     * and queries nothing.
     */
    private String userId;

    private boolean deleteItems;

    public UserListFragment() {
        // Required empty public constructor
    }


    /**
     * The values go into the arguments Bundle so a recreated fragment gets them back; onCreateView
     * reads them, with deleteItems defaulting to false.
     */
    public static UserListFragment newInstance(String queryType,boolean deleteItems) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString("queryType",queryType);
        args.putBoolean("deleteItems",deleteItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_user_list, container, false);
        userId= SharedPrefHelper.getStringData(getContext(), SharedPrefHelper.user_doc_id);
        if(getArguments()!=null)
        {
            queryType=getArguments().getString("queryType");
            deleteItems=getArguments().getBoolean("deleteItems",false);
        }

        // Without a context no views are bound and nothing loads, so the returned view stays
        // blank.
        if(getContext()==null)
        {
            return view;
        }
        progressBar=view.findViewById(R.id.progress_bar);
        loadMoreProgressBar = view.findViewById(R.id.load_more_progressBar);
        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipe_refresh_layout);
        // Must run before the listeners below, since it creates the adapter they are set on.
        initRecyclerView(view);
        initErrorLayout(view);
        adapter.setOnItemClickListener(new MovieListAdapter.onItemClickListener() {
            @Override
            public void onClickListener(int position) {
                Intent intent = new Intent(getContext(), MovieDetailsActivity.class);
                // position indexes items directly, which holds because every change to items is
                // reported to the adapter.
                intent.putExtra("movie_doc_id", items.get(position).getDocId());
                startActivity(intent);
            }
        });

        if(deleteItems)
        {
            adapter.setOnItemLongClickListener(new MovieListAdapter.onLongClickListener() {
                @Override
                public void onLongClickListener(int position) {
                    openConfirmDeleteDialog(position);
                }
            });
        }

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload only starts an asynchronous query, so the swipe spinner is hidden at once
                // and the full-screen progress bar covers the wait instead.
                reload();
                pullToRefresh.setRefreshing(false);
            }
        });


        scrollListener=new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, int lastVisibleItemPosition, RecyclerView view) {
                if(!isLastItemReached)
                {
                    // Ids of the previous page are dropped so only this page is fetched, while
                    // items keeps growing.
                    movieIds.clear();
                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                    getQuery(true).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if(task.isSuccessful())
                            {
                                if(task.getResult()!=null)
                                {
                                    for (DocumentSnapshot documentSnapshot:task.getResult()) {
                                        movieIds.add(documentSnapshot.getId());
                                    }
                                    // The cursor is moved before the movie lookups start, so a
                                    // further scroll event already asks for the page after this
                                    // one.
                                    updateLastVisible(task);
                                    loadMovieData();
                                }
                            }else if(task.getException()!=null)
                            {
                                // A failed page hides the grid and shows the error screen, whose
                                // button reloads from the first page.
                                StaticMethods.printError(task.getException().getMessage());
                                if(getContext()!=null)
                                    showMessage(getString(R.string.error_in_loading));
                            }
                        }
                    });
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Must come after scrollListener is assigned, because clearData calls resetState on it.
        reload();

        return view;
    }


    /**
     * Last-watched and fav pages are ordered by date, newest first. The four list keys share one
     * collection and filter on its type field with no orderBy, so those pages follow Firestore's
     * default document-id order. Every page is capped at 24 to match the check in
     * updateLastVisible, and with moreItems it starts after lastVisible.
     */
    public  Query getQuery(boolean moreItems)
    {
        Query query=null;
        if(moreItems)
        {
            switch (queryType){
                case "user_last_watched":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserLastWatchedColRef(userId))
                            .orderBy("date", Query.Direction.DESCENDING)
                            .limit(24).startAfter(lastVisible);
                    break;
                case "user_fav":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserFavColRef(userId))
                            .orderBy("date", Query.Direction.DESCENDING)
                            .limit(24).startAfter(lastVisible);
                    break;

                case "user_movies_list_watching":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","watching").limit(24).startAfter(lastVisible);
                    break;
                case "user_movies_list_completed":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","completed").limit(24).startAfter(lastVisible);
                    break;
                case "user_movies_list_on_Hold":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","on_Hold").limit(24).startAfter(lastVisible);
                    break;
                case "user_movies_list_pin":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","pin").limit(24).startAfter(lastVisible);
                    break;
            }
        }else
        {
            switch (queryType){
                case "user_last_watched":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserLastWatchedColRef(userId))
                            .orderBy("date", Query.Direction.DESCENDING)
                            .limit(24);
                    break;
                case "user_fav":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserFavColRef(userId))
                            .orderBy("date", Query.Direction.DESCENDING)
                            .limit(24);
                    break;
                case "user_movies_list_watching":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","watching").limit(24);
                    break;
                case "user_movies_list_completed":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","completed").limit(24);
                    break;
                case "user_movies_list_on_Hold":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","on_Hold").limit(24);
                    break;
                case "user_movies_list_pin":
                    query= FirebaseFirestore.getInstance()
                            .collection(FireStoreHelper.getUserListColRef(userId))
                            .whereEqualTo("type","pin").limit(24);
                    break;

            }
        }
        return query;
    }

    /**
     * The dialog cannot be closed by back or an outside touch, so only the two buttons end it.
     * Confirm deletes the entry at the position captured when the long press happened.
     */
    private void openConfirmDeleteDialog(int position) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);
        TextView header = dialog.findViewById(R.id.alert_header);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView confirmText = dialog.findViewById(R.id.confirm_text);
        TextView cancelText = dialog.findViewById(R.id.cancel_text);
        header.setText("حذف");
        alertMessage.setText("هل أنت متأكد من حذف العنصر المحدد؟");
        dialog.setCancelable(false);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog layout as the single delete; confirming removes the whole list through
     * deleteAllItemsFromFirestore.
     */
    private void openConfirmDeleteAllDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);
        TextView header = dialog.findViewById(R.id.alert_header);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView confirmText = dialog.findViewById(R.id.confirm_text);
        TextView cancelText = dialog.findViewById(R.id.cancel_text);
        header.setText("حذف الكل");
        alertMessage.setText("هل أنت متأكد من حذف الكل؟");
        dialog.setCancelable(false);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllItemsFromFirestore();
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Deletes every entry of the list in use (the whole collection, or for the list tabs every
     * entry of that type), not just the loaded pages, then shows the empty message.
     */
    private void deleteAllItemsFromFirestore()
    {
        // Picks the same collection getQuery uses: the two named keys map to their own collections
        // and every other key to the shared list collection.
        final String colRef = queryType.equals("user_last_watched") ? FireStoreHelper.getUserLastWatchedColRef(userId)
                : queryType.equals("user_fav") ? FireStoreHelper.getUserFavColRef(userId) : FireStoreHelper.getUserListColRef(userId);
        Query query = FirebaseFirestore.getInstance().collection(colRef);
        // For list tabs the type value is the key's suffix, for example user_movies_list_on_Hold
        // gives on_Hold, the same value getQuery filters on.
        if(queryType.startsWith("user_movies_list_"))
            query = query.whereEqualTo("type", queryType.substring("user_movies_list_".length()));
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful() && task.getResult()!=null)
                {
                    for (DocumentSnapshot documentSnapshot:task.getResult()) {
                        // Each document is deleted by its own call rather than a batch, and the
                        // results are not awaited.
                        FirebaseFirestore.getInstance().document(colRef+"/"+documentSnapshot.getId()).delete();
                    }
                }
            }
        });
        // All local FavMovie rows are removed at once, without waiting for the Firestore deletes.
        if(queryType.equals("user_fav"))
            LitePal.deleteAll(FavMovie.class);
        // The grid is emptied and the message shown right away, before the query above has
        // returned.
        clearData();
        showMessage("القائمة فارغة!");
    }

    private void deleteItem(int position)
    {
        if(queryType.equals("user_last_watched"))
        {
            String docRef = FireStoreHelper.getUserLastWatchedColRef( userId )+"/"+items.get(position).getDocId();
            FirebaseFirestore.getInstance().document(docRef).delete();
        }else if(queryType.equals("user_fav"))
        {
            String docId =items.get(position).getDocId();
            FirebaseFirestore.getInstance().collection(FireStoreHelper.getUserFavColRef( userId ))
                    .document(docId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Runs whether the delete succeeded or failed and removes the local
                            // FavMovie row with the same movie_doc_id.
                            LitePal.deleteAll(FavMovie.class,"movie_doc_id = ?",docId);
                        }
                    });
        }else
        {
            String docRef = FireStoreHelper.getUserListColRef( userId )+"/"+items.get(position).getDocId();
            FirebaseFirestore.getInstance().document(docRef).delete();
        }
        // The row leaves the grid at once without waiting for Firestore; notifyItemRemoved keeps
        // the adapter's positions in step with items.
        items.remove(position);
        adapter.notifyItemRemoved(position);

        if(items.size()==0)
        {
            showMessage("القائمة فارغة!");
        }
    }

    private void initErrorLayout(View view)
    {
        errorLayout=view.findViewById(R.id.loading_error_layout);
        errorImage=view.findViewById(R.id.loading_error_image);
        errorText=view.findViewById(R.id.loading_error_message);
        errorBtn=view.findViewById(R.id.loading_error_btn);
        // Retry starts again from the first page, whether the message came from an error or an
        // empty list.
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    private void initRecyclerView(View view)
    {
        recyclerView = view.findViewById(R.id.anime_list_recycler_view);
        // Three columns; the endless scroll listener is built on this same layoutManager to find
        // the last visible row.
        layoutManager = new GridLayoutManager(getContext(),3);
        // The adapter gets the fragment's own items list, so the notify calls elsewhere refer to
        // these rows.
        adapter=new MovieListAdapter(getContext(),items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts over from the first page: it clears rows and paging state, shows the full-screen
     * spinner, then runs the first query.
     */
    public void reload()
    {
        if(userId==null)
        {
            showMessage("القائمة فارغة!");
            return;
        }
        clearData();
        showLoading();
        loadList();
    }


    /**
     * notifyDataSetChanged runs only when there were rows to drop. Resetting the flag, the cursor
     * and the scroll listener makes the next onLoadMore fetch page two again.
     */
    public void clearData()
    {
        if(items.size()>0)
        {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        movieIds.clear();
        isLastItemReached=false;
        lastVisible=null;
        scrollListener.resetState();
    }


    public void showLoading()
    {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }


    /**
     * Loads the first page. An empty result shows the empty message; otherwise the ids are stored,
     * the cursor is set and the movie lookups start.
     */
    private void loadList()
    {
        getQuery(false).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful())
                {
                    if(task.getResult()!=null)
                    {
                        if(task.getResult().size()==0)
                        {
                            showMessage("القائمة فارغة!");
                        }else
                        {
                            for (DocumentSnapshot documentSnapshot:task.getResult()) {
                                movieIds.add(documentSnapshot.getId());
                            }
                            updateLastVisible(task);
                            loadMovieData();
                        }
                    }
                }else if(task.getException()!=null)
                {
                    StaticMethods.printError(task.getException().getMessage());
                    if(getContext()!=null)
                        showMessage(getString(R.string.error_in_loading));
                }
            }
        });

    }


    /**
     * One query per id filters Movies by document id, so a missing movie yields an empty snapshot
     * rather than a failure. whenAllSuccess returns the results in task order, so the rows keep
     * the page's order.
     */
    private void loadMovieData() {
        List<Task> tasks = new ArrayList<>();
        for (int i = 0; i < movieIds.size(); i++) {
            Task<QuerySnapshot> task = FirebaseFirestore.getInstance()
                    .collection("Movies")
                    .whereEqualTo(FieldPath.documentId(),movieIds.get(i))
                    .get();
            tasks.add(task);
        }

        Task<List<QuerySnapshot>> movieDataTasks = Tasks.whenAllSuccess(tasks.toArray(new Task[0]));

        if (movieDataTasks != null) {
            // This runs only when every lookup succeeds. With no ids the combined task succeeds
            // with an empty list: nothing is inserted and the load-more spinner is hidden.
            movieDataTasks.addOnSuccessListener(querySnapshots -> {
                if (querySnapshots.size() > 0) {
                    // New rows go after the existing ones. For example, with 24 rows shown and 20
                    // of 24 ids found, rows 24 to 43 are added and showResults gets (20, 24).
                    int firstItemToInsertPosition = items.size();
                    for (int i = 0; i < querySnapshots.size(); i++) {
                        for (DocumentSnapshot documentSnapshot : querySnapshots.get(i)) {
                            addObjectToItems(documentSnapshot);
                        }
                    }
                    // Movies no longer in "Movies", or not mapped, are not counted.
                    int newItemsCount = items.size() - firstItemToInsertPosition;
                    showResults(newItemsCount, firstItemToInsertPosition);
                } else {
                    loadMoreProgressBar.setVisibility(View.GONE);
                }
            });
            // Any lookup failing fails the whole page, which then shows the error screen.
            movieDataTasks.addOnFailureListener(e -> {
                if (getContext() != null)
                    showMessage(getString(R.string.error_in_loading));
            });
        }
    }


    /**
     * A page with fewer than 24 documents is the last one. A 24-document page moves lastVisible to
     * its 24th document, while a 10-document page sets isLastItemReached and leaves the cursor
     * alone. A final page of exactly 24 leads to one more query that returns nothing and then sets
     * the flag.
     */
    private void updateLastVisible(Task<QuerySnapshot> task)
    {
        if(task.getResult()!=null)
        {
            if(task.getResult().size()<24)
            {
                isLastItemReached=true;
            }else
            {
                lastVisible= task.getResult().getDocuments().get(task.getResult().size() -1);
            }
        }
    }


    /**
     * The Movies document id is kept as docId and docRef is built as Movies/ plus that id, which
     * the item click passes on as movie_doc_id.
     */
    private void addObjectToItems(DocumentSnapshot documentSnapshot)
    {
        try{
            MovieModel movieModel=documentSnapshot.toObject(MovieModel.class);
            if(movieModel!=null)
            {
                movieModel.setDocId(documentSnapshot.getId());
                movieModel.setDocRef("Movies/"+movieModel.getDocId());
                items.add(movieModel);
            }
        }
        catch (Exception e)
        {
            // documents that cannot be mapped are skipped
        }
    }

    /**
     * Shared by the empty and error cases. It hides both spinners and the grid, then shows the
     * message, the icon and the retry button.
     */
    public void showMessage(String message)
    {
        progressBar.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setImageResource(R.drawable.cancle_icon);
        errorText.setText(message);
        errorBtn.setVisibility(View.VISIBLE);
    }


    /**
     * The count and start must match the rows just appended to items. The grid is shown again
     * here, since showLoading hid it.
     */
    public void showResults(int newItemCount, int firstItemToInsertPosition) {
        loadMoreProgressBar.setVisibility(View.GONE);
        adapter.notifyItemRangeInserted(firstItemToInsertPosition,newItemCount);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Public entry point for clearing the whole list; it only opens the confirm dialog, and the
     * delete runs on confirm.
     */
    public void deleteAllItems()
    {
        openConfirmDeleteAllDialog();
    }
}
