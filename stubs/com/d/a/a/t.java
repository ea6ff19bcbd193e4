// Stand-in for com.loopj.android.http.TextHttpResponseHandler (shrunk name com.d.a.a.t as the app imports it); hands on to android-async-http 1.4.9.
package com.d.a.a;

import b.a.a.a.e_2;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

public abstract class t extends TextHttpResponseHandler {
    public abstract void a(int statusCode, e_2[] headers, String responseString);

    public abstract void a(int statusCode, e_2[] headers, String responseString, Throwable throwable);

    public void a(int retryNo) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        a(statusCode, e_2.of(headers), responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        a(statusCode, e_2.of(headers), responseString, throwable);
    }

    @Override
    public void onRetry(int retryNo) {
        a(retryNo);
    }
}
