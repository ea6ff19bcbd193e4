// Stand-in for com.bumptech.glide.RequestManager (its shrunk name never appears in the app; com.a.a.k here); hands on to glide 3.7.0.
package com.a.a;

import com.bumptech.glide.RequestManager;

public class k {
    private final RequestManager manager;

    k(RequestManager manager) {
        this.manager = manager;
    }

    public f a(String url) {
        return new f(manager.load(url));
    }
}
