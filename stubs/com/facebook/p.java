// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x, shrunk name p): the me-request, answered from the token's user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class p {
    private final a accessToken;
    private final c callback;

    /** GraphRequest.GraphJSONObjectCallback */
    public interface c {
        /** onCompleted(JSONObject, GraphResponse) */
        void a(JSONObject object, s response);
    }

    private p(a accessToken, c callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** newMeRequest(AccessToken, GraphJSONObjectCallback) */
    public static p a(a accessToken, c callback) {
        return new p(accessToken, callback);
    }

    /** setParameters(Bundle): every field the app asks for (id, name, email) is answered anyway. */
    public void a(Bundle parameters) {
    }

    /** executeAsync(): answers at once. */
    public void j() {
        callback.a(accessToken == null ? null : accessToken.user, new s());
    }
}
