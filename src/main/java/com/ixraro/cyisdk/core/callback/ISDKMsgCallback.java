package com.ixraro.cyisdk.core.callback;

/**
 * Hands a message (a banner's game JSON) to the game.
 */
public interface ISDKMsgCallback {

    void getMsg(String msg);
}
