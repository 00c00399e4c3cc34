package com.ixraro.cyisdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    private Application context;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        server.route("/test/echo", request -> new JSONObject()
                .put("channel", request.header(HttpUtil.HEADER_CHANNEL))
                .put("body", request.body()));
    }

    /** Runs the call on a thread without a Looper, as the SDK does, and returns the answer. */
    private String postFromWorker(java.util.function.Consumer<AsyncHttpResponseHandler> call) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        new Thread(() -> call.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                answer.complete(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                answer.completeExceptionally(error);
            }
        })).start();
        return answer.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void httpUtilPostsJsonAndFormsFromAWorkerThread() throws Exception {
        JSONObject body = new JSONObject().put("device_id", "d1");
        JSONObject json = new JSONObject(postFromWorker(h -> HttpUtil.post(context,
                "http://127.0.0.1:" + StandInServer.PORT + "/test/echo", "4002", body, h)));
        assertEquals("4002", json.getString("channel"));
        assertEquals("d1", new JSONObject(json.getString("body")).getString("device_id"));

        json = new JSONObject(postFromWorker(h -> HttpUtil.post(context,
                "http://127.0.0.1:" + StandInServer.PORT + "/test/echo", "channel", body, false, h)));
        assertFalse(json.has("channel"));

        Map<String, String> params = new HashMap<>();
        params.put("email", "a@b.c");
        params.put("type", "9");
        json = new JSONObject(postFromWorker(h -> HttpUtil.postNewAccount(context,
                "http://127.0.0.1:" + StandInServer.PORT + "/test/echo", params, h)));
        String form = json.getString("body");
        assertTrue(form, form.contains("email=a%40b.c") && form.contains("type=9"));
    }

    private CompletableFuture<Object> init() {
        CompletableFuture<Object> result = new CompletableFuture<>();
        InitUtil.init(context, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                result.complete(data);
            }

            @Override
            public void onError(ISDKException exception) {
                result.complete(exception);
            }
        });
        return result;
    }

    @Test
    public void initReportsAMissingSettingAndCheckInitRefuses() throws Exception {
        assertEquals("init success", init().get());
        CheckUtil.checkInit(context);

        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove(AppInfoUtil.URL_USER);
        ISDKException error = (ISDKException) init().get();
        assertEquals(InitUtil.ERROR_SETTING_MISSING, error.getErrCode());
        assertTrue(error.getMessage().contains(AppInfoUtil.URL_USER));
        try {
            CheckUtil.checkInit(context);
            throw new AssertionError("checkInit passed without init");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void ratingCountsEachVisitToTheStore() {
        AppInfoUtil.init(context);
        assertEquals(3, SystemUtils.getRateTimes(context, 3));
        SystemUtils.showGooglePlayStoreWithoutDialog(context);
        assertEquals("market://details?id=com.zenlanor.fsfd.gpcbt",
                shadowOf(context).getNextStartedActivity().getDataString());
        assertEquals(2, SystemUtils.getRateTimes(context, 3));

        SystemUtils.showGooglePlayStoreWithDialog(context);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SystemUtils.getRateTimes(context, 3));
        assertEquals(0, SystemUtils.getRateTimes(context, 1));
    }

    private Object newVersion() throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        SystemUtils.getNewVersion(context, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                result.complete(data);
            }

            @Override
            public void onError(ISDKException exception) {
                result.complete(exception);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void newVersionComparesThePublishedVersionWithTheGame() throws Exception {
        init().get();
        server.core.publishVersion(AppInfoUtil.getAppKey(), null, null);
        assertEquals(1, ((ISDKException) newVersion()).getErrCode());

        server.core.publishVersion(AppInfoUtil.getAppKey(), "1.2.0", "https://example.org/game");
        JSONObject info = new JSONObject((String) newVersion());
        assertEquals("1.2.0", info.getString("version"));
        assertTrue(info.getBoolean("update"));

        server.core.publishVersion(AppInfoUtil.getAppKey(), "1.0.0", "https://example.org/game");
        assertFalse(new JSONObject((String) newVersion()).getBoolean("update"));
    }
}
