/*
 * Drives UnityPlayerActivityExtend under Robolectric against a StandInServer started fresh for
 * each test, and checks what reaches Unity and the SDK's stored state. Answers to Unity are read
 * from the log tag "Unity", each line shaped like UNITY_OBJECT.Method(json). unity() waits for the
 * first such line, parses its JSON and then clears the whole log, so a test must read answers in
 * the order they arrive. until() polls a condition while idling the main looper, because the SDK
 * answers from its own threads. setUp launches the activity and consumes OnInit before any test
 * body runs.
 */
package com.zenlanor.fsfd.gpcbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.ixraro.cyisdk.gcm.manager.GcmManager;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.permission.manager.ISDKPermissionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The game as Unity and Android drive it: the activity's public methods, answers through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityExtendTest {

    /**
     * Kept so tests can publish versions on server.core and goods on server.pay before calling the
     * SDK.
     */
    private StandInServer server;
    private ActivityController<UnityPlayerActivityExtend> controller;
    private UnityPlayerActivityExtend game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The test startInitialisesTheSdkAsksForStorageAndRecordsThePush expects "sendId" to end
        // up as "messageId" in the default shared preferences.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("sendId", "push-7");
        controller = Robolectric.buildActivity(UnityPlayerActivityExtend.class, launch).setup();
        game = controller.get();
        // Consuming OnInit here proves initialisation finished, and clears the log so later
        // unity() calls see only each test's own answers.
        unity("OnInit");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Signs in a new guest the way the game's own login choices do; returns its cyid. */
    private String guest() throws Exception {
        // The callback is left empty; guest() learns that the login succeeded by watching the
        // stored cyid instead.
        CYISDKPlatform.getInstance().customLoginWithType(game, CYISDKPlatform.Guest, new ISDKCallback<String>() {
            public void onSuccess(String data) {
            }

            public void onError(ISDKException e) {
            }
        });
        // Guest login finishes on another thread, and the stored cyid turning non-empty marks its
        // end.
        until(() -> !SPUtils.getCYIDSP(game).isEmpty());
        return SPUtils.getCYIDSP(game);
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // The 20 second deadline turns a missing answer into a "timed out" failure instead of a
        // hung test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever the SDK's threads posted to the main looper, and the sleep
            // gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<ShadowLog.LogItem> logs(String tag) {
        return ShadowLog.getLogsForTag(tag);
    }

    /** The next answer Unity's method gets, once it has come. */
    private static JSONObject unity(String method) throws Exception {
        // For example, "OnLogin" gives the prefix UNITY_OBJECT + ".OnLogin(".
        String call = CYISDKManager.UNITY_OBJECT + "." + method + "(";
        until(() -> logs("Unity").stream().anyMatch(item -> item.msg.startsWith(call)));
        ShadowLog.LogItem item = logs("Unity").stream().filter(i -> i.msg.startsWith(call)).findFirst().get();
        // Clears every tag, not only "Unity", so AppsFlyer lines logged earlier are dropped as
        // well.
        ShadowLog.clear();
        // Cuts off the prefix and the closing parenthesis; what remains must parse as one JSON
        // object.
        return new JSONObject(item.msg.substring(call.length(), item.msg.length() - 1));
    }

    private static void clickText(Dialog dialog, String stringName) throws Exception {
        // Looks for a view whose text equals the string resource exactly.
        View view = find(dialog.getWindow().getDecorView(), ResourcesUtil.getMessage(stringName));
        assertNotNull(stringName, view);
        // lastClickTime is static on BaseDialog, which is why setLong takes null as its target.
        Field lastClickTime = BaseDialog.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
        assertTrue(view.performClick());
    }

    /**
     * Searches depth-first in child order and returns the first TextView with that exact text, or
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startInitialisesTheSdkAsksForStorageAndRecordsThePush() throws Exception {
        assertTrue(CYISDKPlatform.isInit);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("push-7", PreferenceManager.getDefaultSharedPreferences(game).getString("messageId", null));
        assertEquals(0, game.NotichHight());
        assertEquals("1.2.1_Third", CYISDKPlatform.getInstance().getSDKVersion());
        assertEquals("gp", CYISDKPlatform.getInstance().getMediaChannelId());
        assertEquals(AppInfoUtil.getAppKey(), CYISDKPlatform.getInstance().getAppkey());
        assertEquals(3, CYISDKPlatform.getInstance().getRateTimes(game, 3));
        // Publishing version 2.0 for this app key makes getNewVersion answer with "update" true.
        // On error the future gets the exception's text, so the JSON parse fails at once rather
        // than waiting out the timeout.
        server.core.publishVersion(AppInfoUtil.getAppKey(), "2.0", "https://example.org/game");
        CompletableFuture<String> version = new CompletableFuture<>();
        CYISDKPlatform.getInstance().getNewVersion(game, new ISDKCallback<String>() {
            public void onSuccess(String data) {
                version.complete(data);
            }

            public void onError(ISDKException e) {
                version.complete(e.toString());
            }
        });
        assertTrue(new JSONObject(version.get(20, TimeUnit.SECONDS)).getBoolean("update"));

        // The player's answer reaches Unity through the activity.
        game.onRequestPermissionsResult(ISDKPermissionManager.REQUEST_CODE_PERMISSIONS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denied storage permission reaches Unity as OnSDCardPermission with the SDK's denied
        // code.
        assertEquals(ISDKPermissionManager.ERROR_PERMISSION_DENIED, unity("OnSDCardPermission").getInt("code"));
    }

    @Test
    public void loginShowsTheDialogThenUsesTheSessionAndLogoutForgetsIt() throws Exception {
        game.Login();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The first Login answers OnPatch with code 0 while the login dialog is showing.
        assertEquals(0, unity("OnPatch").getInt("code"));
        clickText(ShadowDialog.getLatestDialog(), "isdk_third_login_guest_login");
        // The cyid sent to Unity must equal the one the SDK saved locally.
        String cyid = new JSONObject(unity("OnLogin").getString("data")).getString("cyid");
        assertEquals(SPUtils.getCYIDSP(game), cyid);

        // With a session already stored, Login answers OnLogin with the same cyid, and the test
        // does not wait for a dialog.
        game.Login();
        assertEquals(cyid, new JSONObject(unity("OnLogin").getString("data")).getString("cyid"));

        game.Logout();
        unity("OnLogout");
        assertEquals("", SPUtils.getCYIDSP(game));
    }

    @Test
    public void bindThenSwitchToTheBoundAccountAndReadTheBindInfo() throws Exception {
        String player = guest();

        // The login type is passed by its ordinal; 7 in the next calls is answered with -1.
        game.CYBind(CYISDKPlatform.Facebook.ordinal());
        assertEquals(0, unity("OnBindAccount").getInt("code"));
        game.GetBindInfo();
        assertTrue(unity("OnBindInfo").getString("data").contains("facebook"));
        game.CYBind(7);
        assertEquals(-1, unity("OnBindAccount").getInt("code"));

        game.Logout();
        unity("OnLogout");
        // With the server shown, switching looks up the player bound to that Facebook account,
        // which is the guest created above.
        game.SwitchUser("facebook");
        assertEquals(0, unity("OnSwitchAccount").getInt("code"));
        assertEquals(player, SPUtils.getCYIDSP(game));
    }

    @Test
    public void anUnpaidPurchaseAndABadPayInfoReachUnityAsErrors() throws Exception {
        guest();
        // The goods exist on the server but nothing is ever paid, so OnPay answers 90002. Pay info
        // that does not parse as JSON answers -1.
        server.pay.publishGoods(AppInfoUtil.getAppKey(), new JSONObject().put("goods_id", "g60")
                .put("goods_register_id", "gpcbt.gems.60").put("type", 0).put("goods_price", "0.99"));
        game.Pay("{\"goodsRegistId\":\"gpcbt.gems.60\",\"goodsPrice\":\"0.99\",\"goodsType\":\"0\",\"roleId\":\"r1\"}");
        assertEquals(90002, unity("OnPay").getInt("code"));
        game.Pay("not json");
        assertEquals(-1, unity("OnPay").getInt("code"));
        assertEquals("4002", game.GetGameCYPlatformID());
        assertEquals(CYISDKPlatform.getInstance().getDeviceId(game), game.GetGameCYDeviceID());
    }

    @Test
    public void eventsGoToTheMbiLogAndAppsFlyer() throws Exception {
        game.CYSDKEventLog("tutorial_done");
        // The event is checked in the MBI game log file on disk, not through a callback.
        File log = new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, MBIConstant.LOGNAME.GAME);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("tutorial_done"));

        game.AppsFlayerEvent("open_shop");
        game.LoggerRole("{}");
        game.LoggerRoleLogin("{}");
        game.LoggerRoleUp("{\"gameRoleLevel\":\"5\"}");
        game.LoggerRoleUp("{\"gameRoleLevel\":\"4\"}");
        // Only lines logged after setUp's clear are seen. LoggerRole maps to Registration,
        // LoggerRoleLogin to Login, and level 5 to Level_5_achieved, while the level 4 call adds
        // no line.
        StringBuilder events = new StringBuilder();
        logs("AppsFlyer").forEach(item -> events.append(item.msg).append('\n'));
        assertEquals("trackEvent open_shop null\ntrackEvent Registration null\ntrackEvent Login null\n"
                + "trackEvent Level_5_achieved {gameRoleLevel=5}\n", events.toString());
    }

    @Test
    public void lifecycleIsForwardedAndRestartRelaunchesTheGame() throws Exception {
        // Pausing and resuming the activity turns GcmManager off and back on.
        controller.pause();
        assertFalse(GcmManager.isInit);
        controller.resume();
        assertTrue(GcmManager.isInit);

        // Drains the activities started so far, so the next one taken is the relaunch.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the storage permission's request, made at the start
        }
        game.restartApplication();
        assertTrue(game.isFinishing());
        // The relaunch may start later, so peek until it shows up, then take it.
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent relaunch = shadowOf(game).getNextStartedActivity();
        // The relaunch clears the task above it and resolves back to this same activity class.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(UnityPlayerActivityExtend.class.getName(),
                game.getPackageManager().resolveActivity(relaunch, 0).activityInfo.name);
    }
}
