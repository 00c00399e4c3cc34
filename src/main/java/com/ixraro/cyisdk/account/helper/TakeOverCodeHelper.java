package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.account.constant.URLConstants;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.SystemUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Take-over codes: the current player gets a code with a password of their choice, and another
 * device logs in to that player with the code and the password.
 */
public class TakeOverCodeHelper extends BaseHelper {

    private static TakeOverCodeHelper instance = new TakeOverCodeHelper();

    private TakeOverCodeHelper() {
    }

    public static TakeOverCodeHelper getInstance() {
        return instance;
    }

    /**
     * Issues the current player's take-over code (or keeps the one issued) with this password.
     * The listener gets the code.
     */
    public void getTakeOverCode(final Context context, String password, final RequestListener<String> listener) {
        post(context, URLConstants.TAKE_OVER_CODE_GET, withCyid(password), new CodeResponseHandler(context, "TakeOverCodeHelper get", listener) {
            @Override
            protected void onInfo(JSONObject info) throws Exception {
                listener.onSuccess(0, info.getString("takeOverCode"));
            }
        }, listener);
    }

    /**
     * Sets a new password on the current player's take-over code. The listener gets the code.
     */
    public void updateTakeOverCodePassWord(final Context context, String password, final RequestListener<String> listener) {
        post(context, URLConstants.TAKE_OVER_CODE_UPDATE, withCyid(password), new CodeResponseHandler(context, "TakeOverCodeHelper update", listener) {
            @Override
            protected void onInfo(JSONObject info) throws Exception {
                listener.onSuccess(0, info.getString("takeOverCode"));
            }
        }, listener);
    }

    /**
     * Logs in to the player the code belongs to: that player becomes the current account and is
     * kept in SPUtils. The listener gets {"cyid","cysid"}.
     */
    public void LoginWithTakeOverCode(final Context context, String takeOverCode, String takeOverCodePassWord, final RequestListener<String> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("takeOverCode", takeOverCode);
        params.put("password", takeOverCodePassWord);
        params.put("device", SystemUtils.getDeviceId(context));
        params.put("ip", NetWorkUtil.getLocalIpAddress(context));
        post(context, URLConstants.TAKE_OVER_CODE_LOGIN, params, new CodeResponseHandler(context, "TakeOverCodeHelper login", listener) {
            @Override
            protected void onInfo(JSONObject info) throws Exception {
                useAccount(context, info);
                listener.onSuccess(0, info.toString());
            }
        }, listener);
    }

    /**
     * Looks up the current player's take-over code. The listener gets {"cyid","takeOverCode"}.
     */
    public void searchTakeOverCode(final Context context, final RequestListener<String> listener) {
        post(context, URLConstants.TAKE_OVER_CODE_SEARCH, withCyid(null), new CodeResponseHandler(context, "TakeOverCodeHelper search", listener) {
            @Override
            protected void onInfo(JSONObject info) throws Exception {
                listener.onSuccess(0, info.toString());
            }
        }, listener);
    }

    private Map<String, String> withCyid(String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
        if (password != null) {
            params.put("password", password);
        }
        return params;
    }
}
