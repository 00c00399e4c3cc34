package com.facebook;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. How a login, share or request dialog ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
