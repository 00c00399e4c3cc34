package com.ixraro.cyisdk.account.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;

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
                Map<String, String> params = new HashMap<>();
                if (extra != null) {
                    for (String key : extra.keySet()) {
                        params.put(key, String.valueOf(extra.get(key)));
                    }
                }
                params.put("appkey", AppInfoUtil.getAppKey());
                params.put("channel", AppInfoUtil.getChannelID());
                HttpUtil.postForInfo(context, AppInfoUtil.getUrlUser() + "/V3/get/serverlist", params, callback);
            }
        }).start();
    }
}
