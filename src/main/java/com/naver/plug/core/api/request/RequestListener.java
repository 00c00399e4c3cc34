package com.naver.plug.core.api.request;

import com.naver.plug.core.api.PlugError;

/**
 * The result of a Cafe API request.
 */
public abstract class RequestListener<T> {

    public abstract void onSuccess(T result);

    /**
     * Runs last, after a success (error is null) and after a failure (result is null).
     */
    public void onFinally(T result, PlugError error) {
    }
}
