package com.ixraro.cyisdk.core.callback;

/**
 * Tells the game that an event it waits for has happened.
 */
public interface ISDKStringCallback<T> {

    void finish(T data);
}
