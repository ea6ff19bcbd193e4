// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Play services auth).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions d = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** GoogleSignInOptions.Builder */
    public static class a {

        public a(GoogleSignInOptions options) {
        }

        /** requestEmail() */
        public a b() {
            return this;
        }

        /** build() */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }

    /** GoogleSignInOptions.Builder under its second shrunk spelling (LoginActivity). */
    public static class a_2 extends a {

        public a_2(GoogleSignInOptions options) {
            super(options);
        }
    }
}
