package com.example.moviewitcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.SplashActivity;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * The app's start, kept out of the normal test run (run it with -Dtest=AppStart): seeds the
 * stand-ins from stubs/data, serves the server pages on this machine, launches SplashActivity,
 * follows it to the home screen, prints what that screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The graphics runtime sets up its JNI class references on first use; done by the image
        // loader's background threads, that set-up sometimes failed and aborted the run.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        HttpServer server = startPageServer();
        try {
            StandInData.seed(Paths.get("stubs", "data"), "http://127.0.0.1:" + server.getAddress().getPort());
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Splash opened: " + next.getComponent().getShortClassName()
                    + (next.getBooleanExtra("vpn", false) ? " (settings could not be loaded)" : ""));
            Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            idle();
            TabLayout sections = home.findViewById(R.id.home_tab_layout);
            System.out.print("Home sections:");
            for (int i = 0; i < sections.getTabCount(); i++) System.out.print(" | " + sections.getTabAt(i).getText());
            System.out.println();
            System.out.println("Home screen shows:");
            print(home.getWindow().getDecorView(), "  ");
            save(home.getWindow().getDecorView(), "target/home.png");
            System.out.println("Saved target/home.png");
        } finally {
            server.stop(0);
        }
    }

    /** A page that carries a stream link between the markers that Settings/servers/servers/MF names. */
    private static HttpServer startPageServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("<html><body><a href=\"http://127.0.0.1:" + server.getAddress().getPort()
                    + "/videos" + path + ".mp4\">download</a></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view, String indent) {
        // Only what lies on the screen: the pager's neighbouring pages are laid out off it.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }

    private static void save(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
