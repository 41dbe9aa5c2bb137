package com.example.moviewitcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/** Helpers shared by the account, list and comment screen tests. */
public abstract class UserScreensTestBase extends AppTestBase {

    protected static QuerySnapshot docs(String collection) {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).get();
        idle();
        return task.getResult();
    }

    /** Lays the tree out on a phone-sized screen so lists bind their rows. */
    protected static void layout(View root) {
        layOut(root, 480, 800);
    }

    /** Whether a shown TextView under root has exactly this text (e.g. a snackbar's). */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
