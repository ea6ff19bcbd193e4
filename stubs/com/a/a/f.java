// Stand-in for com.bumptech.glide.DrawableTypeRequest (its shrunk name never appears in the app; com.a.a.f here); hands on to glide 3.7.0.
package com.a.a;

import android.graphics.drawable.Drawable;
import com.a.a.h.b.g;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class f {
    private final DrawableTypeRequest<String> request;

    f(DrawableTypeRequest<String> request) {
        this.request = request;
    }

    public void a(final g<com.a.a.d.d.b.b_2> target) {
        request.into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                target.a(new com.a.a.d.d.b.b_2(resource), null);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                target.a(e, errorDrawable);
            }
        });
    }
}
