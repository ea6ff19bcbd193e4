// Stand-in for com.google.android.gms.auth.api.Auth under its second shrunk spelling a_2 (LoginActivity); same class as a.
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

public class a_2 extends a {
    /** GOOGLE_SIGN_IN_API */
    public static final Api e_3 = e;
}
