package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): issues this
 * install's push token. The token is made once, at random, kept in the app's preferences and
 * handed out through a {@link Task}. When it is new, the app's messaging service (the one the
 * manifest declares for MESSAGING_EVENT) is told through onNewToken, as Firebase tells it.
 */
public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final String SP_NAME = "firebase_instance_id";
    private static final String TOKEN = "token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Task<InstanceIdResult> task = new Task<>();
        final String token = token(context);
        Log.d(TAG, "getInstanceId: token " + token);
        task.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
        return task;
    }

    private static synchronized String token(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String token = sp.getString(TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            sp.edit().putString(TOKEN, token).commit();
            Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
                Log.d(TAG, "new token for " + info.serviceInfo.name);
                context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .setClassName(context, info.serviceInfo.name)
                        .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
            }
        }
        return token;
    }
}
