// Stand-in for com.bumptech.glide.load.resource.drawable.GlideDrawable (shrunk name com.a.a.d.d.b.b_2 as the app names it); wraps the drawable glide 3.7.0 loads.
package com.a.a.d.d.b;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class b_2 extends DrawableWrapper {
    public b_2(Drawable drawable) {
        super(drawable);
    }
}
