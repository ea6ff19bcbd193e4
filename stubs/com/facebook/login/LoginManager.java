// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK 4.x): logs in the account a test set, else cancels.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static Map<String, String> testAccount;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test hook: the account the next Facebook login returns; a null id clears it, so logins are cancelled. Logs out. */
    public static void setTestAccount(String id, String name, String email) {
        testAccount = null;
        if (id != null) {
            testAccount = new HashMap<>();
            testAccount.put("id", id);
            testAccount.put("name", name);
            if (email != null) {
                testAccount.put("email", email);
            }
        }
        AccessToken.setCurrentAccessToken(null);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> loginCallback) {
        // Ignores callbackManager, unlike the SDK, which delivers login results through it.
        callback = loginCallback;
    }

    /** The registered callback hears the result at once. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (testAccount == null) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + testAccount.get("id"), new JSONObject(testAccount)));
        callback.onSuccess(new LoginResult());
    }
}
