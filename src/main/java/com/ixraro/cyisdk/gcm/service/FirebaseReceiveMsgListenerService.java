/*
 * Receives push messages from Firebase Cloud Messaging and either hands each one to the running
 * app as a broadcast limited to this package, or posts a system notification that opens the app's
 * launcher activity. onMessageReceived reads the optional "sendId" data field. Only when the
 * message carries a notification payload does it choose between the broadcast path and
 * sendNotification. The broadcast path needs a process named after the package to be found and
 * GcmManager.isInit to be set. After broadcasting, it reports receipt through
 * FirebaseTokenRegistration using the token stored under "pushToken" in default shared
 * preferences. onNewToken forwards refreshed tokens to the same class, but only after GcmManager
 * is initialised.
 */
package com.ixraro.cyisdk.gcm.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.gcm.manager.GcmManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class FirebaseReceiveMsgListenerService extends FirebaseMessagingService {

  private static final String TAG = "FirebaseReceiveMsg";

  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d("isdk", "receive push message from firbase");
    // sendId stays "0" when the message has no data map; if data exists but has no "sendId" key,
    // get returns null and null is passed on.
    String sendId = "0";
    if (remoteMessage.getData().size() > 0) {
      sendId = remoteMessage.getData().get("sendId");
    }
    // Data-only messages, with no notification payload, are dropped here: neither a broadcast nor
    // a notification is produced.
    if (remoteMessage.getNotification() != null) {
      String msg = remoteMessage.getNotification().getBody();
      String title = remoteMessage.getNotification().getTitle();
      // Both conditions must hold; otherwise the message is shown as a system notification instead
      // of being broadcast.
      if (isRunningForeground() && GcmManager.isInit) {
        LogUtil.d("App is Running Foreground");
        try {
          Intent intent = new Intent(GcmManager.ACTION_PUSH_BROADCAST);
          intent.putExtra("msg", msg);
          // Only this app receives the message.
          intent.setPackage(getPackageName());
          sendBroadcast(intent);// 发送广播
          LogUtil.d("send pushMessage to app");
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
          String pushToken = prefs.getString("pushToken", "");
          FirebaseTokenRegistration.getInstance().sendReceiverMsgToServer(this, sendId, pushToken);
        } catch (Exception e) {
          Log.d("isdk", "send Notification");
          sendNotification(sendId, title, msg);
        }
      } else {
        Log.d("isdk", "send Notification");
        sendNotification(sendId, title, msg);
      }
    }
  }

  /**
   * Create and show a simple notification containing the received FCM message.
   * 以Notification的形式把推送消息展现在屏幕上
   */

  private void sendNotification(String sendId, String title, String msg) {

    // MAIN plus LAUNCHER matches the launcher activities of every installed app, so the loop below
    // filters the results by this package.
    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);

    Log.e("TAG", "========sendNotification+ getPackageName():" + getPackageName());
    String mainActivity = "";
    final PackageManager pm = getPackageManager();
    List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
    for (int i = 0; i < apps.size(); i++) {
      Log.e("TAG", "===========activityInfoName:" + apps.get(i).activityInfo.name);
      // Takes the first launcher activity of this app, whatever package its class lives in. If
      // none matches, mainActivity stays "", Class.forName throws, and no notification is posted.
      if (apps.get(i).activityInfo.packageName.equals(getPackageName())) {
        mainActivity = apps.get(i).activityInfo.name;
        break;
      }
    }

    try {
      // Reflection turns the resolved activity name into a Class, so the content intent targets
      // that launcher explicitly.
      Class<?> launcher = Class.forName(mainActivity);
      Intent intent2 = new Intent(this, launcher);
      // The launcher receives the sendId and message extras; CLEAR_TOP removes activities above an
      // existing instance of it in the task.
      intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent2.putExtra("sendId", sendId);
      intent2.putExtra("message", msg);
      // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent,
      // and its extras are replaced by those of the latest message.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

      // 注册一个“频道”，用 Channel ID 标识
      // < O 时，此处方法不会生效
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel id and name are both the launcher class name; the builder below passes the
        // same id, which is what binds the notification to this channel.
        NotificationChannel notificationChannel = new NotificationChannel(
            mainActivity, mainActivity, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setBypassDnd(true);
        notificationChannel.setVibrationPattern(new long[] { 100, 100, 200 });

        //下面两个中的 channel id 和 参数一中的一致
        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
      }
      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      NotificationCompat.Builder notificationBuilder =
          new NotificationCompat.Builder(this, mainActivity);

      notificationBuilder.setContentTitle(title);
      notificationBuilder.setSmallIcon(AppInfoUtil.getIcon(this));
      notificationBuilder.setContentText(msg);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setSound(defaultSoundUri);
      notificationBuilder.setContentIntent(pendingIntent);

      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // The notification id is always 0, so a new push replaces the one already shown instead of
      // stacking beside it.
      notificationManager.notify(0, notificationBuilder.build());
      Log.e("TAG", "========sendNotification title:" + title + ", msg:" + msg);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Treats the app as foreground when any process visible to ActivityManager has a name equal to
   * the package name; process importance is not checked, so a live main process counts whatever
   * its state.
   */
  public boolean isRunningForeground() {
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // 获得当前运行的进程
    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    // getRunningAppProcesses can return null, which is treated as not running.
    if (processes == null) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo process : processes) {
      if (process.processName.equals(getPackageName())) {
        return true;
      }
    }
    return false;
  }

  @Override public void onDestroy() {
    Log.d("isdk", "FirebaseReceiveMsgListenerService is destroy");
    super.onDestroy();
  }

  /**
   * Tokens that arrive before GcmManager.isInit is set are neither sent nor stored by this method.
   */
  @Override public void onNewToken(String token) {
    if (GcmManager.isInit) {
      FirebaseTokenRegistration.getInstance().sendAndSaveToken(this, token);
    }
  }
}
