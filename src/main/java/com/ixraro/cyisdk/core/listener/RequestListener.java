package com.ixraro.cyisdk.core.listener;

/**
 * The result of an internal request: a code with its data, or a code with an error message.
 */
public interface RequestListener<T> {

    void onSuccess(int code, T data);

    void onFailed(int code, String msg);
}
