/*
 * Lists the stream and download links for one episode, grouped by video quality, and hands a
 * tapped link to the in-app player, an external app or the browser. onCreate takes the movie,
 * season and episode ids from the intent, or from saved state, and records a last-watched
 * timestamp. It then calls loadData, which fills items either from one summary document or from
 * the whole servers collection. The summary path falls back to the full query on any failure.
 * showResults turns items into items2, the adapter's list of quality headers and their servers. A
 * tapped row either offers its link directly or has its page fetched and cut down to the real link
 * using the word1/word2 markers from a settings document. The asynchronous callbacks all share
 * items, items2, errorCounter and the dialog fields.
 */
package com.example.moviewitcher.activites;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.example.moviewitcher.R;
import com.example.moviewitcher.adapters.ServersAdapter;
import com.example.moviewitcher.models.QualityModel;
import com.example.moviewitcher.models.ServerModel;
import com.example.moviewitcher.utils.FireStoreHelper;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServersActivity extends AppCompatActivity {
    /**
     * Parsed ServerModel rows in load order, before grouping. showResults copies them into items2
     * as header and server rows, and errorCounter is compared against this list's size.
     */
    private List<ServerModel> items = new ArrayList<>();
    /**
     * The adapter's backing list of QualityModel headers and ServerModel rows. Click positions
     * index this list, not items, so each cast to ServerModel assumes the tapped entry is a server
     * row.
     */
    private List<Object> items2 = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private ServersAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private String movieId, movieName, userId;
    /**
     * serversColRef is not set here; each call to getServersCol overwrites it with the current
     * episode's servers path.
     */
    private String seasonId, episodeId, episodeName, serversColRef;
    private boolean isCommentsClosed;

    private Dialog downloadDialog;
    private Dialog loadingDialog;
    private Dialog serverOkDialog;


    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button errorBtn;

    private MaterialToolbar toolbar;

    /**
     * Counts rows that have turned red. A row is only counted the first time it fails, so equality
     * with items.size() means every server has failed.
     */
    private int errorCounter = 0;
    /**
     * Zero means the next MF page response is fetched again once. The click handler sets it back
     * to zero before each loadPage.
     */
    private int mfServerCounter = 0;

    /**
     * Created in loadApplovinAd and used by that method's load listener to render the received
     * interstitial.
     */
    private AppLovinInterstitialAdDialog interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);

        loadAd();

        // When this preference is null, no last-watched entry is written (see the check below).
        userId = SharedPrefHelper.getStringData(this, SharedPrefHelper.user_doc_id);

        if (getIntent() != null) {
            movieId = getIntent().getStringExtra("movie_id");
            movieName = getIntent().getStringExtra("movie_name");
            if (getIntent().getStringExtra("season_id") != null) {
                seasonId = getIntent().getStringExtra("season_id");
            }
            episodeId = getIntent().getStringExtra("episode_id");
            episodeName = getIntent().getStringExtra("episode_name");
            isCommentsClosed = getIntent().getBooleanExtra("comments_closed", false);
        }

        // Saved state is read after the intent, so after recreation the episode reached through
        // the retry path (loadEpisodeData may change episodeId and episodeName) wins over the one
        // the activity was started with.
        if (savedInstanceState != null) {
            movieId = savedInstanceState.getString("movieId");
            movieName = savedInstanceState.getString("movieName");
            seasonId = savedInstanceState.getString("seasonId");
            episodeId = savedInstanceState.getString("episodeId");
            episodeName = savedInstanceState.getString("episodeName");
            isCommentsClosed = savedInstanceState.getBoolean("isCommentsClosed", false);
        }

        if (userId != null) {
            updateLastWatchedMovie(movieId);
        }

        initToolbar();

        progressBar = findViewById(R.id.progress_bar);

        recyclerView = findViewById(R.id.server_recyclerview);

        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter must exist before loadData, because clearData calls notifyDataSetChanged on
        // it.
        adapter = new ServersAdapter(this, items2);
        recyclerView.setAdapter(adapter);

        // Must come before loadData, since showLoading hides errorLayout, which this call looks
        // up.
        initErrorLayout();
        loadData();

        adapter.setOnItemClickListener(new ServersAdapter.onItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // BU rows need no page fetch: the stored link is offered as is, and the row is
                // marked green at once.
                if ("BU".equals(((ServerModel) items2.get(position)).getName())) {
                    ((ServerModel) items2.get(position)).setStatusImageId(R.drawable.check_mark_icon_green);
                    adapter.notifyItemChanged(position);
                    openServerOkDialog(((ServerModel) items2.get(position)).getLink(), ((ServerModel) items2.get(position)).getQuality(), position);
                } else {
                    showLoadingDialog();
                    // For any other name, the settings document whose id is the server name holds
                    // the word1/word2 markers that loadServer uses to cut the link out of the
                    // page.
                    FirebaseFirestore.getInstance()
                            .collection("Settings/servers/servers")
                            .document(((ServerModel) items2.get(position)).getName())
                            .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                // A settings document without word1 (or a failed read of it) cannot
                                // be parsed, so only the loading dialog is closed and the row is
                                // left unchanged.
                                if (task.getResult().getString("word1") != null) {
                                    // Resetting here means the MF refetch in loadPage happens once
                                    // per tap, not once per activity.
                                    mfServerCounter = 0;
                                    loadPage(position, task.getResult());
                                } else {
                                    if (loadingDialog != null)
                                        loadingDialog.dismiss();
                                }
                            } else if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes a document keyed by movieId under the user's last-watched collection, holding only a
     * server-side timestamp. set replaces the whole document, so a repeat visit just moves the
     * time forward. The write's outcome is not observed.
     */
    private void updateLastWatchedMovie(String movieId) {
        if (movieId != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("date", FieldValue.serverTimestamp());
            FirebaseFirestore.getInstance()
                    .collection(FireStoreHelper.getUserLastWatchedColRef(userId))
                    .document(movieId)
                    .set(map);
        }
    }

    /**
     * Only the exact preference value "summary" selects the single summary document. Any other
     * value, or no value, runs the full collection query.
     */
    private void loadData() {
        clearData();
        showLoading();
        if (SharedPrefHelper.getStringData(this, "load_servers_type") != null) {
            if (SharedPrefHelper.getStringData(this, "load_servers_type").equals("summary")) {
                load0000000Doc();
            } else
                loadAllServers();
        } else
            loadAllServers();

    }

    /**
     * Downloads the row's link as a string and sends the text to the ZS parser, the one-time MF
     * refetch or the marker parser. A marker that is missing from the page makes indexOf return
     * -1, so substring throws. That exception, like any other thrown while parsing, lands in the
     * catch below and marks the row red instead of opening a dialog.
     */
    private void loadPage(final int position, final DocumentSnapshot documentSnapshot) {
        Ion.with(getApplicationContext())
                .load(((ServerModel) items2.get(position)).getLink())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            if ("ZS".equals(((ServerModel) items2.get(position)).getName())) {
                                loadZSServer(result, position);
                            } else if ("MF".equals(((ServerModel) items2.get(position)).getName()) && mfServerCounter == 0) {
                                // the first MF response is fetched again once before parsing
                                mfServerCounter = 1;
                                // Same position and settings document. Because mfServerCounter is
                                // now 1, this second response goes to loadServer.
                                loadPage(position, documentSnapshot);
                            } else {
                                loadServer(result, documentSnapshot, position);
                            }

                        } catch (Exception ex) {
                            // Skipping rows that are already red keeps repeated taps on one broken
                            // server from pushing errorCounter past items.size().
                            if (((ServerModel) items2.get(position)).getStatusImageId() != R.drawable.error_icon_red)
                                errorCounter++;

                            ((ServerModel) items2.get(position)).setStatusImageId(R.drawable.error_icon_red);
                            adapter.notifyItemChanged(position);
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();

                            // For example, with three servers loaded and all three failed,
                            // errorCounter is 3 and equals items.size(). The last entry of items2
                            // then gets its button enabled.
                            if (errorCounter == items.size()) {
                                ((ServerModel) items2.get(items2.size() - 1)).setBtnEnabled(true);
                                adapter.notifyItemChanged(items2.size() - 1);
                            }
                        }
                    }
                });
    }

    private void loadServer(String result, DocumentSnapshot documentSnapshot, int position) {
        Log.e("errorTag", result);
        String tillWord = documentSnapshot.getString("word1");
        String afterWord = documentSnapshot.getString("word2");
        String finalUri;
        finalUri = removeTillWord(result, tillWord);
        finalUri = removeAfterWord(finalUri, afterWord);
        finalUri = finalUri.replace(tillWord, "");
        finalUri = finalUri.replace(afterWord, "");

        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        ((ServerModel) items2.get(position)).setStatusImageId(R.drawable.check_mark_icon_green);
        adapter.notifyItemChanged(position);
        openServerOkDialog(finalUri, ((ServerModel) items2.get(position)).getQuality(), position);
    }

    /**
     * Uses the same cut-and-strip steps as loadServer, but with fixed markers around the dlbutton
     * href assignment. It pulls two pieces out of the expression that lies between them and shows
     * them as toasts. The row turns green, but no play/download dialog opens.
     */
    private void loadZSServer(String result, int position) {
        String tempString;
        String str1, str2;
        String tillWord = "document.getElementById('dlbutton').href = \"";
        String afterWord = "\";\n" +
                "    if (document.getElementById('fimage')) {";

        tempString = removeTillWord(result, tillWord);
        tempString = removeAfterWord(tempString, afterWord);
        tempString = tempString.replace(tillWord, "");
        tempString = tempString.replace(afterWord, "");

        // str1 is the text between the first "(" and the next ")". The i == 1 step makes str2 the
        // text after the first "% " up to the next "+". For "a(12345 % 678 + 9)b", str1 is "12345
        // % 678 + 9" and str2 is "678 ".
        str1 = tempString.substring(tempString.indexOf("(") + 1);
        str1 = str1.substring(0, str1.indexOf(")"));
        str2 = "";
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                str1.substring(0, str1.indexOf(" "));
            }
            if (i == 1) {
                String temp = str1.substring(str1.indexOf("% ") + 2);
                str2 = temp.substring(0, temp.indexOf("+"));
            }
        }
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        ((ServerModel) items2.get(position)).setStatusImageId(R.drawable.check_mark_icon_green);
        adapter.notifyItemChanged(position);

        Toast.makeText(this, str1, Toast.LENGTH_SHORT).show();
        Toast.makeText(this, str2, Toast.LENGTH_SHORT).show();
    }

    /**
     * A new dialog is built on every call and stored in serverOkDialog, so the listeners below
     * always dismiss the most recent one. Play follows the default_player preference. Download
     * opens the downloader choice for the same link and position.
     */
    private void openServerOkDialog(final String finalUri, String quality, final int position) {
        serverOkDialog = new Dialog(this);
        serverOkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverOkDialog.setContentView(R.layout.server_ok_dialog);

        ImageView play = serverOkDialog.findViewById(R.id.play_image);
        ImageView download = serverOkDialog.findViewById(R.id.download_image);
        TextView serverQuality = serverOkDialog.findViewById(R.id.quality_text);

        serverQuality.setText(quality);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverOkDialog.dismiss();
                // The stored value is compared with two fixed labels. The first opens
                // StreamActivity inside the app, and the second sends the link to a fixed external
                // player package. Any other value, or none, asks the user every time.
                if (SharedPrefHelper.getStringData(ServersActivity.this, "default_player") != null) {
                    switch (SharedPrefHelper.getStringData(ServersActivity.this, "default_player")) {
                        case "المشغل السريع":
                            openStreamActivity(finalUri);
                            break;
                        case "مشغل MX Player":
                            sendLinkToApp("com.mxtech.videoplayer.ad", finalUri);
                            break;
                        default:
                            openAskEveryTimeDialog(finalUri);
                            break;
                    }
                } else
                    openAskEveryTimeDialog(finalUri);
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverOkDialog.dismiss();
                openDownloadDialog(finalUri, position);
            }
        });

        serverOkDialog.setCancelable(true);
        serverOkDialog.show();
    }

    /**
     * Ads show only when servers_ad is set. show_ads defaults to true when the key is absent. An
     * unknown or missing provider value picks AppLovin or Unity with equal odds.
     */
    private void loadAd() {
        if (SharedPrefHelper.getBooleanData(this, "servers_ad")) {
            boolean showAd = true;
            if (SharedPrefHelper.isContainKey(this, "show_ads"))
                showAd = SharedPrefHelper.getBooleanData(this, "show_ads");

            if (showAd) {
                if ("applovin".equals(SharedPrefHelper.getStringData(this, SharedPrefHelper.ADS_PROVIDER))) {
                    loadApplovinAd();
                } else if ("unity".equals(SharedPrefHelper.getStringData(this, SharedPrefHelper.ADS_PROVIDER))) {
                    loadUnityAd();
                } else {
                    Random random = new Random();
                    int randomNum = random.nextInt(2);
                    if (randomNum == 0) {
                        loadApplovinAd();
                    } else {
                        loadUnityAd();
                    }
                }
            }
        }

    }

    /**
     * Requests the next interstitial and shows it through interstitialAd as soon as it arrives. A
     * failed load is ignored, and the screen carries on without an ad.
     */
    private void loadApplovinAd() {
        AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                interstitialAd.showAndRender(appLovinAd);
            }

            @Override
            public void failedToReceiveAd(int i) {

            }
        });

        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
    }

    private void loadUnityAd() {
        // This local variable shadows the AppLovin field of the same name; the Unity ad is never
        // stored on the activity.
        InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.unity_interstitial_ad));
        interstitialAd.load(new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(@NonNull InterstitialAd interstitialAd) {
                // The ad is shown as soon as it loads. Every show and failure callback is empty,
                // so the ad never changes the server list flow.
                interstitialAd.show(new IInterstitialAdShowListener() {
                    @Override
                    public void onInterstitialShowed(@NonNull InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onInterstitialClicked(@NonNull InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onInterstitialClosed(@NonNull InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onInterstitialFailedShow(@NonNull InterstitialAd interstitialAd, ShowError showError, String s) {

                    }
                });
            }

            @Override
            public void onInterstitialFailedLoad(@NonNull InterstitialAd interstitialAd, LoadError loadError, String s) {

            }
        });
    }

    /**
     * The player gets the resolved link plus the movie and episode ids, not the server row.
     */
    private void openStreamActivity(String finalUri) {
        Intent i = new Intent(this, StreamActivity.class);
        i.putExtra("temp_video_uri", finalUri);
        i.putExtra("movie_id", movieId);
        i.putExtra("episode_id", episodeId);
        startActivity(i);
    }

    /**
     * The message includes episodeName. The first option sends the link to a fixed downloader
     * package, or to its store page if that package is not installed. The second option lets the
     * system pick any app that handles the link.
     */
    private void openDownloadDialog(final String finalUri, final int position) {
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_video_dialog);

        TextView adm = downloadDialog.findViewById(R.id.download_adm);
        TextView downloadWith = downloadDialog.findViewById(R.id.download_with_text);
        TextView message = downloadDialog.findViewById(R.id.download_video_dialog_message);
        message.setText("تحميل (" + episodeName + ") بواسطة؟");

        adm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                sendLinkToApp("com.dv.adm", finalUri);
            }
        });

        downloadWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                sendLinkToOthers(finalUri);
            }
        });

        downloadDialog.setCancelable(true);
        downloadDialog.show();
    }

    private void openAskEveryTimeDialog(final String finalUri) {
        // Reuses the downloadDialog field, so the click listeners below dismiss this dialog, not
        // an earlier download dialog.
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.ask_where_to_watch_dialog);

        TextView mxPlayer = downloadDialog.findViewById(R.id.mx_player_option_text);
        TextView fastPlayer = downloadDialog.findViewById(R.id.fast_player_option_text);
        TextView otherOptions = downloadDialog.findViewById(R.id.other_options_text);

        mxPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                sendLinkToApp("com.mxtech.videoplayer.ad", finalUri);
            }
        });

        fastPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStreamActivity(finalUri);
                downloadDialog.dismiss();
            }
        });

        otherOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                sendLinkToOthers(finalUri);
            }
        });


        downloadDialog.setCancelable(true);
        downloadDialog.show();
    }

    private void sendLinkToOthers(String finalUri) {
        // An ACTION_VIEW with no package, so the system chooses among every app that handles the
        // link's scheme.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(finalUri));
        startActivity(i);
    }

    private void sendLinkToApp(String app, String finalUri) {
        Intent i;
        try {
            i = new Intent(Intent.ACTION_VIEW);
            // setPackage limits the intent to that one app. If the app is not installed,
            // startActivity throws ActivityNotFoundException and the catch opens the app's store
            // page instead.
            i.setPackage(app);
            i.setData(Uri.parse(finalUri));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            openPlayStore(app);
        }
    }

    /**
     * Tries the store app through the market: scheme first. If no app handles that scheme, it
     * opens the same details page over plain HTTP.
     */
    public void openPlayStore(String app) {
        Uri uri = Uri.parse("market://details?id=" + app);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + app)));
        }

    }

    /**
     * Keeps source from the first occurrence of substring onward, the substring included:
     * "abcXYZdef" with "XYZ" gives "XYZdef". When substring is absent, indexOf gives -1 and
     * substring(-1) throws StringIndexOutOfBoundsException.
     */
    public String removeTillWord(String source, String substring) {
        return source.substring(source.indexOf(substring));
    }

    /**
     * Keeps source up to the first occurrence of substring, the substring excluded: "abcXYZdef"
     * with "XYZ" gives "abc". When substring is absent, substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public String removeAfterWord(String source, String substring) {
        return source.substring(0, source.indexOf(substring));
    }

    /**
     * Reads the summary document "000000" from the episode's servers collection and builds rows
     * from its "servers" array of link strings. The full collection query runs instead when the
     * read fails, when the document is missing, or when anything in parsing or showResults throws.
     * Because loadAllServers clears both lists first, a partly filled list from the failed attempt
     * is not duplicated.
     */
    private void load0000000Doc() {
        items.clear();
        items2.clear();

        FirebaseFirestore.getInstance()
                .collection(getServersCol())
                .document("000000")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                try {
                                    addObjectToItemsFrom0000Doc(task);
                                    showResults();
                                } catch (Exception ex) {
                                    loadAllServers();
                                }
                            } else {
                                loadAllServers();
                            }
                        } else {
                            loadAllServers();
                        }
                    }
                });

    }

    /**
     * Episodes inside a season live under the seasons subcollection; otherwise they hang directly
     * off the movie.
     */
    private String getEpisodesCol() {
        if (seasonId != null) {
            // For example, movieId "m1" with seasonId "s2" gives "Movies/m1/seasons/s2/episodes";
            // with no season it gives "Movies/m1/episodes".
            return "Movies" + "/" + movieId + "/seasons/" + seasonId + "/episodes";
        } else {
            return "Movies" + "/" + movieId + "/episodes";
        }
    }

    /**
     * The servers of the current episode. This also stores the path in serversColRef.
     */
    private String getServersCol() {
        // With episodeId "001" and no season, this becomes "Movies/m1/episodes/001/servers".
        serversColRef = getEpisodesCol() + "/" + episodeId + "/servers";
        return serversColRef;
    }

    /**
     * Loads every servers document whose name is not the empty string. A Firestore not-equal
     * filter also leaves out documents that have no name field at all. An empty result still
     * reaches showResults and shows an empty list. The no-servers error appears only when the
     * result object itself is null.
     */
    private void loadAllServers() {
        items.clear();
        items2.clear();

        FirebaseFirestore.getInstance()
                .collection(getServersCol())
                .whereNotEqualTo("name", "")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {
                        for (DocumentSnapshot documentSnapshot : task.getResult()) {
                            addObjectToItems(documentSnapshot);
                        }
                        showResults();
                    } else {
                        showError("لا يوجد سيرفرات", R.drawable.error_icon);
                    }
                } else {
                    showError(getString(R.string.error_in_loading), R.drawable.error_icon);
                }
            }
        });
    }

    /**
     * A link's name comes from the first of four host substrings it contains; a link matching none
     * keeps ServerModel's default name. Quality is the first of 240p, 360p, 480p, 720p and 1080p
     * found in the link, checked in that order, and a fixed fallback label otherwise. showResults
     * groups only those five qualities, so rows with the fallback label are not displayed.
     */
    private void addObjectToItemsFrom0000Doc(Task<DocumentSnapshot> task) {
        ArrayList<String> server_links = new ArrayList<>();
        // A missing "servers" field or an entry that is not a string throws here or in the loop.
        // load0000000Doc catches that and falls back to loadAllServers.
        server_links.addAll((ArrayList<String>) task.getResult().get("servers"));
        for (String link : server_links) {
            ServerModel serverModel = new ServerModel();
            serverModel.setLink(link);

            if (link.contains("mediafire")) {
                serverModel.setName("MF");
            } else if (link.contains("zone")) {
                serverModel.setName("BU");
            } else if (link.contains("vidtube")) {
                serverModel.setName("VT");
            } else if (link.contains("qiwi")) {
                serverModel.setName("QI");
            }

            if (link.contains("240p")) {
                serverModel.setQuality("240p");
            } else if (link.contains("360p")) {
                serverModel.setQuality("360p");
            } else if (link.contains("480p")) {
                serverModel.setQuality("480p");
            } else if (link.contains("720p")) {
                serverModel.setQuality("720p");
            } else if (link.contains("1080p")) {
                serverModel.setQuality("1080p");
            } else {
                serverModel.setQuality("اخري");
            }

            // Empty links are dropped. A null entry would already have thrown at the first
            // contains call above.
            if (!serverModel.getLink().equals("")) {
                items.add(serverModel);
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so the user waits until a callback dismisses it. When the
     * activity is finishing, nothing is created and loadingDialog keeps its earlier value.
     */
    private void showLoadingDialog() {
        if (!isFinishing()) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    @Override
    public void onStop() {
        // Dismissing here keeps the blocking loading dialog from staying attached after the
        // activity stops being visible.
        super.onStop();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Appends to items2 without clearing it, so callers clear the lists first. There is one pass
     * per quality from highest to lowest, and each pass adds a header before its first match.
     * Items [A 360p, B 1080p, C 360p] become [1080p header, B, 360p header, A, C].
     */
    private void showResults() {
        boolean is1080pset = false;
        boolean is720pset = false;
        boolean is480pset = false;
        boolean is360pset = false;
        boolean is240pset = false;

        for (ServerModel item : items) {
            if ("1080p".equals(item.getQuality())) {
                if (!is1080pset) {
                    items2.add(new QualityModel("1080p"));
                    is1080pset = true;
                }
                items2.add(item);
            }
        }
        for (ServerModel item : items) {
            if ("720p".equals(item.getQuality())) {
                if (!is720pset) {
                    items2.add(new QualityModel("720p"));
                    is720pset = true;
                }
                items2.add(item);
            }
        }
        for (ServerModel item : items) {
            if ("480p".equals(item.getQuality())) {
                if (!is480pset) {
                    items2.add(new QualityModel("480p"));
                    is480pset = true;
                }
                items2.add(item);
            }
        }
        for (ServerModel item : items) {
            if ("360p".equals(item.getQuality())) {
                if (!is360pset) {
                    items2.add(new QualityModel("360p"));
                    is360pset = true;
                }
                items2.add(item);
            }
        }
        for (ServerModel item : items) {
            if ("240p".equals(item.getQuality())) {
                if (!is240pset) {
                    items2.add(new QualityModel("240p"));
                    is240pset = true;
                }
                items2.add(item);
            }
        }
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void addObjectToItems(DocumentSnapshot documentSnapshot) {
        // toObject maps the document's fields onto ServerModel; a null result, for a document with
        // no data, adds nothing.
        ServerModel serverModel = documentSnapshot.toObject(ServerModel.class);
        if (serverModel != null) {
            // Rows with an empty link are left out of both items and the count that errorCounter
            // is compared against.
            if (!serverModel.getLink().equals("")) {
                items.add(serverModel);
            }
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Clears items2 and notifies the adapter before loading starts, so the old rows disappear
     * before the new request returns.
     */
    private void clearData() {
        items.clear();
        items2.clear();
        adapter.notifyDataSetChanged();
    }

    private void showError(String message, int imgId) {
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);

        errorImage.setImageResource(imgId);
        errorText.setText(message);
    }

    /**
     * The retry button re-reads the episode document first, through loadEpisodeData, and only then
     * reloads the servers, so the title and ids are refreshed too.
     */
    private void initErrorLayout() {
        errorLayout = findViewById(R.id.loading_error_layout);
        errorImage = findViewById(R.id.loading_error_image);
        errorText = findViewById(R.id.loading_error_message);
        errorBtn = findViewById(R.id.loading_error_btn);

        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
                showLoading();
                loadEpisodeData();
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle(episodeName);

        // Navigation closes the activity. Menu clicks return false, so they are left unhandled.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
    }

    /**
     * Retry path: this re-reads the episode document (in its season when it has one), refreshes
     * the name, id and comments flag, and then reloads the servers.
     */
    private void loadEpisodeData() {
        FirebaseFirestore.getInstance()
                .collection(getEpisodesCol())
                .document(episodeId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                episodeName = task.getResult().getString("name");
                                episodeId = task.getResult().getId();
                                // getBoolean returns null when the field is absent. Checking first
                                // avoids unboxing null into the boolean field, so a missing flag
                                // keeps the earlier value.
                                if (task.getResult().getBoolean("comments_closed") != null)
                                    isCommentsClosed = task.getResult().getBoolean("comments_closed");

                                updateTitleName();
                                if (loadingDialog != null)
                                    loadingDialog.dismiss();
                                loadData();
                            } else {
                                if (loadingDialog != null)
                                    loadingDialog.dismiss();
                                // When the episode document does not exist, "000" becomes "001"
                                // and any other id steps down by one, so "005" becomes "004". The
                                // servers are not reloaded; only a toast is shown.
                                if (episodeId.equals("000"))
                                    episodeId = "001";
                                else
                                    episodeId = decrement(episodeId);

                                Toast.makeText(ServersActivity.this, "لا يوجد حلقات!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showError(getString(R.string.error_in_loading), R.drawable.error_icon);
                        }
                    }
                });
    }

    private void updateTitleName() {
        toolbar.setTitle(episodeName);
    }

    /**
     * Parses the number and pads it back to the input's length: "009" gives "010". The width is
     * only a minimum, so "999" gives "1000".
     */
    private String increment(String str) {
        Integer in = Integer.parseInt(str);

        Integer plusOne = in + 1;

        // keep the zero padding of the input
        return String.format("%0" + str.length() + "d", plusOne);
    }

    private String decrement(String str) {
        // "000" is returned unchanged so the result never goes negative. Otherwise "010" gives
        // "009", with the input's zero padding kept.
        if (str.equals("000"))
            return str;
        Integer in = Integer.parseInt(str);

        Integer minusOne = in - 1;

        // keep the zero padding of the input
        return String.format("%0" + str.length() + "d", minusOne);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back, including any episode id and name that
        // loadEpisodeData replaced.
        outState.putString("movieId", movieId);
        outState.putString("movieName", movieName);
        outState.putString("seasonId", seasonId);
        outState.putString("episodeId", episodeId);
        outState.putString("episodeName", episodeName);
        outState.putBoolean("isCommentsClosed", isCommentsClosed);
    }
}
