/*
 * Carries a numeric error code beside the message; HttpUtil uses 90001 for no network, 90003 for a
 * failed request and 99999 for an unreadable answer.
 */
package com.ixraro.cyisdk.core.exception;

/**
 * An SDK error: a code and its message.
 */
public class ISDKException extends Exception {

    private final int errCode;

    public ISDKException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    public String toString() {
        return "ISDKException{code=" + errCode + ", message=" + getMessage() + "}";
    }
}
