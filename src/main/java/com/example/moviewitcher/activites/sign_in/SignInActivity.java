/*
 * Validates the email and password fields, then signIn looks up users with that email in Firestore
 * and checks the single match's stored password through SignUpHelper. showProgressBar and
 * hideProgressBar bracket the query and disable the button in between, so only one query runs at a
 * time. On success the user is written to preferences before HomeActivity starts in a fresh task,
 * which removes this screen and the earlier ones from the back stack.
 */
package com.example.moviewitcher.activites.sign_in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.utils.SignUpHelper;
import com.example.moviewitcher.utils.StaticMethods;
import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Email sign-in. The email is looked up in the "users" collection and the typed password is
 * compared with the stored one; a match is saved to preferences and opens HomeActivity.
 */
public class SignInActivity extends AppCompatActivity {

    private TextInputLayout emailInput, passwordInput;
    private AppCompatButton signInBtn;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        initToolbar();

        emailInput = findViewById(R.id.sign_in_email_input);
        passwordInput = findViewById(R.id.sign_in_password_input);
        signInBtn = findViewById(R.id.sign_in_btn);
        progressBar = findViewById(R.id.progress_bar);
        TextView forgetPassword = findViewById(R.id.forget_password_text);
        TextView signUp = findViewById(R.id.sign_in_sign_up_text);

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getEditText().getText().toString().trim();
                // The password is not trimmed, so leading and trailing spaces count as part of it.
                String password = passwordInput.getEditText().getText().toString();
                // Clears the errors from the previous attempt before the new checks run.
                emailInput.setError(null);
                passwordInput.setError(null);

                // The checks run in this order: connection, email format, then empty password. The
                // first failure shows its message and returns, so later fields are not checked.
                if (!StaticMethods.checkConnection(SignInActivity.this)) {
                    Snackbar.make(signInBtn, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                    return;
                }
                if (!StaticMethods.isEmailValid(email)) {
                    emailInput.setError("يجب ادخال بريد الكتروني صالح");
                    return;
                }
                if (password.isEmpty()) {
                    passwordInput.setError("يجب ادخال كلمة المرور");
                    return;
                }
                // The button stays disabled until the query callback calls hideProgressBar.
                showProgressBar();
                signIn(email, password);
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SignInActivity.this, RestoreAccountActivity.class);
                // Passes the current email text, trimmed, even when it is empty or not a valid
                // address.
                i.putExtra("email", emailInput.getEditText().getText().toString().trim());
                startActivity(i);
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
            }
        });
    }

    /**
     * Exactly one user with this email counts as found, as in RestoreAccountActivity.
     */
    private void signIn(final String email, final String password) {
        FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo("email", email)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Called first, so every outcome below leaves the button usable again.
                        hideProgressBar();
                        if (!task.isSuccessful() || task.getResult() == null) {
                            Snackbar.make(signInBtn, R.string.error_in_loading, Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        // Zero matches and duplicate matches both count as a wrong email; for
                        // example, two documents with the same email block sign-in.
                        if (task.getResult().size() != 1) {
                            emailInput.setError("البريد الالكتروني غير صحيح");
                            return;
                        }
                        // UserModel takes its docId from the document id.
                        UserModel userModel = task.getResult().getDocuments().get(0).toObject(UserModel.class);
                        // Accounts made with Google have no stored password and never match.
                        if (userModel.getPassword() == null || !SignUpHelper.passwordMatches(password, userModel.getPassword())) {
                            passwordInput.setError("كلمة المرور غير صحيحة");
                            return;
                        }
                        // Stored before HomeActivity starts, so that screen's preference reads see
                        // this user.
                        SignUpHelper.saveUserDataInPref(SignInActivity.this, userModel);
                        sendToHomeActivity();
                    }
                });
    }

    private void sendToHomeActivity() {
        Intent i = new Intent(SignInActivity.this, HomeActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, including the
        // sign-in screens, so Back from home does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        signInBtn.setEnabled(false);
        // The label is cleared while loading and restored by hideProgressBar.
        signInBtn.setText("");
    }

    private void hideProgressBar() {
        // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not shift when
        // it hides.
        progressBar.setVisibility(View.INVISIBLE);
        signInBtn.setEnabled(true);
        signInBtn.setText("تسجيل الدخول");
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle("تسجيل الدخول");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
