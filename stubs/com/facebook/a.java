// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x, shrunk name a): exists only after a stand-in login succeeded.
package com.facebook;

import org.json.JSONObject;

public class a {
    private static a current;
    private final String token;
    final JSONObject user;

    /** The token, and the id/name/email the me-request answers for it. */
    public a(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    /** getCurrentAccessToken() */
    public static a a() {
        return current;
    }

    /** setCurrentAccessToken(AccessToken) */
    public static void a(a accessToken) {
        current = accessToken;
    }

    /** getToken() */
    public String b() {
        return token;
    }
}
