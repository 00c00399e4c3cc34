package com.ixraro.cyisdk.core.callback;

import com.ixraro.cyisdk.core.exception.ISDKException;

/**
 * The SDK's public result callback.
 */
public interface ISDKCallback<T> {

    void onSuccess(T data);

    void onError(ISDKException exception);
}
