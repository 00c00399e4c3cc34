package com.ixraro.cyisdk.account.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's server list, from the user server: the servers of this game and channel. Whatever
 * the game puts in extra is sent along; the callback gets the list as a JSON array.
 */
public class ServerListManager {

    private static ServerListManager instance = new ServerListManager();

    public static ServerListManager getInstance() {
        if (instance == null) {
            synchronized (ServerListManager.class) {
                if (instance == null) {
                    instance = new ServerListManager();
                }
            }
        }
        return instance;
    }

    public void getServerList(final Context context, final Bundle extra, final ISDKCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    callback.onError(new ISDKException(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint"))));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                if (extra != null) {
                    for (String key : extra.keySet()) {
                        params.put(key, String.valueOf(extra.get(key)));
                    }
                }
                params.put("appkey", AppInfoUtil.getAppKey());
                params.put("channel", AppInfoUtil.getChannelID());
                HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/get/serverlist", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject result = new JSONObject(new String(responseBody));
                            if ("0".equals(result.getString("code"))) {
                                callback.onSuccess(result.getJSONArray("info").toString());
                            } else {
                                callback.onError(new ISDKException(result.getInt("code"), result.optString("msg")));
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                            callback.onError(new ISDKException(99999, String.valueOf(e.getMessage())));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        callback.onError(new ISDKException(90003, responseBody == null ? String.valueOf(error) : new String(responseBody)));
                    }
                });
            }
        }).start();
    }
}
