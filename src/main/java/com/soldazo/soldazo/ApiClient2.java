package com.soldazo.soldazo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.d.a.a.p;
import com.d.a.a.t;
import com.d.a.a.a_2;
import com.soldazo.soldazo.util.AppState;

public class ApiClient2 {
    private final a_2 client;
    private static ApiClient2 instance = null;

    private ApiClient2() {
        client = new a_2();
    }

    public static ApiClient2 getInstance() {
        if (instance == null) {
            instance = new ApiClient2();
        }
        return instance;
    }

    public void post(final Context context, String entrypoint, p params, final ApiCallback callback) {
        client.a(true);
        if (!AppState.isNetworkAvailable(context)) {
            Toast.makeText(context, "No internet connection found", Toast.LENGTH_SHORT).show();
        } else {
            AppState.showProgress(context);
            if (AppState.profile != null) {
                client.a("Authorization", "Bearer " + AppState.profile.getSessionToken());
            }
            String url = System.getProperty("soldazo.api", "https://api.mealservice.example/") + entrypoint.replaceFirst("^/", "");
            Log.e("API", url);
            if (params == null) {
                params = new p();
            }
            params.a("source", "android");
            client.b(url, params, new t() {
                @Override
                public void a(int i, e_2[] headers, String s) {
                    try {
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onSuccess(s);
                }

                @Override
                public void a(int retryNo) {
                    Toast.makeText(context, "Your internet connection is slow. Retrying...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void a(int i, e_2[] headers, String s, Throwable throwable) {
                    try {
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onFailure(s == null ? "" : s); // no body (network error): callers read it as not JSON
                }
            });
        }
    }

    public void get(final Context context, String entrypoint, p params, final ApiCallback callback) {
        Log.e("entrypoint", entrypoint);
        client.a(true);
        AppState.showProgress(context);
        if (!AppState.isNetworkAvailable(context)) {
            Toast.makeText(context, "No internet connection found", Toast.LENGTH_SHORT).show();
            AppState.dismissProgress();
        } else {
            if (AppState.profile != null) {
                client.a("Authorization", "Bearer " + AppState.profile.getSessionToken());
            }
            String url = System.getProperty("soldazo.api", "https://api.mealservice.example/") + entrypoint.replaceFirst("^/", "");
            if (params == null) {
                params = new p();
            }
            params.a("source", "android");
            client.a(url, params, new t() {
                @Override
                public void a(int i, e_2[] headers, String s) {
                    try {
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onSuccess(s);
                }

                @Override
                public void a(int retryNo) {
                    Toast.makeText(context, "Your internet connection is slow. Retrying...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void a(int i, e_2[] headers, String s, Throwable throwable) {
                    try {
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onFailure(s == null ? "" : s); // no body (network error): callers read it as not JSON
                }

            });
        }
    }
}
