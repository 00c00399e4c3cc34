/*
 * Fetches the game's banners on a worker thread and shows the ones that are due in a BannerDialog
 * on the main thread. show posts the appkey, the channel, the saved cyid and the device language
 * to the user server. The answer's info is parsed as a Banner array and filtered by the saved
 * "show_Banner" state, so on a day the player hid them only the forced banners remain. A failed
 * fetch is only logged, and the game's callback, which is passed on to the dialog, hears nothing
 * then.
 */
package com.ixraro.cyisdk.banner.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixraro.cyisdk.banner.entity.Banner;
import com.ixraro.cyisdk.banner.entity.BannerDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKMsgCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the game's banners: asks the user server for them and shows them in a BannerDialog.
 * BannerDialog saves, at its last close, the day and whether the player ticked its checkbox
 * ("don't show again today"); on that day only the forced banners are shown again.
 */
public class BannerManager {

    /**
     * Created when the class loads, so getInstance finds it already set.
     */
    private static BannerManager instance = new BannerManager();

    public static BannerManager getInstance() {
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    public void show(final Context context, final ISDKMsgCallback callback) {
        // A plain thread has no Looper, so HttpUtil runs the request synchronously here and
        // postForInfo's callbacks come back on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("appkey", AppInfoUtil.getAppKey());
                params.put("channel", AppInfoUtil.getChannelID());
                params.put("cyid", SPUtils.getCYIDSP(context));
                params.put("lang", SystemUtils.getDeviceLanguage());
                HttpUtil.postForInfo(context, AppInfoUtil.getUrlUser() + "/V3/get/banner", params, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String info) {
                        // info is the answer's "info" value as JSON text, and it must be an array
                        // of banners.
                        showDialog(context, new Gson().fromJson(info, Banner[].class), callback);
                    }

                    @Override
                    public void onError(ISDKException exception) {
                        LogUtil.e("get banner error:" + exception.getErrCode() + " " + exception.getMessage());
                    }
                });
            }
        }).start();
    }

    private void showDialog(final Context context, Banner[] all, final ISDKMsgCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("show_Banner", Context.MODE_PRIVATE);
        // The banners count as hidden only when the flag is set and the saved day is today; a flag
        // from an earlier day, or no saved day (0), shows them all.
        boolean hiddenToday = sp.getBoolean("show", false) && sp.getInt("date", 0) == SystemUtils.getDate();
        final List<Banner> banners = new ArrayList<>();
        for (Banner banner : all) {
            if (!hiddenToday || banner.getIsForced()) {
                banners.add(banner);
            }
        }
        LogUtil.d("show banners:" + banners.size() + " of " + all.length);
        // With nothing to show, no dialog opens.
        if (banners.isEmpty()) {
            return;
        }
        // The dialog must be built on the main thread, while this code still runs on the request's
        // worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new BannerDialog(context, banners.toArray(new Banner[0]), callback);
            }
        });
    }
}
