// Stand-in for com.google.android.gms.auth.api.Auth (Play services auth, shrunk name a).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;

public class a {
    /** GOOGLE_SIGN_IN_API */
    public static final Api e = new Api();
    /** GoogleSignInApi */
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
