/*
 * Lists the OurApps documents ordered by their order field and checks that a row's download button
 * opens its link with ACTION_VIEW. An empty collection and a read with the network off both give
 * the no-apps message.
 */
package com.example.moviewitcher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.activites.OurAppsActivity;
import com.example.moviewitcher.watch.WatchTestBase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

public class OurAppsTest extends WatchTestBase {

    @Test
    public void ourApps_listedByOrderAndDownloadOpensTheLinkInABrowser() {
        put("OurApps/a1", "name", "تطبيق الرياضة", "link", "http://127.0.0.1:1/apps/a1", "order", 2);
        put("OurApps/a2", "name", "تطبيق الأخبار", "link", "http://127.0.0.1:1/apps/a2", "order", 1);
        // no Chrome on this device, only some browser for the link
        onlyHandlerOf("http://127.0.0.1:1/apps/a2", "org.example.browser");

        OurAppsActivity screen = start(OurAppsActivity.class);
        RecyclerView list = screen.findViewById(R.id.our_apps_recycler_view);
        // a2 has order 1 and so comes before a1 with order 2.
        assertEquals(asList("تطبيق الأخبار", "تطبيق الرياضة"), rows(list, R.id.our_apps_name));

        // The first laid-out row is a2, so its link is the one expected.
        list.getChildAt(0).findViewById(R.id.our_apps_download).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:1/apps/a2", open.getDataString());
    }

    @Test
    public void ourApps_noAppsOrAFailedReadShowTheNoAppsMessage() {
        assertNoApps(start(OurAppsActivity.class));
        put("OurApps/a1", "name", "تطبيق", "link", "http://127.0.0.1:1/apps/a1", "order", 1);
        // A document exists now, so in this second screen the message comes from the read made
        // with the network off.
        FirebaseFirestore.getInstance().disableNetwork();
        assertNoApps(start(OurAppsActivity.class));
    }

    private static void assertNoApps(OurAppsActivity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_error_layout).getVisibility());
        assertEquals("لا يوجد تطبيقات!", text(screen, R.id.loading_error_message));
    }
}
