package com.ixraro.cyisdk.account.ui_manager.util;

import com.ixraro.cyisdk.core.exception.ISDKException;

/**
 * The result of an account step that answers with a code and a message (a sent verify code, a
 * warning dialog's buttons). onError may be given null, as the warning dialog's cancel does.
 */
public interface NewAccountCallback {

    void onSuccess(int code, String message);

    void onError(ISDKException e);
}
