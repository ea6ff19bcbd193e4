// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services base, shrunk name f).
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class f {

    /** GoogleApiClient.Builder */
    public static class a {

        public a(Context context) {
        }

        /** addApi(Api, GoogleSignInOptions) */
        public a a(Api api, GoogleSignInOptions options) {
            return this;
        }

        /** build() */
        public f b() {
            return new f();
        }
    }

    /** GoogleApiClient.Builder under its second shrunk spelling (LoginActivity). */
    public static class a_2 extends a {

        public a_2(Context context) {
            super(context);
        }
    }
}
