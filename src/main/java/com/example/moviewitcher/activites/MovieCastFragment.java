/*
 * Shows one movie's cast in a three-column grid, reusing the layout and view ids of the
 * similar-titles screen. newInstance passes the movie id through the arguments, and onCreate reads
 * it. onCreateView then builds the grid and starts a single Firestore read of the movie's cast
 * document. That document's cast array becomes CastModel entries, placed in the list shared with
 * MoviesCastAdapter, and the view switches between loading, results and a message. Tapping a cast
 * member shows only their name in a toast.
 */
package com.example.moviewitcher.activites;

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

public class MovieCastFragment extends Fragment {

    private TextView errorText ;
    private MoviesCastAdapter adapter;
    /**
     * The same list object is given to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private List<CastModel> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private String movieId;

    public static MovieCastFragment newInstance(String movieId) {
        MovieCastFragment fragment = new MovieCastFragment();
        Bundle args = new Bundle();
        args.putString("movie_id" , movieId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments movieId stays null, and the document path built in loadData then
        // contains "null".
        if (getArguments()!=null){
            movieId = getArguments().getString("movie_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the similar-titles layout, so the progress bar, error text and list ids below
        // are the ones from that layout.
        View view = inflater.inflate(R.layout.fragment_more_like_this, container, false);
        // With no activity attached, only the bare view is returned; the fields stay unset and no
        // load starts.
        if (getActivity() == null ){
            return view ;
        }

        progressBar = view.findViewById(R.id.progress_bar);
        errorText = view.findViewById(R.id.error_text);
        recyclerView = view.findViewById(R.id.similar_anime_recycler_view);
        // A span count of 3 puts three cast members on each row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MoviesCastAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);

        showLoading();
        loadData();

        // The listener type is the one declared in MoreLikeThisAdapter. The handler reads the
        // tapped entry from the shared items list.
        adapter.setOnItemClickListener(new MoreLikeThisAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Toast.makeText(getContext(), items.get(position).getName(), Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    private void loadData() {

        // One-time read of the cast document. For the id tt123, the path is
        // Movies/tt123/cast/data.
        FirebaseFirestore.getInstance().document("Movies/"+movieId+"/cast/data").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            // A missing document, or one without a cast field, shows the no-data
                            // message.
                            if (task.getResult().exists()){
                                // Firestore gives an array of maps as a List of Map. A cast field
                                // of another type throws ClassCastException at this cast.
                                List<Map<String, Object>> cast = (List<Map<String, Object>>) task.getResult().get("cast");
                                if (cast != null){
                                    // A view made again (e.g. back from the back stack) loads
                                    // again, so the entries of the earlier load are dropped.
                                    items.clear();
                                    for( Map<String,Object>  itemMap : cast ){
                                        // Missing keys give null strings, which are passed into
                                        // CastModel unchanged.
                                        String imdb_id = (String) itemMap.get("imdb_id");
                                        String name = (String) itemMap.get("name");
                                        String image = (String) itemMap.get("image");

                                        // Keeps only imdb_id, name and image from each entry.
                                        CastModel castModel = new CastModel(imdb_id,name,image);
                                        items.add(castModel);
                                     }
                                     // Called once after the loop. An empty cast array shows an
                                     // empty grid rather than the message.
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
     * Needs the views found in onCreateView, so it can run only after a view was built with an
     * activity attached.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * showResults does not hide errorText, so a message stays visible once it has been shown.
     */
    private void showNoResult(String message) {
        progressBar.setVisibility(View.GONE);

        recyclerView.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);

    }

    /**
     * Picks one of two short toasts depending on StaticMethods.checkConnection, and shows neither
     * when the fragment has lost its activity.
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

        // The whole list was rebuilt, so every row is redrawn.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

    }
}
