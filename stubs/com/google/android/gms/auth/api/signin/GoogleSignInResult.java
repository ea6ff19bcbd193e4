// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Play services auth).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** The status as the app prints it. */
    public String getStatus() {
        return account != null ? "Status{statusCode=SUCCESS}" : "Status{statusCode=SIGN_IN_CANCELLED}";
    }
}
