// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK 4.x, shrunk name m): logs in the account a test set, else cancels.
package com.facebook.login;

import android.app.Activity;

import com.facebook.a;
import com.facebook.e;
import com.facebook.g;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class m {
    private static final m instance = new m();
    private static Map<String, String> testAccount;
    private g<o> callback;

    /** getInstance() */
    public static m a() {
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
        a.a((a) null);
    }

    /** logOut() */
    public void b() {
        a.a((a) null);
    }

    /** registerCallback(CallbackManager, FacebookCallback) */
    public void a(e callbackManager, g<o> loginCallback) {
        callback = loginCallback;
    }

    /** logInWithReadPermissions(Activity, Collection): the registered callback hears the result at once. */
    public void a(Activity activity, List<String> permissions) {
        if (testAccount == null) {
            callback.a();
            return;
        }
        a.a(new a("fb-token-" + testAccount.get("id"), new JSONObject(testAccount)));
        callback.a(new o());
    }
}
