/*
 * Extends the Unity player activity with lifecycle forwarding and public methods for accounts,
 * payment, device info and analytics. Each lifecycle override calls super first and then the
 * matching CYISDKPlatform method. onCreate initializes the CYISDKManager and Androidinterfacetools
 * singletons, which the account, payment and info methods call into later. Analytics methods parse
 * JSON arguments and send events through the AppsFlyer and Facebook App Events libraries.
 */
package com.zenlanor.fsfd.gpcbt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UnityPlayerActivityExtend extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Initialization passes this activity, and the launch intent is handed to CYISDKPlatform
        // right after.
        CYISDKManager.getInstance().init(this);
        CYISDKManager.getInstance().SDCardPermission(this);
        CYISDKPlatform.getInstance().getIntent(this, getIntent());

        Androidinterfacetools.getInstance().init(this);

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the launch
        // intent.
        setIntent(intent);

    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        CYISDKPlatform.getInstance().onDestroy(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        CYISDKPlatform.getInstance().onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        CYISDKPlatform.getInstance().onResume(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Calling onResume here runs CYISDKPlatform.onResume now and again when the system resumes
        // the activity; focus is also reported as gained.
        onResume();
        onWindowFocusChanged(true);
    }
    @Override
    protected void onStop() {
        super.onStop();
        CYISDKPlatform.getInstance().onStop(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CYISDKPlatform.getInstance().onActivityResult(this, requestCode, resultCode,data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike the other forwards, this one passes no activity.
        CYISDKPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions,grantResults);
    }

    public void LocalPushSDK(int flag, String title,  String message,  String data, String id, String channelID){
    }

    //Need to get the notch height
    public int NotichHight(){
        // Depends on the Androidinterfacetools init done in onCreate.
        return Androidinterfacetools.getInstance().getNotchHight();
    }

    public void Init()
    {
    }

    //############# account related ###################
    public void SwitchUser(String platformName) {
        CYISDKManager.getInstance().CYSwitchAccount(platformName);
    }

    public void Login() {
        CYISDKManager.getInstance().Login();
        // patch runs right after Login, on the same thread.
        CYISDKManager.getInstance().patch();
    }

    public void Logout() {
        CYISDKManager.getInstance().CleanToken();
    }

    public void restartApplication() {
        // The activity finishes first; a background thread then starts the package's launch intent
        // with FLAG_ACTIVITY_CLEAR_TOP and ends this process.
        finish();
        new Thread() {
            public void run() {
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid()); // kills the current process
            }
        }.start();
    }

    public void AppsFlayerEvent(String event) {
        // Logged at error level under the afdebug tag, and the event name is sent without values.
        Log.e("afdebug", "appsflyer:" + event);
        AppsFlyerLib.getInstance().trackEvent(getBaseContext(), event, null);
    }

    public void LoggerRole(String args) {
        // The argument is ignored, and the event name is always "Registration".
        AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Registration", null);
    }

    public void LoggerEventGuidance(String args) {
        // The argument must be JSON object text: a missing key throws JSONException, which is
        // caught and printed, while a non-object value makes the cast throw ClassCastException,
        // which this catch does not handle.
        JSONTokener jsontoken = new JSONTokener(args);
        try {
            JSONObject guidance = (JSONObject) jsontoken.nextValue();
            String account = guidance.getString("account");
            String rolename = guidance.getString("rolename");
            String guidanceId = guidance.getString("guidanceId");
            Log.e("LoggerEventGuidance", guidanceId);

            Bundle params = new Bundle();
            params.putString("account", account);
            params.putString("rolename", rolename);
            params.putString("guidanceId", guidanceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void LoggerRoleLogin(String args) {

        Log.e("afdebug", "appsflyer login");
        AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Login", null);

    }

    public void LoggerRoleUp(String args) {

        JSONTokener jsontoken = new JSONTokener(args);
        try {
            JSONObject role = (JSONObject) jsontoken.nextValue();
            // Non-numeric level text throws NumberFormatException, which this catch does not
            // handle.
            int level = Integer.parseInt(role.getString("gameRoleLevel"));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("gameRoleLevel", Integer.toString(level));

            // Only levels 3, 5, 10, 15, 20 and 25 send an event; for example "10" sends
            // Level_10_achieved with gameRoleLevel "10", and any other level sends nothing.
            switch (level) {
                case 3:
                    AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Level_3_achieved", eventValue);
                    break;
                case 5:
                    AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Level_5_achieved", eventValue);
                    break;
                case 10:
                    AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Level_10_achieved", eventValue);
                    break;
                case 15:
                    AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Level_15_achieved", eventValue);
                    break;
                case 20:
                    AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Level_20_achieved", eventValue);
                    break;
                case 25:
                    AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "Level_25_achieved", eventValue);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void RecordPayNum(String payNum, String rate, String currency) {

        // Non-numeric payNum throws NumberFormatException.
        float num = Float.valueOf(payNum);
        Bundle params = new Bundle();
        params.putFloat("price", num);

        AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
        logger.logEvent("fb_purchase", params);


        Map<String, Object> af_params = new HashMap<String, Object>();
        af_params.put("af_revenue", num);
        af_params.put("af_currency", "KRW");
    }


    //######### pay ###################
    public void Pay(final String payinfostr) {
        // The payment call is posted to the UI thread, so Pay can be called from any thread and
        // returns before it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CYISDKManager.getInstance().Pay(payinfostr);
            }
        });
    }

    //###################### information acquire  ###################

    public String GetGameCYDeviceID() {
        String id = CYISDKManager.getInstance().GetDeviceID();
        // The id is logged before it is returned.
        Log.e("tag","id:" +id);
        return id;
    }

    public String GetGameCYPlatformID() {

        return CYISDKManager.getInstance().GetChannelId();
    }

    public void GetBindInfo() {
        CYISDKManager.getInstance().GetBindInfo();
    }

    public void CYBind(int id) {
        CYISDKManager.getInstance().BindAccount(id);
    }

    public void CYSDKEventLog(String args) {
        CYISDKManager.getInstance().BIEvent(args);
    }
}
