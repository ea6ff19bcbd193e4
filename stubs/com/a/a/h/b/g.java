// Stand-in for com.bumptech.glide.request.target.SimpleTarget (shrunk name com.a.a.h.b.g as the app imports it); com.a.a.f hands it on to glide 3.7.0.
package com.a.a.h.b;

import android.graphics.drawable.Drawable;
import com.a.a.h.a.c;

public abstract class g<Z> {
    public abstract void a(Z resource, c<? super Z> glideAnimation);

    public void a(Exception e, Drawable errorDrawable) {
    }
}
