// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Play services auth): signs in the account a test set, else cancels.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.f;

public class GoogleSignInApi {

    /** getSignInIntent(GoogleApiClient) */
    public Intent a(f client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** getSignInResultFromIntent(Intent) */
    public b_2 a(Intent data) {
        return new b_2(GoogleSignInAccount.testAccount);
    }
}
