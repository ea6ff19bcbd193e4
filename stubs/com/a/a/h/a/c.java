// Stand-in for com.bumptech.glide.request.animation.GlideAnimation (shrunk name com.a.a.h.a.c as the app imports it); the app only names the type.
package com.a.a.h.a;

public interface c<T> {
}
