/*
 * Lists app entries from the Firestore "OurApps" collection, sorted ascending by their "order"
 * field, and opens an entry's link when its download button is tapped. onCreate wires the toolbar,
 * list, adapter and error views, then starts loadData. loadData fills the shared items list and
 * ends in either showResults or showErrorLayout. openBrowser first tries a launcher intent aimed
 * at Chrome's main component with the URL as data. It falls back to a plain VIEW intent when that
 * component cannot be started.
 */
package com.example.moviewitcher.activites;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.OurAppsAdapter;
import com.example.moviewitcher.models.OurAppsModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class OurAppsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private OurAppsAdapter adapter;
    /**
     * The adapter holds this same list, so entries added by loadData appear after a notify call.
     */
    private final List<OurAppsModel> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_apps);

        initToolbar();
        recyclerView = findViewById(R.id.our_apps_recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new OurAppsAdapter(this, items);
        recyclerView.setAdapter(adapter);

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

        // The query finishes asynchronously, so the click listener attached next is in place
        // before any row exists.
        loadData();
        adapter.setOnItemClickListener(new OurAppsAdapter.onItemClickListener() {
            @Override
            public void onDownloadClicked(int position) {
                //open the app's link
                openBrowser(items.get(position).getLink());
            }
        });
    }

    /**
     * Targeting an explicit component makes startActivity throw ActivityNotFoundException when
     * that component is absent. The catch block then hands the URL to whatever app handles a VIEW
     * intent.
     */
    private void openBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // unflattenFromString parses the "package/class" form into a ComponentName.
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Chrome is probably not installed
            // Try with the default browser
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle("تطبيقاتنا");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A successful empty result shows the error layout and returns early, so showResults is
     * skipped. Documents that map to null are dropped. A failed task shows the same message and
     * icon as an empty result, so the user cannot tell the two cases apart.
     */
    private void loadData() {
        FirebaseFirestore.getInstance().collection("OurApps").orderBy("order", Query.Direction.ASCENDING)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    if (task.getResult() != null){
                        if (task.getResult().size() == 0){
                            showErrorLayout("لا يوجد تطبيقات!",R.drawable.icon_close);
                            return;
                        }
                        for (DocumentSnapshot snapshot : task.getResult()){
                            OurAppsModel appsModel = snapshot.toObject(OurAppsModel.class);
                            if (appsModel != null){
                                items.add(appsModel);
                            }
                        }
                    }
                    // This is reached for any successful task that was not empty, including one
                    // whose result is null, in which case the list stays as it was.
                    showResults();
                } else {
                    showErrorLayout("لا يوجد تطبيقات!",R.drawable.icon_close);
                }
            }
        });
    }

    /**
     * A null message or a zero image id leaves the current text or image in place. The list is
     * hidden with GONE while the progress bar becomes INVISIBLE, which keeps its space in the
     * layout.
     */
    private void showErrorLayout(String message, int img){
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

    private void showResults(){
        // GONE removes the progress bar from the layout, and notifyDataSetChanged redraws every
        // row because the whole list was filled in one pass.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
