package com.zenlanor.fsfd.gpcbt;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.ixraro.cyisdk.permission.manager.ISDKPermissionManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The game's bridge to the SDK: Unity's calls on the activity come here, and every answer goes
 * back to the Unity object {@link #UNITY_OBJECT} as JSON, {"code":0,"data":...} on success and
 * {"code":errCode,"msg":...} on error, to the method named after the call.
 */
public class CYISDKManager {

    public static final String UNITY_OBJECT = "CYISDKManager";
    /** The game's name in the MBI logs. */
    public static final String BI_NAME = "gpcbt";

    private static final CYISDKManager instance = new CYISDKManager();

    private Activity activity;

    public static CYISDKManager getInstance() {
        return instance;
    }

    /** An SDK callback whose answer goes to the Unity method. */
    private ISDKCallback<String> toUnity(final String method) {
        return new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                send(method, 0, "data", data);
            }

            @Override
            public void onError(ISDKException exception) {
                send(method, exception.getErrCode(), "msg", exception.getMessage());
            }
        };
    }

    private void send(String method, int code, String key, String value) {
        JSONObject message = new JSONObject();
        try {
            message.put("code", code).put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message.toString());
    }

    public void init(Activity activity) {
        this.activity = activity;
        CYISDKPlatform.getInstance().init(activity, BI_NAME, toUnity("OnInit"));
        // Push: registers the token and hands the pushes that come while the game is in front to Unity.
        CYISDKPlatform.getInstance().callGCM(activity, new ISDKStringCallback<String>() {
            @Override
            public void finish(String msg) {
                send("OnPush", 0, "data", msg);
            }
        });
    }

    public void SDCardPermission(Activity activity) {
        ISDKPermissionManager.getInstance().requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, toUnity("OnSDCardPermission"));
    }

    public void Login() {
        CYISDKPlatform.getInstance().getCYSID(activity, toUnity("OnLogin"));
    }

    public void patch() {
        CYISDKPlatform.getInstance().patch(activity, toUnity("OnPatch"));
    }

    public void CleanToken() {
        CYISDKPlatform.getInstance().cleanToken(activity);
        send("OnLogout", 0, "data", "");
    }

    /** Switches to another account of the platform named: "facebook", "google" or "email". */
    public void CYSwitchAccount(String platformName) {
        if ("facebook".equalsIgnoreCase(platformName)) {
            CYISDKPlatform.getInstance().switchFacebookAccount(activity, toUnity("OnSwitchAccount"));
        } else if ("google".equalsIgnoreCase(platformName)) {
            CYISDKPlatform.getInstance().switchGoogleAccount(activity, toUnity("OnSwitchAccount"));
        } else if ("email".equalsIgnoreCase(platformName)) {
            CYISDKPlatform.getInstance().switchEmailAccount(activity, toUnity("OnSwitchAccount"));
        } else {
            send("OnSwitchAccount", -1, "msg", "unknown platform " + platformName);
        }
    }

    /** Binds the account to a platform, by CYISDKPlatform's login type: 1 Facebook, 2 Google, 3 Email. */
    public void BindAccount(int type) {
        if (type == CYISDKPlatform.Facebook.ordinal()) {
            CYISDKPlatform.getInstance().bindFacebookAccount(activity, toUnity("OnBindAccount"));
        } else if (type == CYISDKPlatform.Google.ordinal()) {
            CYISDKPlatform.getInstance().bindGoogleAccount(activity, toUnity("OnBindAccount"));
        } else if (type == CYISDKPlatform.Email.ordinal()) {
            CYISDKPlatform.getInstance().bindEmail(activity, toUnity("OnBindAccount"));
        } else {
            send("OnBindAccount", -1, "msg", "unknown bind type " + type);
        }
    }

    /** Buys the goods Unity describes: a JSON object with CYISDKPlatform's PROTOCOL_* keys. */
    public void Pay(String json) {
        Bundle extra = new Bundle();
        try {
            JSONObject payInfo = new JSONObject(json);
            for (Iterator<String> keys = payInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.putString(key, payInfo.getString(key));
            }
        } catch (JSONException e) {
            send("OnPay", -1, "msg", "pay info is not a JSON object: " + e.getMessage());
            return;
        }
        CYISDKPlatform.getInstance().pay(activity, extra, toUnity("OnPay"));
    }

    public String GetDeviceID() {
        return CYISDKPlatform.getInstance().getDeviceId(activity);
    }

    public String GetChannelId() {
        return CYISDKPlatform.getInstance().getChannelId();
    }

    public void GetBindInfo() {
        CYISDKPlatform.getInstance().getBindInfo(activity, toUnity("OnBindInfo"));
    }

    /** Logs a game event (its id) to the MBI logs. */
    public void BIEvent(String eventId) {
        CYISDKPlatform.getInstance().printGameEventLog(activity, eventId);
    }
}
