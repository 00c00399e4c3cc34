/*
 * Runs one runtime-permission request at a time and reports its outcome to a single callback.
 * requestPermissions stores the activity, the permission list and the callback in fields, and the
 * activity must then pass its results to onRequestPermissionsResult and, after a trip to settings,
 * to onActivityResult. Both handlers ignore other request codes and return early once the callback
 * is gone. finish() empties the callback and activity fields before any answer goes out, so a
 * later result finds no callback and does nothing.
 */
package com.ixraro.cyisdk.permission.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the player for runtime permissions (the game asks for storage, where the SDK keeps its
 * logs) and tells the caller the answer. The activity hands the answer on through
 * onRequestPermissionsResult. A player who had been asked before and now refuses for good
 * ("don't ask again") is taken to the app's settings, the only place left to grant it; the
 * permissions are checked again when onActivityResult says the player came back.
 */
public class ISDKPermissionManager {

    /**
     * The two request codes tell the permission dialog's result apart from the return from the
     * settings screen, so the activity must forward both results unchanged.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 0x1D01;
    public static final int REQUEST_CODE_SETTINGS = 0x1D02;
    /**
     * Error code given to the ISDKException passed to onError whenever a permission stays refused.
     */
    public static final int ERROR_PERMISSION_DENIED = 90004;

    private static ISDKPermissionManager instance = new ISDKPermissionManager();

    private Activity activity;
    private String[] permissions;
    private ISDKCallback<String> callback;
    /**
     * Permissions that still needed a rationale before this request, meaning the player had
     * already refused them once. The list is refilled on each request.
     */
    private final List<String> askedBefore = new ArrayList<>();

    public static ISDKPermissionManager getInstance() {
        if (instance == null) {
            synchronized (ISDKPermissionManager.class) {
                if (instance == null) {
                    instance = new ISDKPermissionManager();
                }
            }
        }
        return instance;
    }

    /** Asks for the permissions not granted yet; the callback hears once, when all are granted or one is refused. */
    public void requestPermissions(Activity activity, String[] permissions, ISDKCallback<String> callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        // Only permissions not yet held are asked for. For example, with [A, B] where A is held,
        // the dialog shows only B. When none are missing, success is reported without any dialog.
        String[] missing = missing();
        if (missing.length == 0) {
            granted();
            return;
        }
        askedBefore.clear();
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                askedBefore.add(permission);
            }
        }
        LogUtil.d("request permissions:" + TextUtils.join(",", missing));
        ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS || callback == null) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // A rationale was due before the dialog but is not due now, so the player has just
            // chosen "don't ask again" and the dialog can no longer appear.
            if (askedBefore.contains(permissions[i])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                LogUtil.d("permission refused for good, open settings:" + permissions[i]);
                // The callback is kept here, so onActivityResult can still answer when the player
                // returns.
                activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), REQUEST_CODE_SETTINGS);
            } else {
                refused(permissions[i]);
            }
            // Only the first refused entry is handled, and the results after it are never looked
            // at.
            return;
        }
        // Reached when every result is granted, and also when grantResults is empty.
        granted();
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SETTINGS || callback == null) {
            return;
        }
        // The settings screen gives no answer of its own, so the permissions are checked again. If
        // some are still missing, the first of them is reported.
        String[] missing = missing();
        if (missing.length == 0) {
            granted();
        } else {
            refused(missing[0]);
        }
    }

    private String[] missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    private void granted() {
        ISDKCallback<String> done = finish();
        LogUtil.d("permissions granted:" + TextUtils.join(",", permissions));
        done.onSuccess(TextUtils.join(",", permissions));
    }

    private void refused(String permission) {
        ISDKCallback<String> done = finish();
        LogUtil.d("permission refused:" + permission);
        done.onError(new ISDKException(ERROR_PERMISSION_DENIED, "permission refused: " + permission));
    }

    /**
     * Clears the fields before the callback runs, so the answer is given only once. The
     * permissions field is kept because granted() joins it afterwards.
     */
    private ISDKCallback<String> finish() {
        ISDKCallback<String> done = callback;
        callback = null;
        activity = null;
        return done;
    }
}
