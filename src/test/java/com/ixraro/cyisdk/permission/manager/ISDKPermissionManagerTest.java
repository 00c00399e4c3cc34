/*
 * Checks ISDKPermissionManager's handling of a storage permission refused for good. The system
 * request is answered through the shadow activity, and the manager then opens the app details
 * settings screen. The caller's callback answers only after the settings result comes back with
 * the permission granted. A second request for the now-held permission succeeds at once without a
 * new system request.
 */
package com.ixraro.cyisdk.permission.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ISDKPermissionManagerTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] STORAGE_ONLY = {STORAGE};
    /**
     * Collects each answer in order: the String on success, the Integer error code on failure.
     */
    private final List<Object> answers = new ArrayList<>();

    private void ask(Activity activity) {
        ISDKPermissionManager.getInstance().requestPermissions(activity, STORAGE_ONLY, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                answers.add(data);
            }

            @Override
            public void onError(ISDKException exception) {
                answers.add(exception.getErrCode());
            }
        });
    }

    /**
     * Checks the last system request was for storage only, then feeds its request code and the
     * given result to the manager, as the activity would.
     */
    private void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE_ONLY, request.requestedPermissions);
        ISDKPermissionManager.getInstance().onRequestPermissionsResult(request.requestCode, STORAGE_ONLY, new int[]{result});
    }

    @Test
    public void aRefusalForGoodOpensTheSettingsAndAGrantReachesTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asked before, now refused for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ask(activity);
        // Rationale shown before the request but not after the denial; with this, the denial leads
        // to the settings screen below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Nothing is answered while the settings screen is open.
        assertEquals(0, answers.size());
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The result code is RESULT_CANCELED, yet the caller gets the permission, since it is now
        // granted.
        ISDKPermissionManager.getInstance().onActivityResult(activity, settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(STORAGE), answers);

        // Kept to show that the next request asks the system nothing new.
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        ask(activity);
        // A held permission is answered with its name at once.
        assertEquals(STORAGE, answers.get(1));
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
    }
}
