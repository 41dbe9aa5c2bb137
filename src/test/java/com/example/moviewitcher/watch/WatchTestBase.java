package com.example.moviewitcher.watch;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.AppTestBase;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Starting a screen with string extras, and reading the rows a list shows. */
public abstract class WatchTestBase extends AppTestBase {

    protected <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Lays the list out, then gives the text of the first of these views found in each row. */
    protected static List<String> rows(RecyclerView list, int... textIds) {
        layOut(list, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : textIds) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    texts.add(text.getText().toString());
                    break;
                }
            }
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
