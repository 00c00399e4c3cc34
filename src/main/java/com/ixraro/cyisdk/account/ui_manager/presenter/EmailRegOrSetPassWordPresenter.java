package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailRegOrSetPasswordDialog;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter类 of EmailRegOrSetPasswordDialog: mails the verify code, registers the email (a new
 * account, or bound to the current one) and sets a forgotten password. A registration closes the
 * dialog and goes to the game's callback; a new password takes the user back to the email login
 * dialog with the email filled in; a failure shows its message in the dialog.
 */
public class EmailRegOrSetPassWordPresenter {

    EmailRegOrSetPasswordDialog emailRegOrSetPasswordDialog;

    ISDKCallback<String> callback;

    public EmailRegOrSetPassWordPresenter(Context context, EmailRegOrSetPasswordDialog emailRegOrSetPasswordDialog,
                                          ISDKCallback<String> callback) {
        this.emailRegOrSetPasswordDialog = emailRegOrSetPasswordDialog;
        this.callback = callback;
    }

    /**
     * 发送验证码. type 3 for a registration, 4 for a new password.
     */
    public void emaiGetVerifyCode(Context context, String email, int type) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("email", email);
            jsonData.put("sendtype", type);
        } catch (JSONException e) {
            emailRegOrSetPasswordDialog.dealBindOrLoginNotice(false, e.getMessage());
            return;
        }
        AccountManager.getInstance().emailCodeSend(context, jsonData, new NewAccountCallback() {
            @Override
            public void onSuccess(int code, String message) {
                emailRegOrSetPasswordDialog.dealBindOrLoginNotice(true, message);
            }

            @Override
            public void onError(ISDKException e) {
                emailRegOrSetPasswordDialog.dealBindOrLoginNotice(false, e.getMessage() + "(" + e.getErrCode() + ")");
            }
        });
    }

    /**
     * 邮箱注册. From the login dialog the email gets an account of its own and signs in; from the
     * bind dialog (isFromLoginDialog false) it is registered to the current account.
     */
    public void emailRegLogin(Context context, boolean isFromLoginDialog, String email, String verifyCode, String password) {
        JSONObject jsonData = newJson(email, verifyCode, password);
        if (jsonData == null) {
            return;
        }
        AccountManager.getInstance().emailRegAndBind(context, isFromLoginDialog, jsonData, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                emailRegOrSetPasswordDialog.dealClose();
                callback.onSuccess(data);
            }

            @Override
            public void onError(ISDKException e) {
                emailRegOrSetPasswordDialog.dealBindOrLoginNotice(false, e.getMessage() + "(" + e.getErrCode() + ")");
            }
        });
    }

    /**
     * 设置密码: the same in the login and the bind flow; the user then signs in with it.
     */
    public void emailSetPassWord(final Context context, boolean isFromLoginDialog, final String email, String verifyCode, String password) {
        JSONObject jsonData = newJson(email, verifyCode, password);
        if (jsonData == null) {
            return;
        }
        AccountManager.getInstance().setPassWordEmail(context, jsonData, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                emailRegOrSetPasswordDialog.dealGoToLoginDialog(context, email, true, data, callback);
            }

            @Override
            public void onError(ISDKException e) {
                emailRegOrSetPasswordDialog.dealBindOrLoginNotice(false, e.getMessage() + "(" + e.getErrCode() + ")");
            }
        });
    }

    private JSONObject newJson(String email, String verifyCode, String password) {
        try {
            return new JSONObject().put("email", email).put("verifycode", verifyCode).put("password", password);
        } catch (JSONException e) {
            emailRegOrSetPasswordDialog.dealBindOrLoginNotice(false, e.getMessage());
            return null;
        }
    }
}
