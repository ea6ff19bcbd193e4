// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x): exists only after a stand-in login succeeded.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    final JSONObject user;

    /** The token, and the id/name/email the me-request answers for it. */
    public AccessToken(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Not persisted, unlike the SDK.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
