/*
 * Sends the device id, channel, local IP and a fixed version to the guest-login path through
 * BaseHelper.post, which handles offline and failed requests. When the answer's code is "0", its
 * info becomes the current account before the listener hears.
 */
package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.account.constant.URLConstants;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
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
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", SystemUtils.getDeviceId(context));
        params.put("channel", channelId);
        params.put("ip", NetWorkUtil.getLocalIpAddress(context));
        params.put("version", "v3");
        // The name only labels the log lines; HTTP failures and non-zero codes reach the listener
        // through CodeResponseHandler.
        post(context, URLConstants.GUEST_LOGIN, params, new CodeResponseHandler(context, "GuestHelper getDeviceID", listener) {
            @Override
            protected void onInfo(JSONObject info) throws Exception {
                // useAccount runs first, so AccountManager and SPUtils already hold the new ids
                // when the listener is called.
                ISDK_AccountInfo accountInfo = useAccount(context, info);

                JSONObject result = new JSONObject();
                result.put("cyid", accountInfo.getCyId());
                result.put("cysid", accountInfo.getCySid());
                listener.onSuccess(0, result.toString());
            }
        }, listener);
    }
}
