/*
 * Shows the titles listed as similar to one movie in a one-column list. newInstance stores the
 * movie id in the arguments, and onCreate reads it before onCreateView starts the load. The load
 * reads one Firestore document, turns its moreLikeThis array into MoreLikeThisModel entries and
 * fills the list that the adapter also holds. showLoading, showResults and showNoResult then
 * switch between the progress bar, the list and the error text. A row tap opens
 * MovieDetailsActivity for the tapped entry.
 */
package com.example.moviewitcher.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.utils.StaticMethods;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreLikeThisFragment extends Fragment {

    private TextView errorText ;
    private MoreLikeThisAdapter adapter;
    /**
     * Created once per fragment and handed to the adapter, so it outlives each view. It is filled
     * in place and never replaced, so the adapter always reads the current entries.
     */
    private List<MoreLikeThisModel> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private String movieId;

    /**
     * Puts the id in the arguments Bundle under "movie_id", which Android restores when it
     * recreates the fragment; a constructor argument would be lost then.
     */
    public static MoreLikeThisFragment newInstance(String movieId) {
        MoreLikeThisFragment fragment = new MoreLikeThisFragment();
        Bundle args = new Bundle();
        args.putString("movie_id" , movieId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments movieId stays null, and the string concatenation in loadData then puts
        // "null" into the document path.
        if (getArguments()!=null){
            movieId = getArguments().getString("movie_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_like_this, container, false);
        // Without an attached activity, the bare layout is returned and no load starts. The view
        // fields then stay unset, so the show methods must not run in that case.
        if (getActivity() == null ){
            return view ;
        }

        progressBar = view.findViewById(R.id.progress_bar);
        errorText = view.findViewById(R.id.error_text);
        recyclerView = view.findViewById(R.id.similar_anime_recycler_view);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MoreLikeThisAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);

        // The progress bar is shown before the asynchronous read starts. The read's result arrives
        // later through the completion listener.
        showLoading();
        loadData();

        // items is the adapter's own list, so the clicked position indexes the same entry. The
        // details screen receives it under the extras "movie_doc_id" and "name".
        adapter.setOnItemClickListener(new MoreLikeThisAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), MovieDetailsActivity.class);
                intent.putExtra("movie_doc_id",items.get(position).getImdb_id());
                intent.putExtra("name",items.get(position).getName());
                startActivity(intent);

            }
        });

        return view;
    }

    private void loadData() {

        // Reads the document once, and the listener runs whether the read succeeds or fails. For
        // the id tt123, the path is Movies/tt123/more_like_this/data.
        FirebaseFirestore.getInstance().document("Movies/"+movieId+"/more_like_this/data").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            // A read that succeeds but finds no document, or one without a
                            // moreLikeThis field, shows the no-data message.
                            if (task.getResult().exists()){
                                // Firestore returns an array of maps as a List of Map, which is
                                // the reason for the unchecked cast and the annotation above. A
                                // moreLikeThis field that is not an array throws
                                // ClassCastException here.
                                List<Map<String,Object> > moreLikeThis = (List<Map<String,Object> >) task.getResult().get("moreLikeThis");
                                if (moreLikeThis != null){
                                    // A view made again (e.g. back from the back stack) loads
                                    // again, so the entries of the earlier load are dropped.
                                    items.clear();
                                    for( Map<String,Object>  itemMap : moreLikeThis ){
                                        // Each value is cast to String. A missing key yields null,
                                        // and the model receives that null.
                                        String imdb_id = (String) itemMap.get("imdb_id");
                                        String name = (String) itemMap.get("name");
                                        String image = (String) itemMap.get("image");
                                        String type = (String) itemMap.get("type");

                                        MoreLikeThisModel moreLikeThisModel = new MoreLikeThisModel(imdb_id,name,image,type);
                                         items.add(moreLikeThisModel);
                                     }
                                     // Runs once after the whole array has been added. An empty
                                     // array still shows the list, with no rows in it.
                                     showResults();
                                }
                                else {
                                    showNoResult("لا يوجد بيانات!");
                                }
                            }
                            else {
                                showNoResult("لا يوجد بيانات!");
                            }
                        }
                        else {
                            // A failed read says so, and the toast tells whether the connection is
                            // missing.
                            checkErrorType();
                            showNoResult("خطأ في تحميل البيانات");
                        }
                    }
                });

    }

    /**
     * Uses the views found in onCreateView, so it works only after that method has run with an
     * activity attached.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * showResults never hides errorText again. Once this message is shown, it stays visible for
     * the life of the view.
     */
    private void showNoResult(String message) {
        progressBar.setVisibility(View.GONE);

        recyclerView.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);

    }

    /**
     * Uses StaticMethods.checkConnection to separate a missing connection from other failures, and
     * shows a different short toast for each. Both toasts need the activity as context, so nothing
     * is shown when it is gone.
     */
    private void checkErrorType() {

                if (getActivity() != null){

                    if (  !StaticMethods.checkConnection(getActivity())  ) {
                        // No internet error
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "خطأ في تحميل البيانات "+ "برجاء  المحاولة لاحقا" , Toast.LENGTH_SHORT).show();
                    }
                }

    }


    public void showResults() {

        // Redraws every row, because the list was cleared and refilled in full.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

    }
}
