/*
 * Lets a user request a password restore by email. A text watcher keeps the trimmed email and a
 * readiness flag in fields. A button click checks the connection and the address, then queries the
 * Firestore users collection for that email. When a single user matches, a request document is
 * written under that user; once it is stored, a dialog confirms and closing it ends the activity.
 * The progress bar is shown just before the query and hidden on every completion path: success,
 * unknown email or failure.
 */
package com.example.moviewitcher.activites.sign_in;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.example.moviewitcher.R;
import com.example.moviewitcher.utils.StaticMethods;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

public class RestoreAccountActivity extends AppCompatActivity {

    private TextInputLayout emailInput;
    private AppCompatButton restoreAccountBtn;
    private ProgressBar progressBar;
    /**
     * Trimmed copy of the field text, updated on every keystroke; both the click check and the
     * Firestore query read this instead of the view.
     */
    private String currentEmail = "";
    /**
     * Equals StaticMethods.isEmailValid(currentEmail) after each text change, and stays false
     * until the first change, so a click before any input starts no lookup.
     */
    private boolean emailIsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_account);

        initToolbar();

        emailInput = findViewById(R.id.restore_account_email_input);
        restoreAccountBtn = findViewById(R.id.restore_account_btn);
        progressBar = findViewById(R.id.progress_bar);

        // Only onTextChanged does work. It clears an earlier error as soon as the text becomes a
        // valid address, but leaves an existing error in place while the text is still invalid.
        emailInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currentEmail = charSequence.toString().trim();
                if (StaticMethods.isEmailValid(currentEmail)) {
                    emailInput.setError(null);
                    emailIsReady = true;
                } else {
                    emailIsReady = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // setText fires the watcher above, so a passed email sets currentEmail and emailIsReady
        // without any typing. This needs the listener to be added first.
        if (getIntent().getStringExtra("email") != null){
            emailInput.getEditText().
                    setText(getIntent().getStringExtra("email"));
        }

        restoreAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();

                // Without a connection nothing else runs: there is no validation error and no
                // query.
                if (!StaticMethods.checkConnection(RestoreAccountActivity.this)) {
                    showRetrySnackBar();
                    return;
                }

                // An invalid address gets an inline error. emailIsReady is false in that case too,
                // since both come from the same check, so the lookup below is skipped.
                if (!StaticMethods.isEmailValid(currentEmail)) {
                    emailInput.setError("يجب ادخال بريد الكتروني صالح");
                }

                // The progress bar is shown before the query because each completion path of
                // CheckUserIfExist hides it again.
                if (emailIsReady) {
                    showProgressBar();
                    CheckUserIfExist();
                }

            }
        });
    }

    /**
     * Exactly one match counts as found; zero or several matches both report the email as unknown.
     * A failed lookup or request write hides the progress bar and offers the retry snackbar.
     */
    private void CheckUserIfExist() {

        FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo("email", currentEmail)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed query gets the same snackbar as a missing connection.
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                if (task.getResult().size() == 1) {
                                    // The matched document's id is the user id that the request is
                                    // stored under.
                                    String userId = task.getResult().getDocuments().get(0).getId();
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("restore_pass",true);
                                    // The timestamp is assigned by the server when the write is
                                    // applied, not taken from the device clock.
                                    map.put("date", FieldValue.serverTimestamp());
                                    // document() creates a new auto-id document, so repeated
                                    // requests add entries instead of overwriting. The dialog
                                    // appears once the write is stored.
                                    FirebaseFirestore.getInstance().collection("users")
                                            .document(userId).collection("restore_pass")
                                            .document().set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // Hidden before branching, so both a stored and a
                                                    // failed write restore the button label.
                                                    hideProgressBar();
                                                    if (task.isSuccessful()) {
                                                        showCheckYourEmailDialog();
                                                    } else {
                                                        showRetrySnackBar();
                                                    }
                                                }
                                            });
                                } else {
                                    notifyUserEmailNotExist();
                                }
                            } else {
                                notifyUserEmailNotExist();
                            }
                        } else {
                            hideProgressBar();
                            showRetrySnackBar();
                        }
                    }
                });
    }

    /**
     * Shown only after a stored request. It is not cancelable, so its confirm text is the only way
     * out, and that ends the activity.
     */
    private void showCheckYourEmailDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);

        TextView confirmText = dialog.findViewById(R.id.confirm_text);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView alertHeader = dialog.findViewById(R.id.alert_header);

        alertHeader.setText("تم الارسال");
        alertMessage.setText("افحص البريد الالكتروني الخاص بك");

        dialog.setCancelable(false);

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() still follows, so the dialog window is closed along with the finishing
                // activity.
                finish();
                dialog.dismiss();
            }
        });
        // Skips showing when the activity is already closing, for example when the user left
        // before the write completed.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    private void showRetrySnackBar() {
        Snackbar.make(emailInput, R.string.no_internet_connection, Snackbar.LENGTH_LONG)
                .setActionTextColor(getResources().getColor(R.color.colorAccent))
                .setAction(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();
    }

    /**
     * getCurrentFocus returns null when no view holds focus, and then there is no window token to
     * hide the keyboard from.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle("استعادة كلمة المرور");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reached both for a null result and for a match count other than one, so it hides the
     * progress bar itself.
     */
    private void notifyUserEmailNotExist() {
        hideProgressBar();
        Snackbar.make(emailInput, "البريد الالكتروني غير صحيح", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Clears the button label while a request runs; hideProgressBar puts back a fixed label, not
     * whatever text was there before.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        restoreAccountBtn.setText("");
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        restoreAccountBtn.setText("تسجيل الدخول");
    }
}
