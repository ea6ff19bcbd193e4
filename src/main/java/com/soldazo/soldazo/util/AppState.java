/*
 * Holds app-wide static state and helpers that screens share: date formatters, the signed-in
 * ChefProfile, cached zone and city lists, and one progress dialog. login posts the credentials,
 * saves the returned token and uid in the "SoldaZo" preferences, creates profile and then calls
 * loadProfile, which fills that same object from a second request. loadProfile reads
 * profile.getUserId(), so profile must be set, as login does, before it runs. showProgress and
 * dismissProgress share the dialog field and the isDialogShown flag, so these methods keep at most
 * one progress dialog open. Replies arrive through ApiCallback, so any field they set may still be
 * unset when the calling method returns.
 */
package com.soldazo.soldazo.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.android.gms.common.GoogleApiAvailability;
import com.soldazo.soldazo.ApiCallback;
import com.soldazo.soldazo.ApiClient;
import com.soldazo.soldazo.MainSelection;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.booking.ChefProfile;
import com.soldazo.soldazo.booking.DishDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppState {
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("dd MMM, yyyy");
    /**
     * Pattern "E" prints the abbreviated weekday name.
     */
    public static final DateTimeFormatter DAY_FORMATTER = DateTimeFormat.forPattern("E");
    /**
     * Parses and prints a timestamp with a 24-hour clock and seconds.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter SHORT_DATE_FORMATTER = DateTimeFormat.forPattern("EEE dd MMM");
    public static DishDetail cart;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    public static HashMap<String, String> keyValues = null;
    /**
     * A null list means not yet loaded; loadZones and initCities each fill their list only while
     * it is null.
     */
    public static List<String> zoneNames = null, cities = null;
    private static ProgressDialog dialog = null;
    /**
     * True from showProgress until dismissProgress; closing the dialog any other way leaves it
     * true, and showProgress then opens nothing.
     */
    private static boolean isDialogShown = false;
    public static ChefProfile profile;

    public static String echo(String what, int size) {
        return what;
    }

    /**
     * Dismiss progress bar if it is showing.
     */
    public static void dismissProgress() {
        // Returns early if showProgress never ran or the dialog is already dismissed, so repeated
        // calls do nothing.
        if (dialog == null || !isDialogShown)
            return;

        dialog.dismiss();
        isDialogShown = false;
    }

    public static void loadProfile(final Activity activity) {
        // profile must already be non-null; the reply fills in fields on this same object.
        RequestParams rp = new RequestParams("id", profile.getUserId());
        ApiClient.getInstance().post(activity, "api/v1/foodie", rp, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONArray responseArray = new JSONArray(result);

                    // The reply is an array whose first element is the user record. mobile is read
                    // with getString, so if it is absent the JSONException skips all later fields,
                    // while the opt* reads fall back to empty values.
                    JSONObject response = responseArray.optJSONObject(0);
                    JSONObject foodieProfile = response.optJSONObject("foodieprofile");
                    profile.setMobile(response.getString("mobile"));
                    profile.setEmail(response.optString("email"));
                    if(foodieProfile != null) {
                        profile.setUsername(foodieProfile.optString("name"));
                        profile.setAbout(foodieProfile.optString("about"));
                        profile.setImageUrl(foodieProfile.optString("picture"));
                        profile.setVerified(foodieProfile.optBoolean("isverified"));
                    }
                    else {
                        // Without a foodieprofile object, the email is used as the display name.
                        profile.setUsername(response.optString("email"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    public static void showProgress(final Context context) {
        if (!isDialogShown) {
            dialog = new ProgressDialog(context);

            // The background and content view are set after show(), so the default progress view
            // is replaced by R.layout.dialog on a transparent window.
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog);
            isDialogShown = true;
        }
    }

    public static void login(String id, String pass, final Activity activity, final Context context) {
        RequestParams params = new RequestParams();
        params.add("mobile", id);
        params.add("password", pass);
        try {
            // The device id is optional: any failure to read ANDROID_ID is swallowed and the
            // request goes out without it.
            String device_id = Settings.System.getString(context.getContentResolver(),
                    Settings.System.ANDROID_ID);
            params.add("device_id", device_id);
        } catch (Exception e) {}
        ApiClient client = ApiClient.getInstance();

        // prefs and prefsEditor are static and assigned here, so the callback commits through the
        // editor of the most recent login call.
        prefs = activity.getSharedPreferences("SoldaZo",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        client.post(activity, "api/v1/login", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Both token and uid are required. If either is missing, the JSONException
                    // skips storage, profile creation and navigation, and the user stays on the
                    // current screen.
                    String token = obj.getString("token");
                    String uid = obj.getString("uid");
                    profile = new ChefProfile();
                    profile.setSessionToken(token);
                    profile.setUserId(uid);
                    prefsEditor.putString("userid", uid);
                    prefsEditor.putString("token", token);
                    prefsEditor.putString("is_guest", "no");
                    prefsEditor.commit();
                    // loadProfile is asynchronous, so MainSelection starts at once and may see a
                    // profile that holds only the token and id.
                    loadProfile(activity);
                    Intent i = new Intent(activity, MainSelection.class);
                    activity.startActivity(i);
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                try {
                    // The failure body is parsed for a message field and shown as a long toast; a
                    // body that is not JSON only prints a stack trace.
                    JSONObject obj = new JSONObject(result);
                    String message = obj.getString("message");

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static void loadZones(final Activity activity) {
        // The request is sent only while zoneNames is null, and the city is always Karachi.
        if (zoneNames == null) {
            ApiClient.getInstance().post(activity, "api/v1/zones",
                    new RequestParams("city", "Karachi"), new ApiCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The list is created before parsing, so a malformed reply still
                            // leaves it non-null and possibly partial, and later calls do not send
                            // the request again.
                            zoneNames = new ArrayList<String>();

                            try {
                                JSONArray array = new JSONArray(result);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    zoneNames.add(obj.getString("zonename"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String result) {
                        }
                    });
        }
    }

    // checks if the network is available or not
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager conn =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn != null) {
            NetworkInfo active = conn.getActiveNetworkInfo();
            // Returns true only when an active network exists and reports connected; a missing
            // ConnectivityManager yields false.
            if (active != null && active.isConnected())
                return true;
        }

        return false;
    }

    public static void initCities(Activity activity) {
        // Fills the list once with a single city; later calls leave it unchanged.
        if (cities == null) {
            cities = new ArrayList<String>();
            cities.add("Karachi");
        }
    }

    public static void checkPlayServices(Activity activity) {
        int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
    }
}
