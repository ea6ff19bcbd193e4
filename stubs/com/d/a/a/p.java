// Stand-in for com.loopj.android.http.RequestParams (shrunk name com.d.a.a.p as the app imports it); hands on to android-async-http 1.4.9.
package com.d.a.a;

import com.loopj.android.http.RequestParams;

public class p extends RequestParams {
    public p() {
    }

    public p(String key, String value) {
        super(key, value);
    }

    public void a(String key, String value) {
        put(key, value);
    }

    public void a(String key, int value) {
        put(key, value);
    }

    public void b(String key, String value) {
        add(key, value);
    }
}
