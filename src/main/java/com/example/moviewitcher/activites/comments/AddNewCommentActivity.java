/*
 * Lets a signed-in user write a new comment, or edit an existing one, on a news item, episode,
 * movie or character, and saves it to Firestore. onCreate reads the intent extras to choose the
 * comment's target and whether it is an edit, then wires up the publish button and a character
 * counter. A publish click runs local checks, then an async chain: loadLastCommentTime, then
 * checkUserNotBanned, then updateComment for an edit or checkUserCommentsCount followed by
 * publishComment for a new comment. publishBtnEnabled and uploadDialog are shared across the
 * chain, and dismissDialog resets both when the chain stops.
 */
package com.example.moviewitcher.activites.comments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.moviewitcher.R;
import com.example.moviewitcher.dialogs.WitcherDialog;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.StaticMethods;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.AggregateQuery;
import com.google.firebase.firestore.AggregateQuerySnapshot;
import com.google.firebase.firestore.AggregateSource;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AddNewCommentActivity extends AppCompatActivity {

    private EditText commentEditText;
    private Button publishBtn;
    /**
     * commentsColRef is a Firestore collection path used by both the count query and the add. A
     * non-null commentDocRef is a document path and switches every later step into edit mode.
     */
    private String commentsColRef, newId, movieId, episodeId, characterId, commentDocRef, movieName, episodeName, characterName, userId;
    private Dialog uploadDialog;
    private CheckBox spoilerCheckBox;
    private TextView counterText;
    /**
     * Cleared before the async chain starts and set back only by dismissDialog, so repeated taps
     * cannot launch parallel chains.
     */
    private boolean publishBtnEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_comment);

        initToolbar();
        commentEditText = findViewById(R.id.comment_edit_text);
        publishBtn = findViewById(R.id.publish_comment_btn);
        counterText = findViewById(R.id.text_counter);
        spoilerCheckBox = findViewById(R.id.spoiler_check_box);
        // The branch order matters: an episode intent also carries movie_id, so the episode test
        // must come before the movie test. For example, extras movie_id and episode_id set both
        // ids, and the published document gets movie_id plus the episode fields. Without
        // commentsColRef no target is set at all.
        if (getIntent().getStringExtra("commentsColRef") != null) {
            commentsColRef = getIntent().getStringExtra("commentsColRef");
            // A news comment may also be tied to a movie, so movie_id is kept here when present.
            if (getIntent().getStringExtra("new_id") != null) {
                newId = getIntent().getStringExtra("new_id");
                if (getIntent().getStringExtra("movie_id") != null) {
                    movieId = getIntent().getStringExtra("movie_id");
                }
                commentEditText.setHint("أضف تعليقك عن الخبر");
            } else if (getIntent().getStringExtra("episode_id") != null) {
                movieId = getIntent().getStringExtra("movie_id");
                movieName = getIntent().getStringExtra("movie_name");
                episodeId = getIntent().getStringExtra("episode_id");
                episodeName = getIntent().getStringExtra("episode_name");
                commentEditText.setHint("أضف تعليقك عن "+episodeName+" من "+movieName);
            } else if (getIntent().getStringExtra("movie_id") != null) {
              movieId = getIntent().getStringExtra("movie_id");
              movieName = getIntent().getStringExtra("movie_name");
              commentEditText.setHint("أضف تعليقك عن "+movieName);
            } else if (getIntent().getStringExtra("character_id") != null) {
                characterId = getIntent().getStringExtra("character_id");
                characterName = getIntent().getStringExtra("character_name");
                commentEditText.setHint("أضف تعليقك عن شخصية "+characterName);
            }
        }
        // Edit mode depends only on comment_text being present, independent of the target block
        // above; the stored text, spoiler flag and document path are restored from the extras.
        if (getIntent().getStringExtra("comment_text") != null) {
            commentEditText.setText(getIntent().getStringExtra("comment_text"));
            commentDocRef = getIntent().getStringExtra("commentDocRef");
            spoilerCheckBox.setChecked(getIntent().getBooleanExtra("spoiler", false));
            publishBtn.setText("تعديل");
        }
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: the remote on/off flag, the re-entry guard, login,
                // then empty text. These paths return before any dialog is shown, so they have
                // nothing to dismiss.
                if (!SharedPrefHelper.getBooleanData(AddNewCommentActivity.this, "comments_active")) {
                    Toast.makeText(AddNewCommentActivity.this, "اضافة التعليقات متوقفة مؤقتا!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!publishBtnEnabled) {
                    return;
                }
                userId = SharedPrefHelper.getUserId(AddNewCommentActivity.this);
                if (userId == null || userId.equals("")) {
                    Toast.makeText(AddNewCommentActivity.this, "يجب تسجيل الدخول", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit applies to the trimmed text, while the counter below counts raw input.
                // For example, 502 characters that include 3 trailing spaces show 502/500 but pass
                // as 499.
                String comment = commentEditText.getText().toString().trim();
                if (comment.equals("")) {
                    Toast.makeText(AddNewCommentActivity.this, "يرجي ادخال نص", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean toManyLetters = comment.length() > 500;
                if (!toManyLetters) {
                    // The guard is disabled before the dialog opens and before any network call,
                    // so a second tap arriving during the request returns early.
                    publishBtnEnabled = false;
                    showUploadingDialog();
                    loadLastCommentTime(comment);
                } else {
                    Toast.makeText(AddNewCommentActivity.this, "الحد الأعلي للحروف 500 حرفا", Toast.LENGTH_SHORT).show();
                }
            }
        });
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the untrimmed length on every edit; it displays the count only and blocks
                // no input.
                counterText.setText(s.length()+"/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Edits skip the rate limit and go straight to the ban check. New comments look up the user's
     * newest comment across every collection named comments, ordered by date, and take only one
     * result.
     */
    private void loadLastCommentTime(String comment) {
        if (commentDocRef != null) {
            checkUserNotBanned(comment);
        } else {
            FirebaseFirestore.getInstance().collectionGroup("comments").whereEqualTo("user_id", userId).
                    orderBy("date", Query.Direction.DESCENDING).limit(1).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult().size() == 1) {
                            try {
                                // requireNonNull throws when the date field is missing or
                                // unreadable. The catch below then treats that as no restriction
                                // and continues.
                                long millisecond = Objects.requireNonNull(task.getResult().getDocuments().get(0).getTimestamp("date")).toDate().getTime();
                                String timeSince = StaticMethods.getTimeAgo(millisecond);
                                // The cooldown rests entirely on getTimeAgo returning exactly this
                                // string; any other result lets the comment proceed.
                                if (timeSince.equals("منذ لحظات")) {
                                    dismissDialog();
                                    Toast.makeText(AddNewCommentActivity.this, "انتظر قليلا حتي يمكنك التعليق مرة اخري", Toast.LENGTH_SHORT).show();
                                } else {
                                    checkUserNotBanned(comment);
                                }
                            } catch (Exception e) {
                                checkUserNotBanned(comment);
                            }
                        } else {
                            checkUserNotBanned(comment);
                        }
                    } else {
                        // The error is logged and the dialog is dismissed only when the task
                        // carries an exception.
                        if (task.getException() != null) {
                            StaticMethods.printError(task.getException().getMessage());
                            dismissDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads users/{userId}. Only an explicit true in banned blocks the user; a missing or null
     * field counts as not banned. A successful read then routes an edit to updateComment and a new
     * comment to the count limit.
     */
    private void checkUserNotBanned(String comment) {
        FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnCompleteListener
                (new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                if (Boolean.TRUE.equals(task.getResult().getBoolean("banned"))) {
                                    dismissDialog();
                                    Toast.makeText(AddNewCommentActivity.this, "تم حظرك من التعليق!", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (commentDocRef != null) {
                                        updateComment(comment);
                                    } else {
                                        checkUserCommentsCount(comment);
                                    }
                                }
                            }
                        } else {
                            showError();
                        }
                    }
                });
    }

    /**
     * This is the only place publishBtnEnabled becomes true again, so every path that ends the
     * chain must call it, directly or through showError.
     */
    private void dismissDialog() {
        if (uploadDialog != null) {
            if (uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
        }
        publishBtnEnabled = true;
    }

    /**
     * Counts only this user's comments inside commentsColRef, not across all targets.
     * AggregateSource.SERVER forces a server count rather than a cache value. For example, with
     * comments_limit 3, a count of 3 blocks the comment and a count of 2 publishes it.
     */
    private void checkUserCommentsCount(String commentText) {
        AggregateQuery countQuery = FirebaseFirestore.getInstance().collection
                (commentsColRef).whereEqualTo("user_id", userId).count();
        countQuery.get(AggregateSource.SERVER).addOnCompleteListener(new OnCompleteListener<AggregateQuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<AggregateQuerySnapshot> task) {
                if (task.isSuccessful()) {
                    AggregateQuerySnapshot snapshot = task.getResult();
                    int commentsLimit = SharedPrefHelper.getIntData(AddNewCommentActivity.this, "comments_limit");
                    if (snapshot.getCount() >= commentsLimit) {
                        dismissDialog();
                        Toast.makeText(AddNewCommentActivity.this, "لقد وصلت للحد الأقصي لعدد التعليقات!", Toast.LENGTH_SHORT).show();
                    } else {
                        publishComment(commentText);
                    }
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Picks the message by current connectivity. It dismisses the dialog first so that the button
     * is usable again.
     */
    private void showError() {
        dismissDialog();
        if (!StaticMethods.checkConnection(AddNewCommentActivity.this)) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "خطأ في النشر", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes only the text and the spoiler flag, leaving date, likes, replies and the user
     * snapshot untouched. Unlike publishComment, it also writes spoiler as false when the box is
     * unchecked.
     */
    private void updateComment(String comment) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("comment", comment);
        dataMap.put("spoiler", spoilerCheckBox.isChecked());
        FirebaseFirestore.getInstance().document(commentDocRef).update(dataMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    showError();
                    return;
                }
                dismissDialog();
                WitcherDialog witcherDialog = new WitcherDialog();
                witcherDialog.openConfirmDialog(AddNewCommentActivity.this, "تم التعديل", "تم تعديل التعليق الخاص بك وجاري مراجعته.", "موافق", false, false).show();
                witcherDialog.setOnClickListener(new WitcherDialog.onClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The intent serves only as result data. RESULT_OK tells the calling
                        // screen that the comment changed before this activity finishes.
                        Intent intent = new Intent(AddNewCommentActivity.this, CommentsActivity.class);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    // Left empty, so nothing runs on cancel.
                    @Override
                    public void onCancelClicked() {

                    }
                });
            }
        });
    }

    /**
     * A new dialog is built on every publish and assigned to uploadDialog. Because it cannot be
     * cancelled, only dismissDialog closes it, and the user cannot leave it while the request
     * runs.
     */
    private void showUploadingDialog() {
        uploadDialog = new Dialog(AddNewCommentActivity.this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.loading_dialog);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    private void publishComment(String commentText) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("comment", commentText);
        // The server sets the timestamp, and loadLastCommentTime orders by this field, so the rate
        // limit compares server times rather than the device clock.
        dataMap.put("date", FieldValue.serverTimestamp());
        dataMap.put("likes", 0);
        dataMap.put("replies", 0);
        dataMap.put("user_id", userId);
        dataMap.put("published", true);
        Map<String, Object> userMap = new HashMap<>();
        // The author's name and picture are copied into the comment. The name is omitted when
        // absent, while pic is always present, set to null when no picture is stored.
        if (SharedPrefHelper.getStringData(AddNewCommentActivity.this, "user_name")!=null) {
            userMap.put("name", SharedPrefHelper.getStringData(AddNewCommentActivity.this, "user_name"));
        }
        if (SharedPrefHelper.getStringData(AddNewCommentActivity.this, "pic_uri")!=null) {
            userMap.put("pic", SharedPrefHelper.getStringData(AddNewCommentActivity.this, "pic_uri"));
        } else {
            userMap.put("pic", null);
        }
        dataMap.put("user", userMap);
        if (movieId != null) {
            dataMap.put("movie_id", movieId);
        }
        // Episode and character fields are written only when both the id and the name exist, which
        // matches what the intent branches set together.
        if (episodeName != null && episodeId != null) {
            dataMap.put("episode_id", episodeId);
            dataMap.put("episode_name", episodeName);
        }
        if (characterId != null && characterName != null) {
            dataMap.put("character_id", characterId);
            dataMap.put("character_name", characterName);
        }
        if (newId != null) {
            dataMap.put("new_id", newId);
        }
        // Spoiler is written only when true, so unchecked new comments have no spoiler field at
        // all.
        if (spoilerCheckBox.isChecked()) {
            dataMap.put("spoiler", true);
        }
        // add creates a document with an automatic id in the target collection. The same
        // confirm-and-finish flow as updateComment follows.
        FirebaseFirestore.getInstance().collection(commentsColRef).add(dataMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (!task.isSuccessful()) {
                    showError();
                    return;
                }
                dismissDialog();
                WitcherDialog witcherDialog = new WitcherDialog();
                witcherDialog.openConfirmDialog(AddNewCommentActivity.this, "تم النشر", "تم نشر التعليق الخاص بك وجاري مراجعته.", "موافق", false, false).show();
                witcherDialog.setOnClickListener(new WitcherDialog.onClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Same result hand-off as after an edit, so the caller handles both cases
                        // alike.
                        Intent intent = new Intent(AddNewCommentActivity.this, CommentsActivity.class);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
            }
        });
    }

    /**
     * Runs before the views are looked up in onCreate. It uses the same comment_text test as
     * onCreate to title the screen for editing or adding, and the back arrow finishes without
     * setting a result.
     */
    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        if (getIntent().getStringExtra("comment_text") != null) {
            toolbar.setTitle("تعديل التعليق");
        } else {
            toolbar.setTitle("اضافة تعليق");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
