/*
 * Shows the launch screen and logs an app-open analytics event. Each time the screen resumes it
 * compares the installed version code with a minimum fetched from the server. An older build gets
 * an update dialog that cannot be dismissed by Back. Otherwise, or when the fetch or parse fails,
 * routeNextScreen opens the main screen for a stored session, or the intro screen after a delay.
 */
package com.soldazo.soldazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.util.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends BaseActivity {
    /**
     * Filled from the server response; stays 0 until a response arrives.
     */
    int latestVersion;
    int currentVersion;

    public void routeNextScreen() {
        // A profile with a session token skips the intro and goes straight to the main screen.
        if (AppState.profile != null && AppState.profile.hasSessionToken()) {
            startActivity(new Intent(this, MainSelection.class));
            finish();
        } else {
            // The delay runs on a separate thread so the splash layout stays visible without
            // blocking the UI thread.
            Thread background = new Thread() {
                public void run() {
                    try {
                        // Wait 1.5 seconds before showing the intro
                        sleep(1500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Sits in finally, so the intro opens even if the sleep is interrupted.
                        Intent introIntent = new Intent(SplashScreen.this, IntroActivity.class);
                        SplashScreen.this.startActivity(introIntent);
                        finish();
                    }
                }
            };
            background.start();
        }
    }

    public void checkAppVersion() {

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            currentVersion = info.versionCode;
        } catch (Exception e) {
            // Reached when the package lookup failed and info is still null; 1000 is then used as
            // the installed version.
            currentVersion = 1000;
        }

        fetchMinVersionCode();

    }

    public void fetchMinVersionCode() {
        RequestParams params = new RequestParams("id", "");
        apiClient.get(this, "api/v1/androidminversioncode", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing "version" gives 0, so any installed build counts as up to date.
                    // For example, with current 12: latest 15 shows the dialog, while latest 12 or
                    // 0 routes onward.
                    latestVersion = obj.optInt("version", 0);

                    Log.e("VERSIONs", "LATEST IS " + latestVersion);
                    Log.e("VERSIONs", "CURRENT IS " + currentVersion);

                    if (currentVersion < latestVersion) {
                        Log.e("VERSIONs", "OUT OF DATE");
                        showUpdateDialog();
                    } else {
                        routeNextScreen();
                        Log.e("VERSIONs", "UP TO DATE");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    routeNextScreen();
                }
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(SplashScreen.this, "Connection issue", Toast.LENGTH_SHORT).show();
                // A failed check still lets the user into the app after the toast.
                routeNextScreen();
            }


        });
    }

    public void showUpdateDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        alertDialog.setTitle("Update Available");
        alertDialog.setMessage("A new version of MealMate is available. Please update to the latest version now");
        // With no cancel path, Update is the only way out of the dialog.
        alertDialog.setCancelable(false);


        // On pressing the Update button, open the store listing
        alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens the store page for this app's own package name; the catch handles
                    // devices with no app to handle the URI.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(SplashScreen.this, "No app store found", Toast.LENGTH_SHORT).show();
                }

                dialog.cancel();

            }
        });

        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // For hiding title bar of the activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the store repeats the check and shows the dialog
        // again if the build is still old.
        checkAppVersion();

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
