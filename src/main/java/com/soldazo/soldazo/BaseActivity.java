/*
 * Base screen that every activity here extends, setting up shared app state on creation. It
 * rebuilds the signed-in profile from saved preferences on create and on resume, and redirects to
 * the start screen outside the login flow. It also subscribes to push topics, fetches the
 * key/value config once per process, and loads filter options, zones and cities.
 */
package com.soldazo.soldazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.soldazo.soldazo.booking.ChefProfile;
import com.soldazo.soldazo.filter.DishFilter;
import com.soldazo.soldazo.util.AppState;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    ApiClient apiClient;

    /**
     * Only acts while no profile is in memory, so it is a no-op once a session exists.
     */
    private void restoreSession() {
        if (AppState.profile == null) {
            SharedPreferences preferences = getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
            String userId = preferences.getString("userid", "");
            String sessionToken = preferences.getString("token", "");
            String isGuest = preferences.getString("is_guest", "");
            Log.e ("HERE", "guest_"+isGuest);
            // A session needs both a user id and a token; either missing falls through to the
            // redirect check.
            if (!userId.equals("") && !sessionToken.equals("")) {
                AppState.profile = new ChefProfile();
                AppState.profile.setSessionToken(sessionToken);
                AppState.profile.setUserId(userId);
                // Loads the rest of the profile from the stored id and token.
                AppState.loadProfile(this);
            } else if (!(this instanceof BeforeLoginActivity) && !(this instanceof LoginActivity) && !(this instanceof SplashScreen) && !(this instanceof SignUp) && !(this instanceof VerifyNumber) && !(this instanceof MobileNumberActivity) && isGuest.equalsIgnoreCase("no")) {
                // No stored session outside the login flow: send the user back to the start screen
                Intent intent = new Intent(this, BeforeLoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Subscribes to three push topics on every screen creation.
        FirebaseMessaging.getInstance().subscribeToTopic("all_users");
        FirebaseMessaging.getInstance().subscribeToTopic("promotion");
        FirebaseMessaging.getInstance().subscribeToTopic("review");
        apiClient = ApiClient.getInstance();
        restoreSession();
        // The config is fetched only while the map is null.
        if (AppState.keyValues == null) {
            apiClient.get(BaseActivity.this, "api/v1/config/", null, new ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        AppState.keyValues = new HashMap<>();
                        JSONObject config = new JSONObject(response);
                        Iterator<String> keys = config.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Each value is cast to a string and stored under its own key.
                            String value = (String) config.get(key);
                            AppState.keyValues.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String response) {

                }
            });
        }
        DishFilter.getInstance().loadOptions(this);
        AppState.loadZones(this);
        AppState.initCities(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the session each time the screen returns, for example after it was cleared
        // elsewhere.
        restoreSession();
    }
}
