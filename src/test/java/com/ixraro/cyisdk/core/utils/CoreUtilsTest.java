/*
 * Checks SDK initialisation and the store-rating counter. Init first succeeds with the app's
 * manifest settings. After the URL_USER entry is removed from the package metadata, init reports
 * ERROR_SETTING_MISSING naming that key, and CheckUtil.checkInit then throws. The rating test
 * counts down the visits left as the store is opened directly or through the dialog.
 */
package com.ixraro.cyisdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CompletableFuture;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandInServer.start();
    }

    private CompletableFuture<Object> init() {
        // The future holds either the success string or the ISDKException.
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

        // Edits Robolectric's package info in place, so the next init reads metadata without this
        // key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove(AppInfoUtil.URL_USER);
        ISDKException error = (ISDKException) init().get();
        assertEquals(InitUtil.ERROR_SETTING_MISSING, error.getErrCode());
        assertTrue(error.getMessage().contains(AppInfoUtil.URL_USER));
        try {
            CheckUtil.checkInit(context);
            // An AssertionError is not an IllegalStateException, so it escapes the catch and fails
            // the test.
            throw new AssertionError("checkInit passed without init");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void ratingCountsEachVisitToTheStore() {
        AppInfoUtil.init(context);
        // Before any visit the result equals the limit given. Each store visit lowers it by one,
        // and with limit 1 after two visits it is 0 rather than negative.
        assertEquals(3, SystemUtils.getRateTimes(context, 3));
        SystemUtils.showGooglePlayStoreWithoutDialog(context);
        assertEquals("market://details?id=com.zenlanor.fsfd.gpcbt",
                shadowOf(context).getNextStartedActivity().getDataString());
        assertEquals(2, SystemUtils.getRateTimes(context, 3));

        SystemUtils.showGooglePlayStoreWithDialog(context);
        // Idling lets the posted dialog appear; pressing its positive button counts as a second
        // visit.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SystemUtils.getRateTimes(context, 3));
        assertEquals(0, SystemUtils.getRateTimes(context, 1));
    }
}
