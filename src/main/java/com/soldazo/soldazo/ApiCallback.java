/*
 * Receives the response text of a request, split into success and failure paths.
 */
package com.soldazo.soldazo;

public interface ApiCallback {
    void onSuccess(String response);
    void onFailure(String response);
}
