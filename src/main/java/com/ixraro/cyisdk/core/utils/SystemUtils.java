/*
 * Gathers the device facts the SDK sends to its servers, opens the game's Google Play page and
 * asks the user server for the newest version. Its own preferences file "isdk_system" keeps two
 * values. One is a made-up device id, used when Android gives none. The other is how many times
 * the Play page was opened, which getRateTimes counts against the game's allowance.
 */
package com.ixraro.cyisdk.core.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ixraro.cyisdk.core.callback.ISDKCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device's info, the Google Play rating and the version check.
 */
public class SystemUtils {

    private static final String SP_NAME = "isdk_system";
    private static final String DEVICE_ID = "device_id";
    private static final String RATE_TIMES = "rate_times";

    /** The device's Android id, or an id made once and kept when the device gives none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A non-empty Android id is returned as it is and never saved.
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        id = sp.getString(DEVICE_ID, "");
        if (StringUtils.isEmpty(id)) {
            // A random UUID without its dashes, 32 hex characters, is saved so that the same id
            // comes back on every later call.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getMBIDeviceId(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceSystem() {
        return Build.VERSION.RELEASE;
    }

    /** The time zone's offset from UTC in hours. */
    public static int getDeviceTimeZone() {
        // Integer division drops the minutes, and the raw offset leaves out daylight saving: an
        // offset of five and a half hours gives 5, and minus three and a half gives -3.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    /** Today as yyyyMMdd. */
    public static int getDate() {
        // Formatted in the device's default time zone as eight digits, year first, so a later day
        // is always a larger number; BannerManager compares it with its saved day.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Asks the player first, and opens the game's Google Play page when they agree. */
    public static void showGooglePlayStoreWithDialog(final Context context) {
        // Posted to the main thread so the dialog can be built from any thread; AlertDialog still
        // needs an Activity context to show.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(ResourcesUtil.getString("isdk_rate_title"))
                        .setMessage(ResourcesUtil.getString("isdk_rate_message"))
                        .setPositiveButton(ResourcesUtil.getString("isdk_rate_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showGooglePlayStoreWithoutDialog(context);
                            }
                        })
                        .setNegativeButton(ResourcesUtil.getString("isdk_rate_cancel"), null)
                        .show();
            }
        });
    }

    /** Opens the game's Google Play page and counts the rating. */
    public static void showGooglePlayStoreWithoutDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The count rises before the page opens, so it counts each attempt even when no page can
        // be shown.
        sp.edit().putInt(RATE_TIMES, sp.getInt(RATE_TIMES, 0) + 1).apply();
        String packageName = context.getPackageName();
        try {
            openUrl(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** How many of the size rating requests the game allows are left. */
    public static int getRateTimes(Context context, int size) {
        int times = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(RATE_TIMES, 0);
        // Never below zero: with size 3 and two openings it gives 1, and with five openings it
        // gives 0.
        return Math.max(size - times, 0);
    }

    /** Asks the user server for the newest version of the game; the callback gets its answer. */
    public static void getNewVersion(final Context context, final ISDKCallback callback) {
        // On a plain worker thread HttpUtil runs the request synchronously, so the callback is
        // called on this thread, not on the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("appkey", AppInfoUtil.getAppKey());
                params.put("channel", AppInfoUtil.getChannelID());
                params.put("version", AppInfoUtil.getVersionName(context));
                params.put("system", "android");
                HttpUtil.postForInfo(context, AppInfoUtil.getUrlUser() + "/V3/get/version", params, callback);
            }
        }).start();
    }
}
