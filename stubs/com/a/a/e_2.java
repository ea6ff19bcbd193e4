// Stand-in for com.bumptech.glide.Glide (shrunk name com.a.a.e_2 as the app imports it); hands on to glide 3.7.0.
package com.a.a;

import android.app.Activity;
import com.bumptech.glide.RequestManager;

import java.util.Collections;

public class e_2 {
    public static k a(Activity activity) {
        // Glide.with(Activity) needs the support library's Fragment classes, which are not served here:
        // make the manager Glide makes for the application context (started at once, no child managers).
        return new k(new RequestManager(activity.getApplicationContext(), listener -> listener.onStart(), Collections::emptySet));
    }
}
