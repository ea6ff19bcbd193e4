/*
 * Sends GET and POST requests through one shared asynchronous HTTP client and hands the response
 * text back through an ApiCallback. Before a request, each method checks the network, shows the
 * shared progress indicator, attaches the session token when a profile is loaded, and appends a
 * source parameter. Both response paths dismiss the progress indicator before calling the caller's
 * callback, so callers only parse text.
 */
package com.soldazo.soldazo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import com.soldazo.soldazo.util.AppState;

public class ApiClient {
    private final AsyncHttpClient client;
    /**
     * Lazily created single instance, shared by every caller so headers set on its client carry
     * over between requests.
     */
    private static ApiClient instance = null;

    private ApiClient() {
        client = new AsyncHttpClient();
    }

    /**
     * Creates the instance on first call and returns the same one afterwards; there is no locking.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * When the device is offline, only a toast is shown, and neither callback method runs.
     */
    public void post(final Context context, String entrypoint, RequestParams params, final ApiCallback callback) {
        client.setEnableRedirects(true);
        if (!AppState.isNetworkAvailable(context)) {
            Toast.makeText(context, "No internet connection found", Toast.LENGTH_SHORT).show();
        } else {
            AppState.showProgress(context);
            // Sets the header on the shared client, which replaces a token set by an earlier call.
            if (AppState.profile != null) {
                client.addHeader("Authorization", "Bearer " + AppState.profile.getSessionToken());
            }
            // The leading slash is stripped so it does not double the base's trailing slash, e.g.
            // "/api/v1/verifysms" becomes "api/v1/verifysms". A "soldazo.api" system property
            // overrides the default base.
            String url = System.getProperty("soldazo.api", "https://api.mealservice.example/") + entrypoint.replaceFirst("^/", "");
            Log.e("API", url);
            if (params == null) {
                // A fresh params object lets callers pass null and still get the source parameter.
                params = new RequestParams();
            }
            params.put("source", "android");
            client.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // A failed dismissal is swallowed so the caller's callback still runs.
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onSuccess(responseString);
                }

                @Override
                public void onRetry(int retryNo) {
                    // Shown once per retry the library makes, before the final success or failure.
                    Toast.makeText(context, "Your internet connection is slow. Retrying...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onFailure(responseString == null ? "" : responseString); // no body (network error): callers read it as not JSON
                }
            });
        }
    }

    /**
     * Same flow as post, except that the progress indicator is shown before the network check.
     */
    public void get(final Context context, String entrypoint, RequestParams params, final ApiCallback callback) {
        Log.e("entrypoint", entrypoint);
        client.setEnableRedirects(true);
        AppState.showProgress(context);
        if (!AppState.isNetworkAvailable(context)) {
            Toast.makeText(context, "No internet connection found", Toast.LENGTH_SHORT).show();
            // The offline branch closes the indicator that was just opened; neither callback runs.
            AppState.dismissProgress();
        } else {
            if (AppState.profile != null) {
                client.addHeader("Authorization", "Bearer " + AppState.profile.getSessionToken());
            }
            String url = System.getProperty("soldazo.api", "https://api.mealservice.example/") + entrypoint.replaceFirst("^/", "");
            if (params == null) {
                params = new RequestParams();
            }
            params.put("source", "android");
            client.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onSuccess(responseString);
                }

                @Override
                public void onRetry(int retryNo) {
                    Toast.makeText(context, "Your internet connection is slow. Retrying...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        AppState.dismissProgress();
                    } catch (IllegalArgumentException ignored) {
                    }
                    callback.onFailure(responseString == null ? "" : responseString); // no body (network error): callers read it as not JSON
                }

            });
        }
    }
}
