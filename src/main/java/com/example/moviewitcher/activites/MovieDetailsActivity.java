/*
 * Shows one movie document read from Firestore and lets the signed-in user favourite it, file it
 * under a watch-list category and rate it. onCreate takes the document id from the intent, builds
 * the Movies/<id> path, then starts up to three reads: the user's list entry, the user's rating
 * and the movie itself. When the movie read succeeds, setMovieInfo binds the views and
 * checkIfMovieListedInFav reads the favourite state. The click handlers write to users/<uid>/list,
 * users/<uid>/favList and <movie path>/ratings/<uid>, and change icons and labels as they write;
 * favourites are also copied into a local LitePal table. The fields movieModel, userMovieType and
 * userRate carry state between the read callbacks and the click handlers, and an interstitial ad
 * may be loaded at start, depending on stored preferences.
 */
package com.example.moviewitcher.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.adroitandroid.chipcloud.FlowLayout;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.moviewitcher.R;
import com.example.moviewitcher.dialogs.UserCategoryMovieAdapter;
import com.example.moviewitcher.models.FavMovie;
import com.example.moviewitcher.models.MovieDetails;
import com.example.moviewitcher.models.MovieModel;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.StaticMethods;
import com.example.moviewitcher.utils.models.UserCategoryMovieModel;
import com.example.moviewitcher.utils.models.UserMovieModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.litepal.LitePal;

public class MovieDetailsActivity extends AppCompatActivity {

    private ImageView moviePoster,
            movieCover, favImage, backButton,
            listImage, trailerImage,
            rateImage;
    private ChipCloud movieTags;
    private TextView movieName,
            userMovieTypeText, storyline, animeDuration,
            quickDetailsText1, quickDetailsText2,
            movieNoteTime, movieNote, userRateTextTop,
            animeDurationTitle, witcherScore;
    private ProgressBar progressBar;
    private LinearLayout infoLayout,
            addToFavLayout, addToListLayout,
            addRateLayout;
    private CardView snippetNoteLayout,
            watchEpisodesLayout, witcherScoreLayout,
            trailerCardView;

    /**
     * AppLovin interstitial used by loadApplovinAd; it is assigned inside that method, and its
     * adReceived callback shows the ad through this field.
     */
    private AppLovinInterstitialAdDialog interstitialAd;
    /**
     * docId is the movie document id from the intent and docRef is "Movies/" + docId, set once in
     * onCreate. userMovieType holds the Firestore category string of the user's list entry ("pin",
     * "completed", "watching" or "on_Hold"), or "" after a removal. userId is the user_doc_id
     * preference.
     */
    private String userMovieType, docId, userId,
            docRef;
    /**
     * The user's rating on a scale shown as "n /10". It starts at 1, is replaced by loadUserRate
     * when a stored rating exists, and is reset to 1 when the rating is cancelled.
     */
    private int userRate = 1;
    /**
     * Parsed movie document, assigned only in loadMovieInfo's callback; most click handlers and
     * the favourite methods read from it.
     */
    private MovieModel movieModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);

        // Runs before the intent is checked, so the ad logic can still start when the activity
        // finishes at once for a missing document id.
        loadAd();

        // Used by loadUserRate to build the rating path; the list and favourite paths use
        // SharedPrefHelper.getUserId instead.
        userId = SharedPrefHelper.getStringData(this, SharedPrefHelper.user_doc_id);

        // On API 19 and 20 only, the translucent status flag lets content draw under the status
        // bar; the Lollipop branch below clears it again on newer versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);

        }

        // Asks for a stable full-screen layout so the cover image can extend behind the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }

        // From API 21 a fully transparent status bar colour takes the place of the translucent
        // flag, so the flag is cleared first and then the colour is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }

        moviePoster = findViewById(R.id.movie_poster);
        movieCover = findViewById(R.id.movie_cover);
        movieName = findViewById(R.id.movie_title);
        quickDetailsText1 = findViewById(R.id.quick_details_text1);
        quickDetailsText2 = findViewById(R.id.quick_details_text2);
        movieNote = findViewById(R.id.snippet_movie_note_text);
        movieNoteTime = findViewById(R.id.movie_note_time);
        snippetNoteLayout = findViewById(R.id.snippet_movie_note_layout);
        watchEpisodesLayout = findViewById(R.id.open_episodes_layout);
        addToFavLayout = findViewById(R.id.user_add_to_fav_layout);
        addToListLayout = findViewById(R.id.user_add_to_list_layout);
        addRateLayout = findViewById(R.id.user_add_rate_layout);
        favImage = findViewById(R.id.fav_movie_image);
        listImage = findViewById(R.id.list_image);
        userMovieTypeText = findViewById(R.id.user_movie_type_text);
        rateImage = findViewById(R.id.user_rate_image);
        userRateTextTop = findViewById(R.id.user_rate_number);
        backButton = findViewById(R.id.back_button);
        storyline = findViewById(R.id.snippet_text_movie_storyline);
        movieTags = findViewById(R.id.movie_tags);
        animeDurationTitle = findViewById(R.id.snippet_text_movie_duration_text);
        animeDuration = findViewById(R.id.snippet_text_movie_duration);
        trailerImage = findViewById(R.id.trailer_image_view);
        trailerCardView = findViewById(R.id.trailer_card_view);
        progressBar = findViewById(R.id.progress_bar);
        infoLayout = findViewById(R.id.info_layout);
        witcherScore = findViewById(R.id.witcher_score);
        witcherScoreLayout = findViewById(R.id.witcher_score_layout);

        // docRef must be set before loadUserRate and loadMovieInfo run, because both build their
        // Firestore paths from it.
        if (getIntent().getStringExtra("movie_doc_id") != null) {
            docId = getIntent().getStringExtra("movie_doc_id");
            docRef = "Movies/" + docId;

        } else {
            Toast.makeText(this, "خطأ في التحميل!", Toast.LENGTH_SHORT).show();
            finish();
            // Returning stops onCreate here, so no reads start and no listeners are attached once
            // the activity is finishing.
            return;
        }

        // The list lookup depends on the stored user id and the rating lookup on user_doc_id. They
        // are checked separately, so either one can run without the other.
        if (SharedPrefHelper.getUserId(this) != null)
            checkIfMovieListedInUserList();
        if (userId != null) {
            loadUserRate();
        }

        // Starts the main movie read. The views stay behind the progress bar until setMovieInfo
        // makes infoLayout visible.
        loadMovieInfo();

        // Passes the trailer's video id to the streaming screen. The id comes from movieModel,
        // which is filled in by loadMovieInfo.
        trailerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MovieDetailsActivity.this, StreamTrailerActivity.class);
                i.putExtra("youtube_video_id", movieModel.getYoutube_video_id());
                startActivity(i);
            }
        });

        watchEpisodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the type equals this literal, the movie id and name go to SeasonsActivity;
                // any other type, including null, opens EpisodesActivity with the same extras.
                if ("مسلسل".equals(movieModel.getType())) {

                    Intent i = new Intent(MovieDetailsActivity.this, SeasonsActivity.class);
                    i.putExtra("movie_id", docId);
                    i.putExtra("movie_name", movieModel.getName());
                    startActivity(i);

                } else {
                    Intent i = new Intent(MovieDetailsActivity.this, EpisodesActivity.class);
                    i.putExtra("movie_id", docId);
                    i.putExtra("movie_name", movieModel.getName());
                    startActivity(i);

                }

            }
        });

        // A short tap opens the "large" poster URL in an in-place dialog; a long tap opens it in
        // ViewImageActivity. The tap does nothing when there is no poster map.
        moviePoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (movieModel.getPoster() != null) {
                    LargeImageDialog.show(MovieDetailsActivity.this, movieModel.getPoster().get("large").toString());

                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity starts even without a poster, and then it receives no image_uri extra.
        moviePoster.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(MovieDetailsActivity.this, ViewImageActivity.class);
                if (movieModel.getPoster() != null) {
                    i.putExtra("image_uri", movieModel.getPoster().get("large").toString());

                }
                startActivity(i);
                return true;
            }
        });

        // Unlike the poster long click, the cover screen opens only when a cover URL exists.
        movieCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MovieDetailsActivity.this, ViewImageActivity.class);
                if (movieModel.getCover() != null) {
                    i.putExtra("image_uri", movieModel.getCover());
                    startActivity(i);
                }

            }
        });

        // The full title is shown in a dialog, which gives the title's full text a place to appear
        // in addition to the title view.
        movieName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAlertDialog(movieModel.getName());
            }
        });

        // Copies the plain title to the clipboard under the label "name" and confirms with a
        // toast. Returning true consumes the long press so it does not also fire the click.
        movieName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("name", movieModel.getName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MovieDetailsActivity.this, "تم نسخ الاسم", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        addToFavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stored user id is needed because the favourite paths are built as
                // users/<uid>/favList.
                if (SharedPrefHelper.getUserId(MovieDetailsActivity.this) == null) {
                    Toast.makeText(MovieDetailsActivity.this, "يجب تسجيل الدخول", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The in-memory flag on movieModel decides between delete and write; both methods
                // flip it at once and flip it back only if the write fails.
                if (movieModel.isUserFav()) {
                    removeFromUserFav();
                } else {
                    addToUserFav();
                }
            }
        });

        addToListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same sign-in check as the favourite button, since the list path is
                // users/<uid>/list.
                if (SharedPrefHelper.getUserId(MovieDetailsActivity.this) == null) {
                    Toast.makeText(MovieDetailsActivity.this, "يجب تسجيل الدخول", Toast.LENGTH_SHORT).show();
                    return;
                }

                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MovieDetailsActivity.this);
                bottomSheetDialog.setContentView(R.layout.add_movie_to_user_list_bottom_sheet);
                bottomSheetDialog.setCancelable(true);
                bottomSheetDialog.setCanceledOnTouchOutside(true);

                // The sheet's options are built for this movie: "pin" and "on_Hold" are always
                // present, "completed" only when the details status equals the first literal, and
                // "watching" unless details exist with the second literal as status. A sheet
                // therefore has two to four rows.
                final List<UserCategoryMovieModel> items = new ArrayList<>();
                items.add(new UserCategoryMovieModel("ارغب بمشاهدتها", R.drawable.want_watch_icon, true, false, "pin"));

                if (movieModel.getDetails() != null && "مكتمل".equals(movieModel.getDetails().getStatus())) {
                    items.add(new UserCategoryMovieModel("تم مشاهدتها", R.drawable.done_watch_icon, true, false, "completed"));

                }

                // Missing details do not hide "watching"; only a known status that equals the
                // literal does.
                if (movieModel.getDetails() == null || !"لم يتم بثه بعد".equals(movieModel.getDetails().getStatus())) {
                    items.add(new UserCategoryMovieModel("اشاهدها حاليا", R.drawable.current_watch_icon, true, false, "watching"));

                }

                items.add(new UserCategoryMovieModel("اكملها لاحقا", R.drawable.pause_watch_icon, true, false, "on_Hold"));

                // Marks the row whose Firestore type matches the user's current category, so at
                // most one row shows a check mark; with userMovieType null or "" none match.
                for (int i = 0; i < items.size(); i++) {

                    if (items.get(i).getFireStoreType().equals(userMovieType)) {
                        items.get(i).setShowCheckMark(true);
                    }

                }

                RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.bottom_sheet_rec);
                final UserCategoryMovieAdapter adapter = new UserCategoryMovieAdapter(MovieDetailsActivity.this, items);
                GridLayoutManager layoutManager = new GridLayoutManager(MovieDetailsActivity.this, 1);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new UserCategoryMovieAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        bottomSheetDialog.dismiss();

                        // Tapping the row that is already selected toggles it off: the button goes
                        // back to its default icon and label and the entry is deleted. Example:
                        // current "watching", tap "watching" gives a delete; tap "pin" gives a
                        // merge write with type "pin".
                        if (items.get(position).getFireStoreType().equals(userMovieType)) {
                            listImage.setImageResource(R.drawable.add_to_playlist_icon);
                            userMovieTypeText.setText("اضف لقائمتك");

                            // Clearing the field here means the next sheet shows no check mark and
                            // the next tap on any row counts as an add.
                            userMovieType = "";
                            removeMovieFromUserList(items.get(position).getFireStoreType());

                        } else {
                            listImage.setImageResource(items.get(position).getIconId());
                            userMovieTypeText.setText(items.get(position).getName());
                            // The icon and label change before the write starts;
                            // addMovieToUserList also updates userMovieType so the next sheet
                            // marks this row.
                            addMovieToUserList(items.get(position).getFireStoreType());

                        }

                    }
                });
                bottomSheetDialog.show();
            }
        });

        addRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This button reads the logged_in preference, while the favourite and list buttons
                // test the stored user id.
                if (!SharedPrefHelper.getBooleanData(MovieDetailsActivity.this, SharedPrefHelper.logged_in)) {
                    Toast.makeText(MovieDetailsActivity.this, "يجب تسجيل الدخول", Toast.LENGTH_SHORT).show();
                    return;
                }

                openRateDialog();
            }
        });

        witcherScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed explanation text for the score when the score card is tapped.
                openAlertDialog("متوسط تقييم مستخدمي موفي ويتشر");
            }
        });

    }

    /**
     * Builds a rating dialog from the shared userRate. Confirm stores the bar's value, the
     * cancel-rate action deletes the stored rating, and plain cancel only closes the dialog.
     * userRate changes only through confirm or cancel-rate.
     */
    private void openRateDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_movie_dialog);

        ScaleRatingBar ratingBar = dialog.findViewById(R.id.rating_bar);
        final TextView rateText = dialog.findViewById(R.id.rate_text_view);
        TextView confirmText = dialog.findViewById(R.id.confirm_text);
        TextView cancelText = dialog.findViewById(R.id.cancel_text);
        TextView cancelRateText = dialog.findViewById(R.id.cancel_rate);

        // The label and bar start from userRate, so a rating loaded earlier by loadUserRate shows
        // as the starting value.
        rateText.setText(changeSizeOfRateNumber(userRate, true));
        ratingBar.setRating(userRate);
        ratingBar.setStarPadding(5);
        ratingBar.setClickable(true);
        ratingBar.setClearRatingEnabled(true);
        ratingBar.setEmptyDrawableRes(R.drawable.star_empty);
        ratingBar.setFilledDrawableRes(R.drawable.star_filled);
        // Updates the label live as the bar moves; the fractional part is dropped for display
        // because makeInt is true.
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                rateText.setText(changeSizeOfRateNumber(rating, true));

            }
        });

        dialog.setCancelable(true);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The float rating is truncated by the int cast, so 7.5 is stored as 7 and 0.4 as
                // 0.
                userRate = (int) ratingBar.getRating();
                updateUserRate(false);

                dialog.dismiss();

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateUserRate(true) deletes the rating document and resets the top label.
                // userRate is then set back to 1 so the next dialog opens at one star.
                updateUserRate(true);

                userRate = 1;

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads an interstitial only when the movie_details_ad flag is set. A stored show_ads value
     * can turn ads off, and the ADS_PROVIDER preference picks the network.
     */
    private void loadAd() {

        if (SharedPrefHelper.getBooleanData(this, "movie_details_ad")) {

            boolean showAds = true;

            // When show_ads was never stored, ads stay on by default; only a stored false turns
            // them off.
            if (SharedPrefHelper.isContainKey(this, "show_ads")) {
                showAds = SharedPrefHelper.getBooleanData(this, "show_ads");

            }


            if (showAds) {
                if ("applovin".equals(SharedPrefHelper.getStringData(this, SharedPrefHelper.ADS_PROVIDER))) {
                    loadApplovinAd();

                } else if ("unity".equals(SharedPrefHelper.getStringData(this, SharedPrefHelper.ADS_PROVIDER))) {
                    loadUnityAd();

                } else {
                    // Any provider value other than "applovin" or "unity", or none, picks one of the
                    // two at random, 50/50.
                    int n = new Random().nextInt(2);

                    if (n == 0) {
                        loadApplovinAd();

                    } else {
                        loadUnityAd();

                    }
                }
            }
        }
    }

    /**
     * Loads a Unity mediation interstitial for the ad unit in the unity_interstitial_ad string and
     * shows it as soon as it loads. All show and failure callbacks are empty, so a failed load or
     * show changes nothing on screen.
     */
    private void loadUnityAd() {
        final InterstitialAd unityInterstitialAd = new InterstitialAd(this, getString(R.string.unity_interstitial_ad));
        unityInterstitialAd.load(new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(InterstitialAd interstitialAd) {

                // Shows the ad from the load callback itself, so a successful load leads straight
                // to display.
                interstitialAd.show(new IInterstitialAdShowListener() {
                    @Override
                    public void onInterstitialShowed(InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onInterstitialClicked(InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onInterstitialClosed(InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onInterstitialFailedShow(InterstitialAd interstitialAd, ShowError showError, String message) {

                    }
                });

            }

            @Override
            public void onInterstitialFailedLoad(InterstitialAd interstitialAd, LoadError loadError, String errorMessage) {

            }
        });
    }

    /**
     * Writes or deletes the user's rating at <movie path>/ratings/<user_doc_id> and updates the
     * top rating label and star icon at once. The UI is not tied to the write's result because no
     * completion listener is attached.
     */
    private void updateUserRate(boolean cancelRate) {

        String userId = SharedPrefHelper.getStringData(this, SharedPrefHelper.user_doc_id);

        // Uses the path stored on movieModel by loadMovieInfo. With docId "abc" this is
        // "Movies/abc/ratings/<userId>".
        String docRef = movieModel.getDocRef() + "/ratings/" + userId;

        // Cancelling removes the whole rating document and puts back the empty star and the "add
        // rating" text.
        if (cancelRate) {
            FirebaseFirestore.getInstance().document(docRef)
                    .delete();
            rateImage.setImageResource(R.drawable.star_empty);
            userRateTextTop.setText("اضف تقييم");
            userRateTextTop.setTextColor(getResources().getColor(R.color.textColor));

        } else {
            // set without merge replaces the document, so it holds exactly the rate and a
            // server-side timestamp.
            Map<String, Object> map = new HashMap<>();
            map.put("rate", userRate);
            map.put("date", FieldValue.serverTimestamp());
            FirebaseFirestore.getInstance().document(docRef)
                    .set(map);

            userRateTextTop.setText(changeSizeOfRateNumber(userRate, true));
            userRateTextTop.setTextColor(getResources().getColor(R.color.textColor));
            rateImage.setImageResource(R.drawable.star_filled);
        }

    }

    /**
     * Reads the user's stored rating for this movie into userRate and shows it. A missing document
     * or missing rate field leaves the default 1 and the empty star, and a failed read changes
     * nothing.
     */
    private void loadUserRate() {
        // Built from the activity's docRef field, because movieModel may not be loaded yet when
        // this runs from onCreate.
        String docRef2 = this.docRef + "/ratings/" + userId;
        FirebaseFirestore.getInstance().document(docRef2)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {

                            if (task.getResult() != null) {
                                // getLong returns null when the field is absent, so the check
                                // comes before intValue.
                                if (task.getResult().getLong("rate") != null) {
                                    userRate = task.getResult().getLong("rate").intValue();
                                    userRateTextTop.setText(changeSizeOfRateNumber(userRate, true));
                                    rateImage.setImageResource(R.drawable.star_filled);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Formats a rating as "<n> /10" with n bold and 1.2 times larger. Example with makeInt true
     * and rate 7.9: the text is "<b>7</b> /10", the rendered text is "7 /10", and the span covers
     * index 0 to 1, the "7". With makeInt false and 7.5, the span covers the three characters
     * "7.5".
     */
    private Spannable changeSizeOfRateNumber(float rate, boolean makeInt) {

        Spannable span;

        if (makeInt) {
            // Html.fromHtml turns the bold tag into a style span and drops the markup, so the
            // start of the rendered text is exactly the number; this is why the size span can
            // start at 0 and run the number's length.
            span = new SpannableString(Html.fromHtml("<b>" + (int) rate + "</b> /10"));
            span.setSpan(new RelativeSizeSpan(1.2f), 0, String.valueOf((int) rate).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span = new SpannableString(Html.fromHtml("<b>" + rate + "</b> /10"));
            span.setSpan(new RelativeSizeSpan(1.2f), 0, String.valueOf(rate).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    /**
     * Deletes the user's list entry for this movie at users/<uid>/list/<docId>. The completion
     * result is not acted on, so the UI the caller already reset stays as it is even if the delete
     * fails.
     */
    private void removeMovieFromUserList(String fireStoreType) {
        // This local docRef is the user's list collection path, not the movie path held in the
        // field of the same name.
        String docRef = "users/" + SharedPrefHelper.getUserId(this) + "/list";

        FirebaseFirestore.getInstance().collection(docRef)
                .document(docId)
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }

    /**
     * Files the movie under the given category in the user's list, creating or updating
     * users/<uid>/list/<docId>.
     */
    private void addMovieToUserList(String type) {

        // Set before the write so a bottom sheet opened right away already marks this category.
        userMovieType = type;

        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("date", FieldValue.serverTimestamp());

        String docRef = "users/" + SharedPrefHelper.getUserId(this) + "/list";

        // With SetOptions.merge, only type and date are overwritten and any other fields in an
        // existing entry are kept; the completion callback is empty.
        FirebaseFirestore.getInstance().collection(docRef)
                .document(docId)
                .set(map, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });

    }

    /**
     * Reads the user's list entry for this movie and shows the matching icon and label on the list
     * button. When the entry is absent, toObject returns null and the defaults stay.
     */
    private void checkIfMovieListedInUserList() {

        String docRef = "users/" + SharedPrefHelper.getUserId(this) + "/list";

        FirebaseFirestore.getInstance().collection(docRef)
                .document(docId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {

                            if (task.getResult() != null) {
                                UserMovieModel userMovieModel = task.getResult().toObject(UserMovieModel.class);

                                if (userMovieModel != null) {

                                    // The raw type is kept even when it matches no case below, so
                                    // the bottom sheet compares against it as stored.
                                    userMovieType = userMovieModel.getType();

                                    // The four cases match the Firestore types used by the bottom
                                    // sheet rows, so the icon and label shown on load are the same
                                    // ones a sheet selection sets. Any other value leaves the
                                    // default icon and label.
                                    switch (userMovieType) {

                                        case "completed":

                                            listImage.setImageResource(R.drawable.done_watch_icon);
                                            userMovieTypeText.setText("تم مشاهدتها");

                                            break;

                                        case "watching":

                                            listImage.setImageResource(R.drawable.current_watch_icon);
                                            userMovieTypeText.setText("اشاهدها حاليا");

                                            break;

                                        case "pin":

                                            listImage.setImageResource(R.drawable.want_watch_icon);
                                            userMovieTypeText.setText("ارغب بمشاهدتها");

                                            break;

                                        case "on_Hold":

                                            listImage.setImageResource(R.drawable.pause_watch_icon);
                                            userMovieTypeText.setText("اكملها لاحقا");

                                            break;
                                    }

                                }

                            }
                        }
                    }
                });
    }

    private void removeFromUserFav() {

        // Optimistic update: the icon and model flip first, and the icon is enabled again once
        // the delete completes; a failed delete flips them back.
        favImage.setEnabled(false);
        favImage.setImageResource(R.drawable.heart_icon_default);
        movieModel.setUserFav(false);

        // Same per-user favourites collection that addToUserFav and checkIfMovieListedInFav use,
        // keyed by the movie's docId.
        String docRef = "users/" + SharedPrefHelper.getUserId(this) + "/favList";

        FirebaseFirestore.getInstance().collection(docRef)
                .document(docId)
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            favImage.setEnabled(true);

                            // Removes every local FavMovie row for this docId, so duplicate rows
                            // are removed as well. The local row goes only after the server delete
                            // succeeds.
                            LitePal.deleteAll(FavMovie.class, "movie_doc_id = ?", docId);

                        } else {
                            favImage.setEnabled(true);
                            favImage.setImageResource(R.drawable.heart_icon_colored);
                            movieModel.setUserFav(true);
                        }
                    }
                });
    }

    private void addToUserFav() {

        // Optimistic update, as in removeFromUserFav. The local FavMovie row is saved only after
        // the server write succeeds; a failed write flips the icon and model back.
        favImage.setEnabled(false);
        favImage.setImageResource(R.drawable.heart_icon_colored);
        movieModel.setUserFav(true);
        // set without merge makes the favourite document hold only a server timestamp.
        Map<String, Object> map = new HashMap<>();
        map.put("date", FieldValue.serverTimestamp());

        String docRef = "users/" + SharedPrefHelper.getUserId(this) + "/favList";

        FirebaseFirestore.getInstance().collection(docRef)
                .document(docId)
                .set(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            favImage.setEnabled(true);

                            // A new local row is saved on each successful add; nothing here checks
                            // for an existing row with the same docId.
                            FavMovie favAnime = new FavMovie();
                            favAnime.setMovie_doc_id(docId);
                            favAnime.save();
                        } else {
                            favImage.setEnabled(true);
                            favImage.setImageResource(R.drawable.heart_icon_default);
                            movieModel.setUserFav(false);
                        }
                    }
                });
    }

    /**
     * Reads users/<uid>/favList/<docId>; when the document exists and the movie is loaded, the
     * heart turns coloured, the model is flagged as a favourite and the icon is enabled.
     */
    private void checkIfMovieListedInFav() {

        // The heart is disabled for the duration of the read, so a tap can't start a toggle before
        // the model's favourite flag is known.
        favImage.setEnabled(false);

        String docRef = "users/" + SharedPrefHelper.getUserId(this) + "/favList";

        FirebaseFirestore.getInstance().collection(docRef)
                .document(docId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {

                            if (task.getResult().exists()) {
                                if (movieModel != null) {
                                    favImage.setImageResource(R.drawable.heart_icon_colored);
                                    movieModel.setUserFav(true);

                                    favImage.setEnabled(true);
                                }

                            }
                        }
                    }
                });

    }

    /**
     * Swaps the content for the error layout and makes its button retry the movie read: the button
     * shows the spinner, hides the error layout and calls loadMovieInfo again, which can lead back
     * here on another failure.
     */
    private void initErrorLayout() {
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.INVISIBLE);

        final RelativeLayout errorLayout = findViewById(R.id.loading_error_layout);
        ImageView errorImage = findViewById(R.id.loading_error_image);
        TextView errorText = findViewById(R.id.loading_error_message);
        Button errorBtn = findViewById(R.id.loading_error_btn);

        errorText.setText(getText(R.string.error_in_loading));
        errorLayout.setVisibility(View.VISIBLE);

        // setOnClickListener replaces any earlier listener, so repeated failures leave one retry
        // handler rather than stacking them.
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                loadMovieInfo();
            }
        });

    }

    /**
     * Shows the given text in a title-less, cancellable dialog; used for the full movie name and
     * the score explanation.
     */
    private void openAlertDialog(String s) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        alertMessage.setText(s);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reads the movie document at docRef and turns it into movieModel. A missing document
     * (toObject gives null) or a failed read shows the error layout. On success the favourite
     * check starts and the views are bound.
     */
    private void loadMovieInfo() {

        FirebaseFirestore.getInstance().document(docRef)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                movieModel = task.getResult().toObject(MovieModel.class);

                                if (movieModel != null) {
                                    // The document path is stored on the model because
                                    // updateUserRate builds the ratings path from
                                    // movieModel.getDocRef().
                                    movieModel.setDocRef(docRef);

                                    // Runs only after movieModel is assigned, since the favourite
                                    // callback writes the flag into the model.
                                    checkIfMovieListedInFav();
                                    setMovieInfo();

                                } else {
                                    initErrorLayout();

                                }

                            }
                        } else {
                            initErrorLayout();
                        }

                    }
                });

    }

    /**
     * Binds every part of movieModel to the views and finally swaps the spinner for infoLayout.
     * Each optional part (poster, cover, rating, duration, trailer, note, details, genres) is
     * checked before use, and several missing parts hide their section.
     */
    private void setMovieInfo() {
        if (movieModel.getPoster() != null) {

            // The grid poster uses the "medium" URL from the poster map, while taps open "large".
            // Glide is given the application context, and ALL caches both source and resized
            // images on disk.
            Glide.with(getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter())
                    .load(movieModel.getPoster().get("medium"))
                    .into(moviePoster);

        }

        if (movieModel.getCover() != null) {

            Glide.with(getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop())
                    .load(movieModel.getCover())
                    .into(movieCover);

        }

        // A fixed US locale makes the decimal separator a dot whatever the device language.
        NumberFormat nf = NumberFormat.getInstance(new Locale("en", "US"));

        if (movieModel.getRating() != null) {

            // The default NumberFormat keeps up to three fraction digits. A five-character result
            // drops its last character: 8.125 formats as "8.125" and is shown as "8.12", while 8.5
            // stays "8.5".
            String rateNumber = nf.format(movieModel.getRating().get("rate"));

            if (rateNumber.length() == 5) {
                witcherScore.setText(rateNumber.substring(0, rateNumber.length() - 1));

            } else {
                witcherScore.setText(rateNumber);

            }

        } else {
            witcherScore.setText("0.0");
        }

        // Only when the type equals this literal does the duration caption change; other types
        // keep the layout's own caption.
        if ("فيلم".equals(movieModel.getType())) {
            animeDurationTitle.setText("مدة الفيلم : ");
        }

        // A duration of 0, or none without details, is shown as "?" instead of "0".
        if (movieModel.getDetails() != null && movieModel.getDetails().getDuration() != 0) {
            animeDuration.setText(movieModel.getDetails().getDuration() + " دقيقة");

        } else {
            animeDuration.setText("?");
        }

        // A null id leaves the trailer card as laid out, an empty id hides it, and any other id
        // loads its YouTube thumbnail.
        if (movieModel.getYoutube_video_id() != null) {

            String youtubeVideoId = movieModel.getYoutube_video_id();

            if (youtubeVideoId.equals("")) {
                trailerCardView.setVisibility(View.GONE);

            } else {

                // The max-resolution thumbnail is tried first; if Glide fails to load it, the
                // error request loads the smaller 0.jpg thumbnail into the same view.
                try {
                    Glide.with(getApplicationContext())
                            .setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .fitCenter())
                            .load("https://img.youtube.com/vi/" + youtubeVideoId + "/maxresdefault.jpg")
                            .error(Glide.with(getApplicationContext())
                                    .load("https://img.youtube.com/vi/" + youtubeVideoId + "/0.jpg"))
                            .into(trailerImage);
                } catch (Exception ignored) {
                }

            }

        }

        movieName.setText(movieModel.getName());

        // Sets the storyline and, when it runs past four lines, shortens it and adds a tap to
        // expand and collapse.
        checkTextToEllipsize(movieModel.getStoryline());

        if (movieModel.getNote() != null) {
            movieNote.setText(movieModel.getNote().get("message").toString());
            // The note's date field is expected to hold a Firestore Timestamp; it is converted to
            // epoch milliseconds for the relative time text.
            Timestamp timestamp = (Timestamp) movieModel.getNote().get("date");
            Date date = timestamp.toDate();
            long millisecond = date.getTime();
            movieNoteTime.setText(StaticMethods.getTimeAgo(millisecond));
        } else {
            snippetNoteLayout.setVisibility(View.GONE);
        }

        // The status goes into the first line and the year is appended to it after a bullet; type,
        // season count and age rating are placed in the same way on the second line.
        if (movieModel.getDetails() != null) {

            MovieDetails details = movieModel.getDetails();

            if (details.getStatus() != null) {
                quickDetailsText1.setText(details.getStatus());
            }

            // A year of 0 or below is treated as unknown and not appended.
            if (details.getYear() > 0) {
                quickDetailsText1.append("  •  " + details.getYear());
            }

            if (movieModel.getType() != null) {
                quickDetailsText2.setText(movieModel.getType());
            }

            // Season counts from 3 to 10 take the first word form and all other positive counts
            // (1, 2, 11 and up) take the second. Example: 4 gives "  •  4 " plus the first form,
            // and 12 gives the second form.
            if (details.getSeasons() > 0) {

                if (details.getSeasons() > 2 && details.getSeasons() < 11) {
                    quickDetailsText2.append("  •  " + details.getSeasons() + " مواسم");
                } else {
                    quickDetailsText2.append("  •  " + details.getSeasons() + " موسم");
                }
            }

            if (details.getAge() != null) {
                quickDetailsText2.append("  •  " + details.getAge());
            }

        }

        // Genres become a chip row; without a genre list the row is hidden.
        if (movieModel.getGenres() != null) {
            setMovieTags();

        } else {
            movieTags.setVisibility(View.GONE);
        }

        // Showing infoLayout last means nothing appears until all the fields above are bound.
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Asks AppLovin for the next interstitial and shows it in adReceived through the
     * interstitialAd field; failures are ignored.
     */
    private void loadApplovinAd() {
        AppLovinSdk.getInstance(MovieDetailsActivity.this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {

                interstitialAd.showAndRender(ad);

            }

            @Override
            public void failedToReceiveAd(int errorCode) {

            }

        });

        // The field is assigned after loadNextAd is called, and adReceived reads this field when
        // it shows the ad.
        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(MovieDetailsActivity.this), MovieDetailsActivity.this);

    }

    /**
     * Builds a single-select chip row from the genre list, right-aligned. Selected and deselected
     * colours are the same and both transitions are 0 ms, so tapping a chip changes nothing
     * visible, and the chip listener does nothing.
     */
    private void setMovieTags() {
        ChipCloud.Configure chipCloudConfigure = new ChipCloud.Configure();

        chipCloudConfigure.chipCloud(movieTags)
                .selectedColor(getResources().getColor(R.color.grey2))
                .selectedFontColor(getResources().getColor(R.color.black))
                .deselectedColor(getResources().getColor(R.color.grey2))
                .deselectedFontColor(getResources().getColor(R.color.black))
                .selectTransitionMS(0)
                .deselectTransitionMS(0)
                .labels(movieModel.getGenres().toArray(new String[]{}))
                .mode(ChipCloud.Mode.SINGLE)
                .allCaps(false)
                .gravity(FlowLayout.Gravity.RIGHT)
                .textSize(getResources().getDimensionPixelSize(R.dimen.movie_details_tags_text_size))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int i) {
                    }

                    @Override
                    public void chipDeselected(int i) {
                    }

                }).build();

    }

    /**
     * Shows the full storyline; if the view reports more than four lines, it shortens the text and
     * attaches a click toggle that uses the view's tag ("more" or "less") to remember whether it
     * is collapsed. Four lines or fewer leaves the text as is with no click handler.
     */
    private void checkTextToEllipsize(final String mainText) {
        storyline.setText(mainText);
        if (storyline.getLineCount() > 4) {
            ellipsizeText(mainText);
            storyline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "more" means collapsed: the tap removes the line limit, shows the whole text
                    // and tags it "less". Any other tag re-collapses through ellipsizeText, which
                    // sets "more" again.
                    if (storyline.getTag().equals("more")) {
                        storyline.setMaxLines(Integer.MAX_VALUE);
                        storyline.setText(mainText);
                        storyline.setTag("less");
                    } else
                        ellipsizeText(mainText);
                }
            });
        } else
            return;

    }

    /**
     * Rebuilds the collapsed storyline from the view's current layout: the text of the first four
     * laid-out lines, shortened and ending in "...".
     */
    private void ellipsizeText(String mainText) {
        final String dotdot = "...";
        final int MAGIC_NUMBER = 5;
        String showingText = "";
        for (int i = 0, start = 0; i < 4; i++) {
            int end = storyline.getLayout().getLineEnd(i);
            showingText += mainText.substring(start, end);
            start = end;
        }
        //to make sure we have enough space for "..."
        showingText = showingText.substring(0, showingText.length() - (dotdot.length() + MAGIC_NUMBER));
        showingText += dotdot;
        storyline.setText(showingText);
        // The "more" tag tells the storyline click handler that the next tap should expand the
        // text.
        storyline.setTag("more");
    }

    /**
     * Sets or clears the given bits in the window's layout flags and applies the result. Example:
     * flags 0b0110 with bits 0b0100 become 0b0110 when on and 0b0010 when off.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            // AND with the complement clears only the given bits and leaves all other window flags
            // unchanged.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
