// Stand-in for com.squareup.picasso.RequestCreator (its shrunk name never appears in the app; com.e.a.x here); hands on to picasso 2.5.2.
package com.e.a;

import android.widget.ImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class x {
    private final RequestCreator creator;

    x(RequestCreator creator) {
        this.creator = creator;
    }

    public x a(Transformation transformation) {
        creator.transform(transformation);
        return this;
    }

    public x a(int targetWidth, int targetHeight) {
        creator.resize(targetWidth, targetHeight);
        return this;
    }

    public void a(ImageView target) {
        creator.into(target);
    }

    public void a(ImageView target, final e callback) {
        creator.into(target, new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError() {
                callback.b();
            }
        });
    }
}
