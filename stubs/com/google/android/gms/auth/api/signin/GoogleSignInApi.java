// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Play services auth): signs in the account a test set, else cancels.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Ignores data; the library reads the result from it.
        return new GoogleSignInResult(GoogleSignInAccount.testAccount);
    }
}
