package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailLoginDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter类 of EmailLoginDialog: signs in with the email, Facebook or Google. A success closes
 * the dialog and goes to the game's callback; a failure shows its message in the dialog, which
 * stays open for another try. An email that is not registered yet opens the registration dialog.
 */
public class EmailLoginPresenter {

    /** The server's code for an email that has no account yet. */
    static final int EMAIL_NOT_REGISTERED = 241;

    EmailLoginDialog emailLoginDialog;

    public ISDKCallback<String> callback;

    public EmailLoginPresenter(Context context, EmailLoginDialog emailLoginDialog, ISDKCallback<String> callback) {
        this.emailLoginDialog = emailLoginDialog;
        this.callback = callback;
    }

    /**
     * 邮箱登录. From the login dialog it signs in to the email's account; from the bind dialog
     * (isFromLoginDialog false) it signs in with the current account's cyid, binding the email to it.
     */
    public void emailLoginEvent(final Context context, final boolean isFromLoginDialog, final String email, String password) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("email", email);
            jsonData.put("password", password);
        } catch (JSONException e) {
            emailLoginDialog.dealBindOrLoginNotice(false, e.getMessage());
            return;
        }
        AccountManager.getInstance().emailLogin(context, isFromLoginDialog, jsonData, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (isFromLoginDialog) {
                    emailLoginDialog.dealEmailLogin();
                } else {
                    emailLoginDialog.dealClose();
                }
                callback.onSuccess(data);
            }

            @Override
            public void onError(ISDKException e) {
                if (e.getErrCode() == EMAIL_NOT_REGISTERED) {
                    emailLoginDialog.dealGoToRegDialog(context, email, false, e.getMessage());
                } else {
                    emailLoginDialog.dealBindOrLoginNotice(false, e.getMessage() + "(" + e.getErrCode() + ")");
                }
            }
        });
    }

    public void fbLoginEvent(Context context) {
        AccountManager.getInstance().loginWithFacebookThird(context, new ISDKCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        emailLoginDialog.dealFBLogin();
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void onError(ISDKException e) {
                emailLoginDialog.dealBindOrLoginNotice(false, e.getMessage() + "(" + e.getErrCode() + ")");
            }
        });
    }

    public void googleLoginEvent(Context context) {
        AccountManager.getInstance().loginWithGooglePlusThird(context, new ISDKCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        emailLoginDialog.dealGoogleLogin();
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void onError(ISDKException e) {
                emailLoginDialog.dealBindOrLoginNotice(false, e.getMessage() + "(" + e.getErrCode() + ")");
            }
        });
    }
}
