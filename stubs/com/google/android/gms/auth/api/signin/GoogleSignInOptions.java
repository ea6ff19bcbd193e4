// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Play services auth).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Unlike the library, this stub records no email request.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
