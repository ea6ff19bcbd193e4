// Stand-in for com.facebook.FacebookCallback (Facebook Android SDK 4.x).
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
