package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Map;

/**
 * Common ground of the account helpers: how a form goes to the user server, how an HTTP failure
 * is reported, how the user server's answer {"code", "info"} is read, and how its player becomes
 * the current account.
 */
public class BaseHelper {

    /**
     * An HTTP failure that has a body is reported as 90003 with the body.
     */
    public void onFailed(Context context, int statusCode, String content, RequestListener<?> listener) {
        LogUtil.d("onFailure:" + statusCode + " content:" + content);
        listener.onFailed(90003, content);
    }

    /**
     * POSTs the form to the user server path; offline is 90001 and a request that can't be made
     * is 99999, both to the listener.
     */
    protected void post(Context context, String path, Map<String, String> params, CodeResponseHandler handler,
                        RequestListener<String> listener) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + path, params, handler);
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * The player of the answer's info ({"cyid","cysid"}) becomes the current account, kept in
     * SPUtils.
     */
    protected static ISDK_AccountInfo useAccount(Context context, JSONObject info) throws Exception {
        ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
        accountInfo.setCyId(info.getString("cyid"));
        accountInfo.setCySid(info.getString("cysid"));
        AccountManager.isdk_accountInfo = accountInfo;
        SPUtils.setCYIDSP(context, accountInfo.getCyId());
        SPUtils.setCYSIDSP(context, accountInfo.getCySid());
        return accountInfo;
    }

    /**
     * Reads the user server's answer: code "0" hands its "info" to onInfo; any other code goes to
     * the listener with the text of string resource "isdk_errormessage_<code>". A missing body or
     * an unreadable answer is 99999.
     */
    protected abstract class CodeResponseHandler extends AsyncHttpResponseHandler {

        private final Context context;
        private final String name;
        private final RequestListener<String> listener;

        protected CodeResponseHandler(Context context, String name, RequestListener<String> listener) {
            this.context = context;
            this.name = name;
            this.listener = listener;
        }

        /** Called with the answer's info when its code is "0". */
        protected abstract void onInfo(JSONObject info) throws Exception;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.d(name + " post:onSuccess");
            try {
                if (responseBody == null) {
                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    return;
                }
                String content = new String(responseBody);
                LogUtil.d("onSuccess:content:" + content);
                JSONObject contentObj = new JSONObject(content);
                String code = contentObj.getString("code");
                if (code.equals("0")) {
                    onInfo(new JSONObject(contentObj.getString("info")));
                } else {
                    listener.onFailed(Integer.parseInt(code), context.getString(ResourcesUtil.getString("isdk_errormessage_" + code)));
                }
            } catch (Exception e) {
                LogUtil.e(e);
                listener.onFailed(99999, e.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            LogUtil.d(name + " post:onFailure");
            if (responseBody != null) {
                onFailed(context, statusCode, new String(responseBody), listener);
            } else {
                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            }
        }
    }
}
