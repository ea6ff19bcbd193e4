// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services base).
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleApiClient {

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Ignores both arguments; the library registers the API.
         */
        public Builder addApi(Api api, GoogleSignInOptions options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
