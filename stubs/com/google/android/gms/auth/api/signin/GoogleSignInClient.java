/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play
 * services sign-in. This is a stand-in: the sign-in service cannot be reached. The sign-in
 * intent is answered by whatever the host side returns for it (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * An intent with action GoogleSignIn.ACTION_SIGN_IN, to start for a result.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /**
     * Nothing is cached, so this completes at once.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
