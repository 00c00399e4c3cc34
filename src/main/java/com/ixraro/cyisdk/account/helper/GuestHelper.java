package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.account.constant.URLConstants;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Guest login: the user server gives this device's guest player and a new session. Both ids are
 * kept as the current account and in SPUtils, and the listener gets {"cyid","cysid"}.
 */
public class GuestHelper extends BaseHelper {

    private static GuestHelper instance = new GuestHelper();

    private GuestHelper() {
    }

    public static GuestHelper getInstance() {
        return instance;
    }

    public void getDeviceID(final Context context, String channelId, final RequestListener<String> listener) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("channel", channelId);
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));
            params.put("version", "v3");

            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + URLConstants.GUEST_LOGIN, params,
                    new CodeResponseHandler(context, "GuestHelper getDeviceID", listener) {
                        @Override
                        protected void onInfo(JSONObject info) throws Exception {
                            ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                            accountInfo.setCyId(info.getString("cyid"));
                            accountInfo.setCySid(info.getString("cysid"));
                            AccountManager.isdk_accountInfo = accountInfo;
                            SPUtils.setCYIDSP(context, accountInfo.getCyId());
                            SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                            JSONObject result = new JSONObject();
                            result.put("cyid", accountInfo.getCyId());
                            result.put("cysid", accountInfo.getCySid());
                            listener.onSuccess(0, result.toString());
                        }
                    });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }
}
