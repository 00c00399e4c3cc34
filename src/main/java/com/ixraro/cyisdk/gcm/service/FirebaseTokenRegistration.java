/*
 * Registers the device's push token with a server and reports back which push messages arrived,
 * through one shared instance. getToken first flushes any pending reply recorded in preferences.
 * It then asks Firebase Instance ID for the current token asynchronously and passes it to
 * sendAndSaveToken, which posts the token to the registration endpoint and caches it under
 * "pushToken". sendReceiverMsgToServer reports a received message by its send id. Both network
 * calls run on a new background thread, return early when no network is connected, and send a JSON
 * body of device and app fields through HttpUtil.post. Their handlers only log the outcome.
 */
package com.ixraro.cyisdk.gcm.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.apache.http.Header;
import org.json.JSONObject;

public class FirebaseTokenRegistration {

  /**
   * The instance is created when the class loads, and nothing shown resets it, so getInstance
   * always returns this object.
   */
  private static FirebaseTokenRegistration instance = new FirebaseTokenRegistration();

  public static FirebaseTokenRegistration getInstance() {
    if (instance == null) {
      synchronized (FirebaseTokenRegistration.class) {
        if (instance == null) {
          instance = new FirebaseTokenRegistration();
        }
      }
    }
    return instance;
  }

  public void getToken(final Context context) {
    // Any pending reply goes out before the token request, using the previously stored token.
    replyServer(context);
    LogUtil.d("getToken firbase token:start");

    // The request is asynchronous: this method returns and logs "end" before onComplete runs.
    FirebaseInstanceId.getInstance()
        .getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
          @Override public void onComplete(Task<InstanceIdResult> task) {
            LogUtil.d("getToken firbase token:onComplete");
            // On failure the token is neither sent nor saved, and nothing here retries the
            // request.
            if (!task.isSuccessful()) {
              LogUtil.d("getToken firbase getInstanceId failed:" + task.getException());
              return;
            }

            // Get new Instance ID token
            String token = task.getResult().getToken();

            LogUtil.d("getToken firbase token :" + token);
            sendAndSaveToken(context, token);
          }
        });
    LogUtil.d("getToken firbase token:end");
  }

  public void sendAndSaveToken(Context context, String token) {
    LogUtil.d("sendAndSave firbase token:" + token);
    // A null token is ignored. Sending starts on its own thread before the preference write, so
    // the token is cached whatever the network result.
    if (token != null) {
      sendRegistrationToServer(context, token);
      PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pushToken", token)
          .apply();
    }
  }

  private void replyServer(Context context) {
    LogUtil.d("check if need replay when GCM init");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean needReply = prefs.getBoolean("needReply", false);
    String pushToken = prefs.getString("pushToken", "");
    String messageId = prefs.getString("messageId", "");
    // A reply is sent only when all three values are present. For example, with needReply true but
    // an empty pushToken, nothing is sent and the stored values are kept for a later call.
    if (needReply && !StringUtils.isEmpty(pushToken) && !StringUtils.isEmpty(messageId)) {
      LogUtil.d("send notifition to server when GCM init");
      sendReceiverMsgToServer(context, messageId, pushToken);
      // The stored values are cleared right after the asynchronous send starts, without waiting
      // for its result. Clearing "pushToken" also leaves the foreground path in the push service
      // with an empty token until getToken's callback stores a new one.
      prefs.edit().putBoolean("needReply", false).apply();
      prefs.edit().putString("pushToken", "").apply();
      prefs.edit().putString("messageId", "").apply();
    }
  }

  /**
   * 发送token
   *
   * @param token The new token.
   */
  public void sendRegistrationToServer(final Context context, final String token) {
    new Thread(new Runnable() {
      @Override public void run() {
        // The network check runs on the worker thread; when offline, the localized error is logged
        // and the token is not sent.
        if (!NetWorkUtil.isNetworkConnected(context)) {
          LogUtil.e(context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
          return;
        }

        try {
          JSONObject json = new JSONObject();
          json.put("code", SystemUtils.getDeviceId(context));
          json.put("token", token);
          json.put("cnmaster", SPUtils.getCYIDSP(context));
          json.put("appKey", AppInfoUtil.getAppKey());
          json.put("gameVersion", "");
          json.put("lang", SystemUtils.getDeviceLanguage());
          // "system" and "channel" are sent here as fixed strings; the reply request below sends
          // "channel" as a long instead.
          json.put("system", "2");
          json.put("systemVersion", SystemUtils.getDeviceSystem());
          json.put("channel", "2");
          json.put("timeZone", SystemUtils.getDeviceTimeZone());

          // The registration URL comes from AppInfoUtil. The response handler only logs, so a
          // failed request changes no state and is not retried.
          HttpUtil.post(context, AppInfoUtil.getRegistPushUrl(), "channel", json, false,
              new AsyncHttpResponseHandler() {

                @Override public void onStart() {
                  // called before request is started
                  LogUtil.d("send token to server:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                  // called when response HTTP status is "200 OK"
                  LogUtil.d("send token to server:onSuccess");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                  // called when the request fails
                  LogUtil.d("send token to server:onFailure " + statusCode);
                }
              });
        } catch (Exception e) {
          LogUtil.e(e);
        }
      }
    }).start();
  }

  public void sendReceiverMsgToServer(final Context context, final String sendid,
      final String token) {
    new Thread(new Runnable() {
      @Override public void run() {
        // AppInfoUtil is initialised with this context before getAppKey and getReplyPushUrl are
        // read further down.
        AppInfoUtil.init(context);
        if (!NetWorkUtil.isNetworkConnected(context)) {
          Log.e("isdk", " network error!");
          return;
        }
        try {
          JSONObject json = new JSONObject();
          // With org.json, putting a null value removes the key, so a null send id from the push
          // service leaves "sendId" out of the body.
          json.put("sendId", sendid);
          json.put("code", SystemUtils.getDeviceId(context));
          json.put("token", token);
          json.put("cnmaster", SPUtils.getCYIDSP(context));
          json.put("appKey", AppInfoUtil.getAppKey());
          json.put("gameVersion", "");
          json.put("lang", SystemUtils.getDeviceLanguage());
          json.put("system", "2");
          json.put("systemVersion", SystemUtils.getDeviceSystem());
          json.put("channel", 2L);
          json.put("timeZone", SystemUtils.getDeviceTimeZone());

          HttpUtil.post(context, AppInfoUtil.getReplyPushUrl(), "channel", json, false,
              new AsyncHttpResponseHandler() {

                @Override public void onStart() {

                  // called before request is started
                  Log.d("isdk", "send reply to server:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                  // called when response HTTP status is "200 OK"
                  Log.d("isdk", "send reply to server:onSuccess");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                  // called when the request fails
                  Log.d("isdk", "send reply to server:onFailure");
                }
              });
        } catch (Exception e) {
          Log.e("isdk", e.toString());
        }
      }
    }).start();
  }
}
