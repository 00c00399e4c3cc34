package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Common ground of the account helpers: how an HTTP failure is reported, and how the user
 * server's answer {"code", "info"} is read.
 */
public class BaseHelper {

    /**
     * An HTTP failure that has a body is reported as 90003 with the body.
     */
    public void onFailed(Context context, int arg0, String content, RequestListener<?> listener) {
        LogUtil.d("onFailure:" + arg0 + " content:" + content);
        listener.onFailed(90003, content);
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
        public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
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
        public void onFailure(int arg0, Header[] headers, byte[] responseBody, Throwable error) {
            LogUtil.d(name + " post:onFailure");
            if (responseBody != null) {
                onFailed(context, arg0, new String(responseBody), listener);
            } else {
                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            }
        }
    }
}
