/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services
 * sign-in. This is a stand-in: the sign-in service cannot be reached. The host side answers the
 * sign-in intent with a result intent carrying the account in the EXTRA_* extras below.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Stand-in contract: action of the intent from GoogleSignInClient.getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Stand-in contract: result extra with the account id (required). */
    public static final String EXTRA_ID = "id";
    /** Stand-in contract: result extra with the account email. */
    public static final String EXTRA_EMAIL = "email";
    /** Stand-in contract: result extra with the account display name. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    /** Stand-in contract: result extra with the photo address, as a string. */
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * A completed task: the account read from the intent's extras, or, when the intent or its
     * EXTRA_ID is missing, a failure with ApiException(SIGN_IN_REQUIRED).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl != null ? Uri.parse(photoUrl) : null));
    }
}
