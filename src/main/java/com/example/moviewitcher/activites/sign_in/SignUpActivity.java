/*
 * Registers a new user by email: the click handler checks connectivity, then name, email and
 * password, stopping at the first failure, and then starts an asynchronous chain through
 * SignUpHelper. First comes a lookup by email; on a miss the user is uploaded, and on success the
 * user is saved to preferences and the task is replaced with HomeActivity. The callbacks,
 * registered once in onCreate, read the inputs that the click stored in fields. While the progress
 * bar shows, the button is disabled, and both failure callbacks call hideProgressBar to re-enable
 * it.
 */
package com.example.moviewitcher.activites.sign_in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.utils.SignUpHelper;
import com.example.moviewitcher.utils.StaticMethods;
import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Email sign-up. A new email is uploaded as a user through SignUpHelper, saved to preferences, and
 * the user lands on HomeActivity; an email already in "users" is refused.
 */
public class SignUpActivity extends AppCompatActivity {

    private TextInputLayout userNameInput, emailInput, passwordInput;
    private AppCompatButton signUpBtn;
    private ProgressBar progressBar;
    /**
     * One helper per activity; its single listener is set in onCreate and receives both the lookup
     * and the upload results.
     */
    private final SignUpHelper signUpHelper = new SignUpHelper();
    /**
     * Captured on click and read by the helper callbacks, which run after the lookup.
     */
    private String currentEmail, currentName, currentPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        initToolbar();

        userNameInput = findViewById(R.id.sign_up_user_name_input);
        emailInput = findViewById(R.id.sign_up_email_input);
        passwordInput = findViewById(R.id.sign_up_password_input);
        signUpBtn = findViewById(R.id.sign_up_btn);
        progressBar = findViewById(R.id.progress_bar);

        // Registered before the click listener exists, so no lookup can finish without a receiver.
        signUpHelper.setOnSignUpHelper(new SignUpHelper.onSignUpHelper() {
            @Override
            public void onCheckUserExist(boolean exist, UserModel userModel) {
                // A match ends the flow with an error on the email field, and the progress is
                // hidden so the user can edit and retry; no upload happens.
                if (exist) {
                    hideProgressBar();
                    emailInput.setError("البريد الالكتروني مستخدم بالفعل");
                } else {
                    // Uses the values captured at click time, not the current field text, so edits
                    // made while the lookup runs are ignored.
                    signUpHelper.uploadUserData(currentEmail, currentName, currentPass, null, null);
                }
            }

            @Override
            public void onUploadUserData(UserModel userModel, boolean success) {
                if (success) {
                    // Save first, then navigate, so HomeActivity starts with the new user already
                    // in preferences.
                    SignUpHelper.saveUserDataInPref(SignUpActivity.this, userModel);
                    sendToHomeActivity();
                } else {
                    hideProgressBar();
                    Snackbar.make(signUpBtn, "خطأ في التسجيل!", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentName = userNameInput.getEditText().getText().toString().trim();
                currentEmail = emailInput.getEditText().getText().toString().trim();
                currentPass = passwordInput.getEditText().getText().toString();
                // Clear old errors first, so that only the check that fails this time shows an
                // error.
                userNameInput.setError(null);
                emailInput.setError(null);
                passwordInput.setError(null);

                // Connectivity is checked before the fields, so an offline click with empty fields
                // shows only the connection snackbar.
                if (!StaticMethods.checkConnection(SignUpActivity.this)) {
                    Snackbar.make(signUpBtn, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                    return;
                }
                if (currentName.isEmpty()) {
                    userNameInput.setError("يجب ادخال اسم المستخدم");
                    return;
                }
                if (!StaticMethods.isEmailValid(currentEmail)) {
                    emailInput.setError("يجب ادخال بريد الكتروني صالح");
                    return;
                }
                if (currentPass.isEmpty()) {
                    passwordInput.setError("يجب ادخال كلمة المرور");
                    return;
                }
                // Disabling the button here blocks a second click from starting a parallel lookup
                // and upload.
                showProgressBar();
                signUpHelper.checkUserIfExist("email", currentEmail);
            }
        });
    }

    private void sendToHomeActivity() {
        Intent i = new Intent(SignUpActivity.this, HomeActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back from HomeActivity cannot return
        // to the sign-up or sign-in screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        signUpBtn.setEnabled(false);
        // The label is blanked while the spinner shows and is put back in hideProgressBar.
        signUpBtn.setText("");
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        signUpBtn.setEnabled(true);
        // The same text that initToolbar uses as the screen title.
        signUpBtn.setText("انشاء حساب");
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle("انشاء حساب");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
