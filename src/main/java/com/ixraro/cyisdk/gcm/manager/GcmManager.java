package com.ixraro.cyisdk.gcm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.gcm.service.FirebaseTokenRegistration;

/**
 * Push for the game: sets up Firebase, registers the push token with the SDK's server, and hands
 * each push that comes while the game is in front to the game's callback. The message service
 * broadcasts such a push (ISDK_PUSH_BROADCAST, extra "msg") while isInit is set and posts a
 * notification otherwise, so isInit is set only while the game is in front and listening.
 */
public class GcmManager {

    public static final String ACTION_PUSH_BROADCAST = "android.intent.action.ISDK_PUSH_BROADCAST";

    public static boolean isInit = false;

    private static GcmManager instance = new GcmManager();

    private Context appContext;
    private ISDKStringCallback<String> callback;
    private boolean listening = false;

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            LogUtil.d("push message to game:" + msg);
            if (callback != null) {
                callback.finish(msg);
            }
        }
    };

    public static GcmManager getInstance() {
        if (instance == null) {
            synchronized (GcmManager.class) {
                if (instance == null) {
                    instance = new GcmManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, ISDKStringCallback<String> callback) {
        LogUtil.d("GcmManager init");
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
        FirebaseApp.initializeApp(appContext);
        listen();
        FirebaseTokenRegistration.getInstance().getToken(appContext);
    }

    public void onResume(Context context) {
        if (callback != null) {
            listen();
        }
    }

    public void onPause(Context context) {
        stopListening();
    }

    public void onDestory(Context context) {
        stopListening();
        callback = null;
    }

    private void listen() {
        if (!listening) {
            IntentFilter filter = new IntentFilter(ACTION_PUSH_BROADCAST);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(pushReceiver, filter);
            }
            listening = true;
        }
        isInit = true;
    }

    private void stopListening() {
        isInit = false;
        if (listening) {
            appContext.unregisterReceiver(pushReceiver);
            listening = false;
        }
    }
}
