// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x): the me-request, answered from the token's user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Every field the app asks for (id, name, email) is answered anyway. */
    public void setParameters(Bundle parameters) {
    }

    /** Answers at once. */
    public void executeAsync() {
        // Callback runs before return; the SDK's runs later.
        callback.onCompleted(accessToken == null ? null : accessToken.user, new GraphResponse());
    }
}
