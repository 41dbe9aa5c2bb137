/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of Google Play
 * services sign-in. This is a stand-in: the sign-in service cannot be reached, and the options
 * change nothing in the stand-in's sign-in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
