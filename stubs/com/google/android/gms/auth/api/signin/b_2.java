// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult under its second shrunk spelling b_2 (LoginActivity); same class as b.
package com.google.android.gms.auth.api.signin;

public class b_2 extends b {

    public b_2(GoogleSignInAccount account) {
        super(account);
    }
}
