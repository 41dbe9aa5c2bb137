/*
 * Robolectric tests for the servers screen. Server documents are seeded under one episode, and
 * their links point at a local HttpServer that serves small HTML pages. Rows alternate between
 * quality headers and server rows. Tapping a row's choose button may fetch its page through Ion on
 * a background thread. The link is then cut out between the word1/word2 markers stored in
 * Settings/servers/servers/<name>, and an ok dialog offers play and download. The shared requests
 * map counts fetches per path, so tests can wait for a background fetch and check how often a page
 * was read. Play and download are checked through the intents they start, as routed by the player
 * setting.
 */
package com.example.moviewitcher.watch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.ServersActivity;
import com.example.moviewitcher.activites.StreamActivity;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public class ServersTest extends WatchTestBase {

    /**
     * Prefix of the servers collection for episode 000 of movie m1, which the no-argument start()
     * opens.
     */
    private static final String EP = "Movies/m1/episodes/000/servers/";
    private HttpServer pages;
    /**
     * Scheme, host and port of the page server; set in servePages after binding, before any link
     * is written.
     */
    private String base;
    /**
     * A concurrent map because the HttpServer handler runs on its own threads while the test
     * thread reads the counts.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    /** /page/<x> carries the link <base>/videos/<x>.mp4 between the MF/VT markers; /broken has none. */
    @Before
    public void servePages() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 keeps the system default.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // merge counts each fetch per path, starting at 1 on the first request.
            requests.merge(path, 1, Integer::sum);
            // substring(6) drops "/page/", so /page/m1-720p carries the link
            // base/videos/m1-720p.mp4.
            String body = path.startsWith("/page/")
                    ? "<p><a href=\"" + base + "/videos/" + path.substring(6) + ".mp4\">تحميل</a></p>" : "<p>none</p>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, since the whole body is already in memory.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        pages.start();
        // The handler reads base only when a request comes in, so setting it after start is still
        // in time.
        base = "http://127.0.0.1:" + pages.getAddress().getPort();
        // href=" and "> bracket the anchor's href value, so the text cut out between them is
        // exactly the .mp4 link.
        put("Settings/servers/servers/MF", "word1", "href=\"", "word2", "\">");
        put("Settings/servers/servers/VT", "word1", "href=\"", "word2", "\">");
    }

    @After
    public void stopPages() {
        // Stops without a grace period, so the port is freed before the next test binds a new one.
        pages.stop(0);
    }

    @Test
    public void servers_writesLastWatchedListsByQualityAndChosenPageLinkPlaysInFastPlayer() throws Exception {
        // With a user id stored, opening the screen writes users/u1/lastWatched/m1.
        SharedPrefHelper.saveStringData(app, SharedPrefHelper.user_doc_id, "u1");
        // With the fast player as the default, play opens StreamActivity directly instead of
        // asking which player.
        SharedPrefHelper.saveStringData(app, "default_player", "المشغل السريع");
        put(EP + "a", "name", "MF", "quality", "720p", "link", base + "/page/m1-720p");
        put(EP + "b", "name", "BU", "quality", "1080p", "link", base + "/zone/m1-1080p.mp4");
        put(EP + "c", "name", "VT", "quality", "720p", "link", base + "/page/vt");
        // Neither the empty-link 480p server nor the 4K one appears among the expected rows below.
        put(EP + "d", "name", "VT", "quality", "480p", "link", "");
        put(EP + "e", "name", "VT", "quality", "4K", "link", base + "/page/4k");

        ServersActivity screen = start();
        // The read is queued after start, and the next idle delivers it along with any pending
        // write.
        Task<DocumentSnapshot> lastWatched = FirebaseFirestore.getInstance().document("users/u1/lastWatched/m1").get();
        idle();
        assertNotNull(lastWatched.getResult().getTimestamp("date"));
        assertEquals("الحلقة 1", ((Toolbar) screen.findViewById(R.id.material_toolbar)).getTitle());
        RecyclerView list = screen.findViewById(R.id.server_recyclerview);
        // Higher quality comes first, each header is followed by its servers, and MF sits at
        // position 3.
        assertEquals(asList("1080p", "سيرفر : BU", "720p", "سيرفر : MF", "سيرفر : VT"), rows(list));

        // Tapping MF fetches its page in the background, so the dialog must be waited for rather
        // than read at once.
        list.getChildAt(3).findViewById(R.id.server_choose_btn).performClick();
        Dialog ok = awaitDialog(R.id.quality_text);
        assertEquals("720p", ((android.widget.TextView) ok.findViewById(R.id.quality_text)).getText().toString());
        assertEquals(2, (int) requests.get("/page/m1-720p")); // MF pages are fetched twice
        // The list is laid out again so that the status image reflects the finished fetch.
        rows(list);
        assertStatus(list, 3, R.drawable.check_mark_icon_green);

        ok.findViewById(R.id.play_image).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(StreamActivity.class.getName(), play.getComponent().getClassName());
        // The played link is the one cut out of the page, not the page address stored in the
        // document.
        assertEquals(base + "/videos/m1-720p.mp4", play.getStringExtra("temp_video_uri"));
        assertEquals("m1", play.getStringExtra("movie_id"));
        assertEquals("000", play.getStringExtra("episode_id"));
    }

    @Test
    public void servers_summaryDocListsItsLinksAndMissingOrBadSummaryFallsBackToAllDocs() {
        SharedPrefHelper.saveBooleanData(app, "servers_ad", true); // no provider stored: one at random
        // In summary mode, one 000000 document lists every link, and the other server documents
        // are not shown.
        SharedPrefHelper.saveStringData(app, "load_servers_type", "summary");
        // Only the mediafire and zone links give rows; the empty entry and the qiwi one give none,
        // and each quality matches its link's suffix.
        put(EP + "000000", "servers", asList(base + "/mediafire/ep-720p", base + "/zone/ep-1080p.mp4", "",
                base + "/qiwi/ep"));
        put(EP + "a", "name", "VT", "quality", "480p", "link", base + "/page/a");
        assertEquals(asList("1080p", "سيرفر : BU", "720p", "سيرفر : MF"), rows(start()));
        // With the summary gone, the screen falls back to the separate server documents.
        FirebaseFirestore.getInstance().document(EP + "000000").delete();
        assertEquals(asList("480p", "سيرفر : VT"), rows(start()));
        // A summary document with no servers list falls back too, and it shows no row of its own.
        put(EP + "000000", "count", 3);
        assertEquals(asList("480p", "سيرفر : VT"), rows(start()));
    }

    @Test
    public void servers_buLinkIsUsedDirectlyAndPlayerSettingRoutesPlayAndDownload() {
        put(EP + "b", "name", "BU", "quality", "1080p", "link", base + "/zone/b.mp4");
        put(EP + "q", "name", "QI", "quality", "1080p", "link", base + "/page/q");
        ServersActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.server_recyclerview);
        // Both servers are 1080p, so they share one header, with BU at position 1 and QI at
        // position 2.
        assertEquals(asList("1080p", "سيرفر : BU", "سيرفر : QI"), rows(list));

        // no markers stored for QI: the loading dialog closes and the row stays as it was
        list.getChildAt(2).findViewById(R.id.server_choose_btn).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertStatus(list, 2, 0);

        SharedPrefHelper.saveStringData(app, "default_player", "مشغل MX Player");
        choose(list).findViewById(R.id.play_image).performClick();
        // No page was fetched at all: the QI tap stopped before fetching, and BU's .mp4 link is
        // used as it is.
        assertEquals(0, requests.size());
        assertView(shadowOf(screen).getNextStartedActivity(), "com.mxtech.videoplayer.ad", base + "/zone/b.mp4");

        // With no default player stored, play opens a dialog asking which player to use.
        SharedPrefHelper.removeStringData(app, "default_player");
        choose(list).findViewById(R.id.play_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fast_player_option_text).performClick();
        assertEquals(base + "/zone/b.mp4", shadowOf(screen).getNextStartedActivity().getStringExtra("temp_video_uri"));

        choose(list).findViewById(R.id.download_image).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // The download dialog names the episode from the episode_name extra.
        assertEquals("تحميل (الحلقة 1) بواسطة؟", text(download, R.id.download_video_dialog_message));
        download.findViewById(R.id.download_adm).performClick();
        assertView(shadowOf(screen).getNextStartedActivity(), "com.dv.adm", base + "/zone/b.mp4");

        // an app that is not installed sends the user to its store page
        onlyHandlerOf("market://details?id=com.dv.adm", "com.android.vending");
        choose(list).findViewById(R.id.download_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_adm).performClick();
        assertEquals("market://details?id=com.dv.adm", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void servers_failedPagesTurnRowsRedCountingEachOnceAndRetryReloadsTheEpisode() throws Exception {
        // The broken pages return no markers, so no link can be cut out of them.
        put(EP + "a", "name", "VT", "quality", "720p", "link", base + "/broken/a");
        put(EP + "b", "name", "VT", "quality", "480p", "link", base + "/broken/b");
        ServersActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.server_recyclerview);
        // Rows are 720p, VT a, 480p and VT b, so positions 1 and 3 are the two VT servers.
        View lastButton = list.getChildAt(3).findViewById(R.id.server_choose_btn);

        // Each tap fetches the page again, so the loop waits for the first fetch and then the
        // second.
        for (int click = 1; click <= 2; click++) {
            list.getChildAt(1).findViewById(R.id.server_choose_btn).performClick();
            awaitLoaded("/broken/a", click);
            rows(list);
            assertStatus(list, 1, R.drawable.error_icon_red);
            // The other row's button keeps its grey border while a different row is the one
            // tapped.
            assertBackground(list, 3, R.drawable.text_view_border_grey);
        }
        list.getChildAt(3).findViewById(R.id.server_choose_btn).performClick();
        awaitLoaded("/broken/b", 1);
        rows(list);
        assertStatus(list, 3, R.drawable.error_icon_red);
        // Tapping row 3 marks it as failed and gives its button the selected border.
        assertBackground(list, 3, R.drawable.text_view_border_selected);

        // The episode document is rewritten before retrying, so the new name in the title shows
        // that it was read again.
        put("Movies/m1/episodes/000", "name", "الحلقة الأولى", "comments_closed", true);
        screen.findViewById(R.id.loading_error_btn).performClick();
        idle();
        assertEquals("الحلقة الأولى", ((Toolbar) screen.findViewById(R.id.material_toolbar)).getTitle());
        assertEquals(asList("720p", "سيرفر : VT", "480p", "سيرفر : VT"), rows(list));
        // The reload rebuilds the rows, so the earlier failure icon is gone.
        assertStatus(list, 1, 0);

        FirebaseFirestore.getInstance().document("Movies/m1/episodes/000").delete();
        screen.findViewById(R.id.loading_error_btn).performClick();
        idle();
        // With the episode document deleted, a retry gives this toast.
        assertEquals("لا يوجد حلقات!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seasonEpisodeServers_failedReadsShowTheErrorLayoutRetryReloadsAndTheLoadingDialogCloses() {
        String episode = "Movies/s1/seasons/season1/episodes/ep01";
        put(episode + "/servers/q", "name", "QI", "quality", "1080p", "link", base + "/page/q");
        put(episode, "name", "الحلقة الأولى");
        // The network is turned off before start, so the first read fails.
        FirebaseFirestore.getInstance().disableNetwork();
        ServersActivity screen = start(ServersActivity.class, "movie_id", "s1", "season_id", "season1",
                "episode_id", "ep01", "episode_name", "الحلقة 1");
        View errorLayout = screen.findViewById(R.id.loading_error_layout);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals(app.getString(R.string.error_in_loading), text(screen, R.id.loading_error_message));
        screen.findViewById(R.id.loading_error_btn).performClick();
        // A retry while still offline fails again and keeps the error layout.
        idle();
        assertEquals(View.VISIBLE, errorLayout.getVisibility());

        FirebaseFirestore.getInstance().enableNetwork();
        screen.findViewById(R.id.loading_error_btn).performClick();
        idle();
        // The title comes from the episode document, not from the episode_name extra passed at
        // start.
        assertEquals("الحلقة الأولى", ((Toolbar) screen.findViewById(R.id.material_toolbar)).getTitle());
        RecyclerView list = screen.findViewById(R.id.server_recyclerview);
        assertEquals(asList("1080p", "سيرفر : QI"), rows(list));
        FirebaseFirestore.getInstance().disableNetwork();
        // Offline again, tapping QI must still close the loading dialog.
        list.getChildAt(1).findViewById(R.id.server_choose_btn).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private ServersActivity start() {
        return start(ServersActivity.class, "movie_id", "m1", "movie_name", "الطريق الأخير", "episode_id", "000",
                "episode_name", "الحلقة 1");
    }

    /**
     * A quality header holds R.id.quality and a server row holds R.id.server_name; for each row,
     * rows reads whichever of them it finds first.
     */
    private static List<String> rows(ServersActivity screen) {
        return rows((RecyclerView) screen.findViewById(R.id.server_recyclerview));
    }

    private static List<String> rows(RecyclerView list) {
        return WatchTestBase.rows(list, R.id.quality, R.id.server_name);
    }

    /** Chooses the BU row (position 1) and returns its ok dialog. */
    private static Dialog choose(RecyclerView list) {
        list.getChildAt(1).findViewById(R.id.server_choose_btn).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertStatus(RecyclerView list, int row, int drawable) {
        ImageView status = list.getChildAt(row).findViewById(R.id.server_state_image);
        // 0 means no status: the image is kept invisible rather than gone, so the row's layout
        // does not shift.
        if (drawable == 0) {
            assertEquals(View.INVISIBLE, status.getVisibility());
        } else {
            assertEquals(View.VISIBLE, status.getVisibility());
            // The shadow records which resource the drawable was made from, since drawables cannot
            // be compared directly.
            assertEquals(drawable, shadowOf(status.getDrawable()).getCreatedFromResId());
        }
    }

    private static void assertBackground(RecyclerView list, int row, int drawable) {
        View button = list.getChildAt(row).findViewById(R.id.server_choose_btn);
        assertEquals(drawable, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    private static void assertView(Intent intent, String app, String link) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app, intent.getPackage());
        assertEquals(link, intent.getDataString());
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Ion fetches on its own thread and answers on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private static Dialog awaitDialog(int viewId) throws InterruptedException {
        // The dialog must be showing and must contain the view, so an earlier loading dialog does
        // not count.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the page's n-th fetch and for the loading dialog to close. */
    private void awaitLoaded(String path, int n) throws InterruptedException {
        await(() -> requests.getOrDefault(path, 0) >= n && !ShadowDialog.getLatestDialog().isShowing());
    }
}
