package com.facebook;

/**
 * Stand-in for the Facebook SDK's sign-in callback.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(FacebookException error);
}
