package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.ui.XieyiDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.LogUtil;

/**
 * Presenter类: fetches the agreement text for XieyiDialog.
 */
public class XieyiPresenter {

    XieyiDialog xieyiDialog;

    public XieyiPresenter(Context context, XieyiDialog xieyiDialog) {
        this.xieyiDialog = xieyiDialog;
    }

    /**
     * 获取协议: type "tos" or "pp", in the language given (null for the device's). The dialog shows
     * the text, or its error text when the fetch fails.
     */
    public void getXieyi(final Context context, String type, String language) {
        AccountManager.getInstance().getXieyi(context, type, language, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                xieyiDialog.dealShowXieyi(context, true, data);
            }

            @Override
            public void onError(ISDKException e) {
                LogUtil.d("XieyiPresenter getXieyi error:" + e);
                xieyiDialog.dealShowXieyi(context, false, null);
            }
        });
    }
}
