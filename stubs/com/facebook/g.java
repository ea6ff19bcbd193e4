// Stand-in for com.facebook.FacebookCallback (Facebook Android SDK 4.x, shrunk name g).
package com.facebook;

public interface g<T> {

    /** onSuccess(T) */
    void a(T result);

    /** onCancel() */
    void a();

    /** onError(FacebookException) */
    void a(i error);
}
