// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Play services auth, shrunk name b).
package com.google.android.gms.auth.api.signin;

public class b {
    private final GoogleSignInAccount account;

    public b(GoogleSignInAccount account) {
        this.account = account;
    }

    /** isSuccess() */
    public boolean c() {
        return account != null;
    }

    /** getSignInAccount() */
    public GoogleSignInAccount a() {
        return account;
    }

    /** getStatus() */
    public String b() {
        return account != null ? "Status{statusCode=SUCCESS}" : "Status{statusCode=SIGN_IN_CANCELLED}";
    }
}
