/*
 * Shows a RecyclerView of ReplyModel items filled by loadComments, which queries Firestore ordered
 * by date and refills the items list that RepliesAdapter renders. The floating button opens the
 * add screen for a result, and onActivityResult calls loadComments again only when the request
 * code matches and the result is RESULT_OK. A spinner covers each load, and an empty message
 * appears when a load returns no comments or fails.
 */
package com.example.moviewitcher.activites.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.RepliesAdapter;
import com.example.moviewitcher.activites.ReplyModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments of the "commentsColRef" collection, newest first. It takes the same extras as
 * AddNewCommentActivity and passes them all on to it; a published comment reloads the list.
 */
public class CommentsActivity extends AppCompatActivity {

    /**
     * Request code that links the add screen's result back to this screen in onActivityResult.
     */
    private static final int ADD_COMMENT_REQUEST = 1;

    private String commentsColRef;
    /**
     * Passed to RepliesAdapter once in onCreate, so it is cleared and refilled in place rather
     * than reassigned; final enforces this.
     */
    private final List<ReplyModel> items = new ArrayList<>();
    private RepliesAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        initToolbar();

        // Used as the collection path by every Firestore read on this screen.
        commentsColRef = getIntent().getStringExtra("commentsColRef");

        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.comments_empty_text);
        RecyclerView recyclerView = findViewById(R.id.comments_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RepliesAdapter(this, items);
        recyclerView.setAdapter(adapter);

        FloatingActionButton addCommentBtn = findViewById(R.id.add_comment_fab);
        addCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CommentsActivity.this, AddNewCommentActivity.class);
                // Copies every extra of this screen's intent, including commentsColRef, onto the
                // new intent.
                i.putExtras(getIntent());
                startActivityForResult(i, ADD_COMMENT_REQUEST);
            }
        });

        loadComments();
    }

    private void loadComments() {
        // Hides the empty message first, so a reload after an earlier empty result does not show
        // it under the spinner.
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        FirebaseFirestore.getInstance().collection(commentsColRef)
                .orderBy("date", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        progressBar.setVisibility(View.GONE);
                        // Cleared before checking for success, so a failed load leaves the list
                        // empty rather than showing stale comments, and the empty message then
                        // appears as well.
                        items.clear();
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                // toObject maps document fields onto ReplyModel by name; for
                                // example, a document with likes 3 sets likes to 3.
                                items.add(document.toObject(ReplyModel.class));
                            }
                        } else {
                            Toast.makeText(CommentsActivity.this, R.string.error_in_loading, Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both paths because the list was cleared either way.
                        adapter.notifyDataSetChanged();
                        if (items.isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add screen returns RESULT_CANCELED, which skips the reload.
        if (requestCode == ADD_COMMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            loadComments();
        }
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle("التعليقات");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
