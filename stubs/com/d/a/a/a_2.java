// Stand-in for com.loopj.android.http.AsyncHttpClient (shrunk name com.d.a.a.a_2 as the app imports it); hands on to android-async-http 1.4.9.
package com.d.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

public class a_2 extends AsyncHttpClient {
    public void a(boolean enableRedirects) {
        setEnableRedirects(enableRedirects);
    }

    public void a(String header, String value) {
        addHeader(header, value);
    }

    public RequestHandle a(String url, p params, t handler) {
        return get(url, params, handler);
    }

    public RequestHandle b(String url, p params, t handler) {
        return post(url, params, handler);
    }
}
