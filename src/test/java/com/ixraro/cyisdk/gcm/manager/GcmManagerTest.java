/*
 * Checks push handling: GcmManager.init registers a token, saved under "pushToken" in the default
 * preferences and on the server for this device id. A push is delivered by starting
 * FirebaseReceiveMsgListenerService with a messaging intent. In the foreground the body reaches
 * the game callback through a broadcast and a receipt is posted to the server. After onPause it
 * becomes notification 0 instead, whose intent opens the launcher activity with the sendId, and
 * onResume restores delivery to the game. tearDown calls onDestory so the singleton's state does
 * not carry into the next test.
 */
package com.ixraro.cyisdk.gcm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.gcm.service.FirebaseReceiveMsgListenerService;
import com.zenlanor.fsfd.gpcbt.UnityPlayerActivityExtend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PushEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest {

    private Application context;
    private StandInServer server;
    private final List<String> toGame = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        AppInfoUtil.init(context);
    }

    @After
    public void tearDown() {
        GcmManager.getInstance().onDestory(context);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, then one last check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts push as CYISDKPlatform.callGCM does, and waits until the token is registered. */
    private void initPush() throws InterruptedException {
        GcmManager.getInstance().init(context, toGame::add);
        String device = SystemUtils.getDeviceId(context);
        // The length check rules out the empty default; the token must also match what the server
        // holds for this device.
        waitFor(() -> pushToken().length() > 0 && pushToken().equals(server.push.tokenOf(device)));
    }

    private String pushToken() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pushToken", "");
    }

    private void receive(String sendId, String title, String body) {
        // Builds the intent FirebaseMessagingService handles, with the sendId as a data extra and
        // the title and body under RemoteMessage's notification keys.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("sendId", sendId)
                .putExtra(RemoteMessage.NOTIFICATION_TITLE, title).putExtra(RemoteMessage.NOTIFICATION_BODY, body);
        // startCommand hands the intent to the service, and idling runs whatever it posts to the
        // main thread.
        Robolectric.buildService(FirebaseReceiveMsgListenerService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushInFrontReachesTheGameAndIsReceipted() throws Exception {
        initPush();
        String sendId = server.push.send("Event starts");
        receive(sendId, "News", "Event starts");
        assertEquals(List.of("Event starts"), toGame);
        // The broadcast names this app, so no other app can read the push.
        assertEquals(context.getPackageName(), shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> GcmManager.ACTION_PUSH_BROADCAST.equals(i.getAction())).findFirst().get().getPackage());
        String device = SystemUtils.getDeviceId(context);
        // The receipt is sent asynchronously, so the test waits for one matching both the sendId
        // and the device.
        waitFor(() -> server.push.receipts.stream().anyMatch(r -> r.sendId.equals(sendId) && r.device.equals(device)));
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0));
    }

    @Test
    public void aPushInTheBackgroundIsANotificationThatOpensTheLauncher() throws Exception {
        ComponentName launcher = new ComponentName(context, UnityPlayerActivityExtend.class);
        initPush();
        // From here the manager treats the app as in the background.
        GcmManager.getInstance().onPause(context);

        String sendId = server.push.send("Your energy is full");
        receive(sendId, "Energy", "Your energy is full");
        assertTrue(toGame.isEmpty());
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Energy", shadowOf(notification).getContentTitle().toString());
        // Reads the intent saved in the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(launcher, open.getComponent());
        assertEquals(sendId, open.getStringExtra("sendId"));

        GcmManager.getInstance().onResume(context);
        receive(server.push.send("Back in front"), "News", "Back in front");
        assertEquals(List.of("Back in front"), toGame);
    }

    @Test
    public void theNotificationOpensALauncherWhoseClassLivesInAnotherPackage() throws Exception {
        // Removes UnityPlayerActivityExtend and registers a MAIN/LAUNCHER activity whose class is
        // in package android.app under the app's package name. The notification is expected to
        // target that activity.
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).removeActivity(new ComponentName(context, UnityPlayerActivityExtend.class));
        ComponentName engine = new ComponentName(context.getPackageName(), "android.app.NativeActivity");
        shadowOf(pm).addActivityIfNotPresent(engine);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(engine, main);

        // No initPush is done here; the test only checks that the resulting notification opens the
        // newly registered launcher.
        receive(server.push.send("Your energy is full"), "Energy", "Your energy is full");
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(engine, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }
}
