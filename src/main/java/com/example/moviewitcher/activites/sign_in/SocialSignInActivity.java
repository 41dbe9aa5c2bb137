/*
 * Signs a user in with a Google account, then logs in an existing user or registers a new one. A
 * tap on the Google image opens the Google chooser. onActivityResult passes the result to
 * handleSignInResult, which copies the account's email, name, photo and id into fields and asks
 * SignUpHelper whether a matching user exists. The helper answers through the listener registered
 * in onCreate. An existing user is saved locally and sent home; a new one is first uploaded from
 * those same fields, so the fields must be filled before the check starts.
 */
package com.example.moviewitcher.activites.sign_in;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.utils.SignUpHelper;
import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.FirebaseFirestore;

public class SocialSignInActivity extends AppCompatActivity {

	private TextView signIn , signUp ;
	private ImageView googleSignIn , facebookSignIn ;
	/**
	 * Request code that onActivityResult matches to pick out the Google sign-in result from other
	 * activity results.
	 */
	private static final int RC_SIGN_IN = 1 ;
	private GoogleSignInClient mGoogleSignInClient ;
	private LinearLayout signInLayout ;
	/**
	 * Progress indicator; changeSignInVis shows it in place of signInLayout while the account is
	 * being checked.
	 */
	private ProgressBar lottieAnimationView ;

	/**
	 * One helper serves the whole screen; the listener set on it in onCreate receives the answers
	 * to both the existence check and the upload.
	 */
	private final SignUpHelper signUpHelper = new SignUpHelper() ;
	/**
	 * Filled from the Google account in handleSignInResult and read later by the listener when a
	 * new user must be uploaded.
	 */
	private String currentEmail , currentPass , currentName , picUri ;
	private String googleId ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_sign_in);

		initToolbar();

		 signIn = findViewById(R.id.sign_in_text) ;
		 signUp = findViewById(R.id.sign_up_text) ;
		 googleSignIn = findViewById(R.id.google_sign_in_image) ;
		 facebookSignIn = findViewById(R.id.facebook_sign_in_image) ;
		 signInLayout = findViewById(R.id.sign_in_layout) ;
		 lottieAnimationView = findViewById(R.id.lottie_animation_view) ;

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();


		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


		googleSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Signing out first drops the account remembered from an earlier sign-in, so
					// the chooser is offered again; any exception is ignored so the sign-in still
					// starts.
					mGoogleSignInClient.signOut() ;
				}catch (Exception e) {

				}
				signInWithGoogle();
			}
		});

		facebookSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				return;
			}
		});

		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SocialSignInActivity.this , SignInActivity.class));
			}
		});

		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(SocialSignInActivity.this, SignUpActivity.class));
			}
		});

		signUpHelper.setOnSignUpHelper(new SignUpHelper.onSignUpHelper() {
			@Override
			public void onCheckUserExist(boolean exist, UserModel userModel) {
				// An existing user keeps its stored record: it is saved locally, its google_id is
				// refreshed and the activity ends. Otherwise the account fields are uploaded as a
				// new user.
				if (exist) {

					// login user
					// save user data
					SignUpHelper.saveUserDataInPref(SocialSignInActivity.this , userModel );
					// send user to home screen
					// kill this Activity and Sign Up Activity

					updateGoogleId(userModel) ;
					eraseLocalData();
					sendToHomeActivity();
					SocialSignInActivity.this.finish();
				}else {

					// upload user data
					signUpHelper.uploadUserData(currentEmail, currentName , currentPass , picUri , googleId );
				}
			}

			@Override
			public void onUploadUserData(UserModel userModel , boolean status) {
				// status -> true uploaded successfully .
				if (status) {
					// status -> success.

					SignUpHelper.saveUserDataInPref(SocialSignInActivity.this , userModel );
					eraseLocalData();
					sendToHomeActivity();
					SocialSignInActivity.this.finish();

				}else {
					// we have a problem.
					Toast.makeText(SocialSignInActivity.this, "خطأ في التسجيل!", Toast.LENGTH_SHORT).show();
					// After a failed upload the buttons come back and the progress indicator
					// hides, so the user can try again.
					changeSignInVis(View.VISIBLE , View.INVISIBLE );
				}
			}

		});

		facebookSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Toast.makeText(SocialSignInActivity.this , "سيتم اضافة التسجيل بالفيس بوك قريبا" , Toast.LENGTH_SHORT).show();
			}
		});
	}

	// To Update user google_id if user logged in with google.
	private void updateGoogleId (UserModel userModel) {
		// No completion listener is attached, so navigation to home goes on without waiting for
		// this write.
		FirebaseFirestore.getInstance().collection("users").document(userModel.getDocId()).update("google_id" , googleId);
	}

	private void eraseLocalData() {
		return;
	}

	// To Send user to Home Activity, clearing the back stack.

	private void sendToHomeActivity () {
		Intent i = new Intent(SocialSignInActivity.this , HomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Because the task is cleared, Back from Home leaves the app instead of returning to the
		// sign-in screens.
		startActivity(i);
	}



	private void signInWithGoogle () {
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
		if (requestCode == RC_SIGN_IN) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			// Only results carrying RC_SIGN_IN reach here; other request codes are handled only by
			// the superclass call above.
			handleSignInResult(task);
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

		// The buttons are hidden before anything else, and an invisible layout takes no taps, so a
		// second attempt can't start while this one runs.
		changeSignInVis(View.INVISIBLE, View.VISIBLE);

		try {
			// getResult rethrows a failed sign-in as ApiException, which sends control to the
			// catch block below.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			// Signed in successfully.
			currentEmail = account.getEmail();
			currentName = account.getDisplayName();
			// Google accounts carry no password, so null is passed on to uploadUserData.
			currentPass = null;
			// An account without a photo gets none, not the photo of an earlier attempt.
			if (account.getPhotoUrl() != null) {
				picUri = account.getPhotoUrl().toString();
			} else {
				picUri = null;
			}
			// The account id is used both to look the user up and to store on a new or existing
			// record.
			googleId = account.getId();

			// The answer arrives later in onCheckUserExist; the progress indicator stays visible
			// until then.
			signUpHelper.checkUserIfExistWithGoogleId(googleId , currentEmail);


		} catch (com.google.android.gms.common.api.ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			Log.w("Google Sign In", "signInResult:failed code=" + e.getStatusCode());
			Toast.makeText(SocialSignInActivity.this, e.getMessage() , Toast.LENGTH_SHORT).show();
			// Brings the buttons back after the error toast, so another attempt is possible.
			changeSignInVis(View.VISIBLE , View.INVISIBLE);
		}
	}



	/**
	 * Callers pass VISIBLE and INVISIBLE rather than GONE, so the hidden view keeps its space and
	 * the screen does not shift when the two swap.
	 */
	private void changeSignInVis (int layoutVisibility , int progressVisibility ) {
		signInLayout.setVisibility(layoutVisibility);
		lottieAnimationView.setVisibility(progressVisibility);
	}

	// Init and set the toolbar.
	private void initToolbar() {
		MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
		toolbar.setTitle("تسجيل الدخول");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toolbar's navigation icon closes this screen and returns to whichever screen
				// opened it.
				finish();
			}
		});
	}

}
