// Stand-in for com.squareup.picasso.Picasso (shrunk name com.e.a.t as the app imports it); hands on to picasso 2.5.2.
package com.e.a;

import android.content.Context;
import com.squareup.picasso.Picasso;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public x a(String path) {
        return new x(picasso.load(path));
    }

    public x a(int resourceId) {
        return new x(picasso.load(resourceId));
    }
}
