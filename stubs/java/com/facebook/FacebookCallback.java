package com.facebook;

/**
 * A stand-in for the Facebook SDK's FacebookCallback: the outcome of a sign-in.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
