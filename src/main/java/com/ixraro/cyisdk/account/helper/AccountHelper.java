/*
 * Sends the SDK's account requests over HTTP and turns each asynchronous reply into a callback,
 * mostly through RequestListener with a numeric code and a string. Two back ends are used: JSON
 * bodies go through HttpUtil.post to the AppInfoUtil.getUrlAccount address with the channel id,
 * and form maps go through HttpUtil.postNewAccount to the getUrlUser address. The success handlers
 * of login, bind and the switch and email flows read or replace the shared static
 * AccountManager.isdk_accountInfo, write cyid and cysid through SPUtils, and may store email-bound
 * accounts in CYISDKDBHelper, so most of those calls expect a current account to exist already.
 * Listener failures use 90001 for no network, 90003 for an HTTP error with a body, 99999 for
 * anything unexpected, and otherwise the server's own code with a string resource named after it.
 */
package com.ixraro.cyisdk.account.helper;

import android.content.Context;
import android.os.Bundle;

import com.ixraro.cyisdk.account.constant.URLConstants;
import com.ixraro.cyisdk.account.entity.ISDKAccountEntity;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.util.CYISDKDBHelper;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper extends BaseHelper {
    /**
     * Created when the class is first loaded, so getInstance normally returns this object without
     * taking the lock.
     */
    private static AccountHelper instance = new AccountHelper();

    /**
     * Private, so other code reaches the shared object only through getInstance.
     */
    private AccountHelper() {
    }

    public static AccountHelper getInstance() {
        // The private field is set at class load and is only assigned again when it is null, so
        // every call returns that one object and the locked branch does not run.
        if (instance == null) {
            synchronized (AccountHelper.class) {
                if (instance == null) {
                    instance = new AccountHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 游客注册
     */
    public void regist(final Context context, final RequestListener<String> listener){
        // Checked before any work, so an offline device gets 90001 with the localized network hint
        // and no request is built.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001,context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // A missing or empty device id ends the call with the generic 99999 message, because
            // the device id is the only field the request body carries.
            String deviceID = SystemUtils.getDeviceId(context);
            if (deviceID == null || deviceID.isEmpty()) {
                LogUtil.d("AccountHelper regiset user get deviceid error!");
                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                return;
            }

            jsonObject.put("device_id", deviceID);

            // The outcome of the request reaches the listener only through these callbacks, after
            // regist has returned.
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper regist post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper regist post:onSuccess");
                    try {
                        // A reply without a body counts as a failure even though the HTTP status
                        // was a success.
                        if (responseBody != null) {
                            // The bytes are decoded with the platform default charset, which is
                            // UTF-8 on Android.
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            // Gson maps the whole body onto ISDKAccountEntity; a body that is not
                            // valid JSON throws and falls into the catch below, reaching the
                            // listener as 99999 with the exception text.
                            ISDKAccountEntity entity = new Gson().fromJson(content, new TypeToken<ISDKAccountEntity>() {
                            }.getType());

                            JSONObject resultObject = new JSONObject();
                            // Status 0 is success. The listener gets a new JSON string, e.g.
                            // {"token":"t1","uid":"42"} when the entity holds token t1 and
                            // cnmaster 42; regist does not touch AccountManager or SPUtils, so
                            // storing these values is left to the caller.
                            if (entity.getStatus() == 0) {
                                resultObject.put("token", entity.getToken());
                                resultObject.put("uid", entity.getCnmaster());
                                listener.onSuccess(0, resultObject.toString());
                            } else {
                                // Any non-zero status is collapsed to 99999 with the generic
                                // message, so the server's own status value does not reach the
                                // listener.
                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper regist post:onFailure");
                    // An HTTP failure with a body goes to onFailed in this class, which reports
                    // 90003 with the raw body; a failure without one gets the generic 99999
                    // message.
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };

            // The account server receives the JSON body together with the channel id; the path
            // comes from URLConstants.REGIST_USER.
            HttpUtil.post(context, AppInfoUtil.getUrlAccount() + URLConstants.REGIST_USER, AppInfoUtil.getChannelID(), jsonObject, handler);


        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }


    /**
     * Signs in with a third-party identity taken from the bundle keys loginname, type and openid;
     * on success the returned ids become the current account and are persisted. There is no
     * connectivity check before sending.
     */
    public void login(final Context context, final Bundle bundle, final RequestListener<String> listener){
        try {
            Map<String, String> params = new HashMap<String, String>();

            // Bundle.getString returns null for an absent key, so a missing entry puts a null
            // value into the form map instead of failing here.
            params.put("nick", bundle.getString("loginname"));
            params.put("type", bundle.getString("type"));
            params.put("openid", bundle.getString("openid"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));
            // version is sent by this login and by the email flows only when their isLogin flag is
            // true.
            params.put("version","v3");

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper loginWidthFacebook post:onStart");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper loginWidthFacebook post:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            // Android's JSONObject.getString turns a numeric code into text, so
                            // code 0 and code "0" both match here; a reply without code throws and
                            // ends as 99999.
                            if(contentObj.getString("code").equals("0")){

                                // info is read as text and parsed again, so it is accepted either
                                // as a nested object or as a string holding JSON; a missing cyid
                                // or cysid throws before any state changes.
                                JSONObject infoObj = new JSONObject(contentObj.getString("info"));

                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                                accountInfo.setCyId(infoObj.getString("cyid"));
                                accountInfo.setCySid(infoObj.getString("cysid"));

                                // The current account is replaced by a fresh object holding only
                                // cyid and cysid, so email details held by the previous object are
                                // not carried over.
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                                // resultObject sets oid to the same value as cyid and name to the
                                // bundle's loginname.
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("cyid", accountInfo.getCyId());
                                resultObject.put("cysid", accountInfo.getCySid());
                                resultObject.put("oid", accountInfo.getCyId());
                                resultObject.put("name", bundle.getString("loginname"));

                                // Saving both ids through SPUtils lets later calls, such as bind,
                                // rebuild the account from storage.
                                SPUtils.setCYIDSP(context, accountInfo.getCyId());

                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + resultObject.toString());

                                // The listener receives the server's info object serialised again,
                                // including any fields beyond cyid and cysid.
                                listener.onSuccess(0, infoObj.toString());
                            } else {
                                // The server code becomes the listener's code and selects the
                                // message resource by name, e.g. code 1003 looks up
                                // isdk_errormessage_1003; a non-numeric code makes parseInt throw
                                // and the catch reports 99999.
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")),context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getDeviceID post:onFailure");
                    // Same failure mapping as in regist: 90003 with the body through onFailed, or
                    // 99999 when no body arrived.
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    }else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // Posted as a form map to the user server's /V3/login/openid path; the reply is
            // handled later by the handler above.
            HttpUtil.postNewAccount(context,AppInfoUtil.getUrlUser() + "/V3/login/openid", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Links a third-party identity, given by the bundle keys openid, loginname and type, to the
     * account named by the bundle's cyid. Afterwards the current account is rebuilt from the ids
     * stored in SPUtils, not from the reply.
     */
    public void bind(final Context context, final Bundle bundle, final RequestListener<String> listener){
        try {
            Map<String, String> params = new HashMap<String, String>();
            // cyid comes from the caller rather than from AccountManager, so the request names
            // whichever account id the bundle holds.
            params.put("cyid", bundle.getString("cyid"));
            params.put("nick", bundle.getString("loginname"));
            params.put("type", bundle.getString("type"));
            params.put("openid", bundle.getString("openid"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));


            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper bindWidthFacebook post:onStart");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper bindWidthFacebook post:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            if(contentObj.getString("code").equals("0")){

                                // parsed only to validate the "info" field
                                JSONObject infoObj = new JSONObject(contentObj.getString("info"));

                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                                // The ids come from SPUtils, so they reflect the last login or
                                // switch that stored them; writing them back below leaves storage
                                // unchanged.
                                accountInfo.setCyId(SPUtils.getCYIDSP(context));
                                accountInfo.setCySid(SPUtils.getCYSIDSP(context));

                                // Replacing the shared object drops any email details the previous
                                // current account held, as in login.
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                                JSONObject resultObject = new JSONObject();
                                // The listener gets the bundle's openid as oid and loginname as
                                // name, e.g. {"oid":"fb123","name":"player1"}.
                                resultObject.put("oid", bundle.getString("openid"));
                                resultObject.put("name", bundle.getString("loginname"));

                                SPUtils.setCYIDSP(context, accountInfo.getCyId());

                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + resultObject.toString());

                                listener.onSuccess(0, resultObject.toString());
                            } else {
                                // Non-zero codes map to the named message resource as in login.
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")),context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getDeviceID post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    }else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // Same endpoint as emailBind, which sends the email as openid with its own fixed type.
            HttpUtil.postNewAccount(context,AppInfoUtil.getUrlUser() + "/V3/bind/openid", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Removes a third-party link on the account server; the bundle supplies platform, open_oid and
     * user_id, and no local account state is changed on success.
     */
    public void unbind(final Context context, final Bundle bundle, final RequestListener<String> listener){
        try {
            JSONObject jsonObject = new JSONObject();

            // Sent as a JSON body like regist rather than as a form map; with Android's
            // JSONObject, putting a null value removes the key instead of storing null.
            jsonObject.put("device_id", SystemUtils.getDeviceId(context));
            jsonObject.put("platform",bundle.getString("platform"));
            jsonObject.put("open_oid",bundle.getString("open_oid"));
            jsonObject.put("user_id",bundle.getString("user_id"));

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper unbindWidthFacebook post:onStart");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper bindWidthFacebook post:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            // parsed only to validate the response as JSON
                            JSONObject contentObj = new JSONObject(content);

                            // Status 0 passes the entity's message text to the listener as the
                            // success payload; any other status becomes 99999 with the generic
                            // message.
                            ISDKAccountEntity entity = new Gson().fromJson(content, new TypeToken<ISDKAccountEntity>(){}.getType());

                            if(entity.getStatus() == 0){

                                listener.onSuccess(0,entity.getMessage());
                            } else {
                                listener.onFailed(99999,context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getDeviceID post:onFailure");
                    // As elsewhere, a failure body is forwarded as 90003 and a missing body
                    // becomes 99999.
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    }else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // The path comes from URLConstants.UNBIND_USER on the account server, with the channel
            // id as in regist.
            HttpUtil.post(context,AppInfoUtil.getUrlAccount() + URLConstants.UNBIND_USER,AppInfoUtil.getChannelID(),jsonObject, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Switches to the account that owns the given third-party identity; on success the reply's ids
     * become the current account and are persisted, after the outgoing account has been kept
     * locally if it had an email bound.
     */
    public void change(final Context context, final Bundle bundle, final RequestListener<String> listener){
        try {
            Map<String, String> params = new HashMap<String, String>();
            // No cyid is sent; the target is described only by openid, type, nick, device and ip.
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("openid", bundle.getString("openid"));
            params.put("nick", bundle.getString("loginname"));
            params.put("type", bundle.getString("type"));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper bindWidthFacebook post:onStart");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper bindWidthFacebook post:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            if(contentObj.getString("code").equals("0")){

                                // The outgoing account must be saved before the assignment below replaces
                                // AccountManager.isdk_accountInfo. Only an account with an email
                                // bound is kept locally. If isdk_accountInfo is null, this call
                                // throws and the listener gets 99999 without any switch.
                                if(AccountManager.isdk_accountInfo.isBindEmail()){
                                    CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
                                }

                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();

                                // If info is missing this throws after the outgoing account may
                                // already have been saved, while isdk_accountInfo still points at
                                // it; the listener then gets 99999.
                                JSONObject infoObj = new JSONObject(contentObj.getString("info"));

                                accountInfo.setCyId(infoObj.getString("cyid"));
                                accountInfo.setCySid(infoObj.getString("cysid"));

                                // The new current account holds only the two ids, so email details
                                // of the target account are not restored here.
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                                JSONObject resultObject = new JSONObject();
                                resultObject.put("cyid", accountInfo.getCyId());
                                resultObject.put("cysid",accountInfo.getCySid());

                                // Persisting right after the in-memory swap keeps SPUtils and
                                // AccountManager on the same ids by the time the listener is
                                // called.
                                SPUtils.setCYIDSP(context, accountInfo.getCyId());

                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + resultObject.toString());

                                // Result example: {"cyid":"100","cysid":"s1"} for an info object
                                // holding those values.
                                listener.onSuccess(0, resultObject.toString());
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")),context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getDeviceID post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    }else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // The form map goes to /V3/switch/openid on the user server.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/switch/openid",params ,handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Every HTTP failure that has a body is reported as 90003, with the raw body as the message.
     * The status in statusCode is not passed on. If the listener itself throws, it is called a second
     * time with 99999 and the exception message.
     */
    @Override
    public void onFailed(Context context, int statusCode, String content, RequestListener<?> listener) {
        // The body is logged before the listener call, so it appears in the log even if that call
        // throws.
        LogUtil.d("onFailure:content:" + content);
        try {
            listener.onFailed(90003, content);
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Looks up the third-party id bound to an account through the account server, reporting to
     * callback with a value or an ISDKException instead of a RequestListener. userName is not
     * sent; it is only compared with the oid in the reply, and bindType picks which platform's id
     * is returned.
     */
    public void getOpenId(final Context context, final String userName, final String token, String bindType, final ISDKCallback<String> callback){
        String url = AppInfoUtil.getUrlAccount() + URLConstants.GET_OPENID;
        JSONObject jsonObj = new JSONObject();
        try {
            // The token is the only field in the body.
            jsonObj.put("token", token);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String content = new String(responseBody);
                    LogUtil.d("onSuccess:content:" + content);
                    try {
                        JSONObject contentObj = new JSONObject(content);
                        // Success here is status 0 read with getInt, unlike the code text checked
                        // in the user-server replies.
                        if (contentObj.getInt("status") == 0) {
                            JSONObject data = contentObj.getJSONObject("data");
                            // An oid that differs from userName ends in 90000 with the mismatch
                            // message, without looking at bind_info.
                            if (userName.equals(data.getString("oid"))){
                                JSONArray jsonArray = data.getJSONArray("bind_info");
                                String facebookID = null;
                                String googleID = null;
                                // Only entries whose platform equals bindType are recorded, and a
                                // later match overwrites an earlier one. Example: bind_info
                                // [{platform:facebook,open_oid:A},{platform:googleplus,open_oid:B}]
                                // with bindType facebook leaves facebookID A and googleID null.
                                for (int i = 0; i < jsonArray.length(); i ++){
                                    if ("facebook".equals(((JSONObject)jsonArray.get(i)).getString("platform")) && ("facebook".equals(bindType))){
                                        facebookID = ((JSONObject)jsonArray.get(i)).getString("open_oid");
                                    }else if("googleplus".equals(((JSONObject)jsonArray.get(i)).getString("platform")) && ("googleplus".equals(bindType))){
                                        googleID = ((JSONObject)jsonArray.get(i)).getString("open_oid");
                                    }
                                }
                                // A bindType other than facebook or googleplus, or one with no
                                // matching entry, ends in -1010.
                                if ("facebook".equals(bindType) && (facebookID != null)){
                                    callback.onSuccess(facebookID);
                                }else if ("googleplus".equals(bindType) && (googleID != null)){
                                    callback.onSuccess(googleID);
                                }else {
                                    callback.onError(new ISDKException(-1010," bindinfo is null"));
                                }
                            }else {
                                callback.onError(new ISDKException(90000,"The token and uid is not match"));
                            }
                        }else {
                            callback.onError(new ISDKException(90000,"get OpenId error"));
                        }
                    } catch (JSONException e) {
                        LogUtil.d("getOpenID : get bindinfo exception: " + e.toString());
                        callback.onError(new ISDKException(90000,"get bindinfo exception"));
                    }

                } else {
                    callback.onError(new ISDKException(90000, "get AccountInfo error"));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The body or the error is only logged; the callback gets the same 90000 error
                // whatever the HTTP status.
                if (responseBody != null) {
                    String content = new String(responseBody);
                    LogUtil.e(content);
                }else {
                    LogUtil.e(error);
                }
                callback.onError(new ISDKException(90000, "get OpenId error"));
            }
        };
        // The request goes to URLConstants.GET_OPENID with the channel id, as the other
        // account-server calls do.
        HttpUtil.post(context, url, AppInfoUtil.getChannelID(), jsonObj, handler);
        } catch (JSONException e) {
        LogUtil.d("get AccountInfo exception:" + e.toString());
        callback.onError(new ISDKException(90000, "get AccountInfo error"));
        }
    }


    /**
     * Fetches the bind information of the current account and hands the raw reply body to the
     * listener without checking its code, so the caller must read the code in the body itself.
     */
    public void getBindInfo(final Context context, final RequestListener listener){
        LogUtil.d("BaseHelper getBindInfo:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001,context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // isdk_accountInfo must be set; if it is null the NullPointerException is caught
            // below, the listener gets 99999 and no request is sent.
            params.put("cyid", AccountManager.isdk_accountInfo.getCyId());

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper getDeviceID get:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper getBindInfo get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            // Code 0 here only means a body arrived; the JSON text is passed on
                            // unchanged.
                            listener.onSuccess(0, content);
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getBindInfo post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // Posted to /V3/get/bindInfo on the user server, with cyid as the only form field.
            HttpUtil.postNewAccount(context,AppInfoUtil.getUrlUser() + "/V3/get/bindInfo", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * email绑定
     */
    public void emailBind(final Context context, final JSONObject jsonObject, final RequestListener listener) {
        // Binds the email in jsonObject to the current account on the server and, on success,
        // records it in the in-memory account only; nothing is written to SPUtils or the database
        // here.
        LogUtil.d("AccountHelper emailBind:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Needs a current account; a null isdk_accountInfo or a jsonObject without email
            // throws, and the catch reports 99999 before any request is sent.
            params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
            // The email serves as both nick and openid, and type is the fixed value 9, so this
            // call uses the third-party bind endpoint.
            params.put("nick", jsonObject.getString("email"));
            params.put("type", "9");
            params.put("openid", jsonObject.getString("email"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            if (contentObj.getString("code").equals("0")) {

                                // Reading email already succeeded when the params were built, so
                                // it normally succeeds again here; the bind flag then follows
                                // whether an email name is now stored.
                                AccountManager.isdk_accountInfo.setEmailName(jsonObject.getString("email"));

                                if (AccountManager.isdk_accountInfo.getEmailName() != null) {
                                    AccountManager.isdk_accountInfo.setBindEmail(true);
                                } else {
                                    AccountManager.isdk_accountInfo.setBindEmail(false);
                                }
                                LogUtil.d("onSuccess:accountInfo:" + AccountManager.isdk_accountInfo.toString());

                                // The result pairs the bound email with the current cyid; cysid is
                                // not included.
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("email", jsonObject.getString("email"));
                                resultObject.put("cyid", AccountManager.isdk_accountInfo.getCyId());

                                listener.onSuccess(0, resultObject.toString());
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")),context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }

                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getBindInfo post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        // A failure body becomes 90003 through onFailed, and the in-memory account
                        // is left untouched.
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // Same endpoint as bind, with the email in place of a third-party openid.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/bind/openid", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }

    /**
     * email注册绑定或者登陆
     */
    public void emailRegAndBind(final Context context, final boolean isLogin, final JSONObject jsonObject, final RequestListener listener) {
        // Registers an email with a verification code and password. With isLogin false the email
        // is attached to the current account by sending its cyid; with isLogin true no cyid is
        // sent, version v3 is added, and the reply's ids replace those of the current account.
        LogUtil.d("AccountHelper emailBind:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // email, verifycode and password must all be present in jsonObject; a missing one
            // throws and ends as 99999 before sending.
            params.put("email", jsonObject.getString("email"));
            params.put("verifycode", jsonObject.getString("verifycode"));
            params.put("password", jsonObject.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));
            if (!isLogin) {
                // isdk_accountInfo is read here only when isLogin is false, but the success
                // handler uses it in both modes, so a current account must exist either way.
                params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
            } else {
                params.put("version","v3");
            }
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            if (contentObj.getString("code").equals("0")) {

                                // The email is written onto the existing current account object
                                // rather than a new one, so everything else it held stays
                                // alongside the email.
                                AccountManager.isdk_accountInfo.setEmailName(jsonObject.getString("email"));

                                if (AccountManager.isdk_accountInfo.getEmailName() != null) {
                                    AccountManager.isdk_accountInfo.setBindEmail(true);
                                } else {
                                    AccountManager.isdk_accountInfo.setBindEmail(false);
                                }

                                // In bind mode the reply's info is ignored and the account keeps
                                // its ids.
                                if (isLogin) {
                                    // Without info in a login reply, the email is set but the ids
                                    // stay those of the previous account.
                                    if (contentObj.has("info")) {
                                        LogUtil.d("exception" + contentObj.getString("info"));
                                        JSONObject infoObj = new JSONObject(contentObj.getString("info"));

                                        // The ids replace those of the current account object in
                                        // place and are kept in SPUtils, as the email login does.
                                        AccountManager.isdk_accountInfo.setCyId(infoObj.getString("cyid"));
                                        AccountManager.isdk_accountInfo.setCySid(infoObj.getString("cysid"));
                                        SPUtils.setCYIDSP(context, AccountManager.isdk_accountInfo.getCyId());
                                        SPUtils.setCYSIDSP(context, AccountManager.isdk_accountInfo.getCySid());
                                    }
                                }

                                // Stored locally only while the bind flag is set, which holds once
                                // an email name is present.
                                if(AccountManager.isdk_accountInfo.isBindEmail()){
                                    CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
                                }

                                LogUtil.d("onSuccess:accountInfo:" + AccountManager.isdk_accountInfo.toString());

                                // The result carries email, cyid and cysid as they stand after the
                                // updates above.
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("email", jsonObject.getString("email"));
                                resultObject.put("cyid", AccountManager.isdk_accountInfo.getCyId());
                                resultObject.put("cysid", AccountManager.isdk_accountInfo.getCySid());

                                listener.onSuccess(0, resultObject.toString());
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getBindInfo post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // Both modes post to /V3/register/email; only the cyid or version field tells them
            // apart.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/register/email", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }

    /**
     * email登录
     */
    public void emailLogin(final Context context, final boolean isLogin, final JSONObject jsonObject, final RequestListener listener) {
        // Signs in with email and password. The reply's ids, when present, are copied onto the
        // current account object, which is then added to the local database and persisted through
        // SPUtils.
        LogUtil.d("AccountHelper emailBind:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", jsonObject.getString("email"));
            params.put("password", jsonObject.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));
            // As in emailRegAndBind, isLogin false sends the current cyid and true sends version
            // v3 instead.
            if (!isLogin) {
                params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
            } else {
                params.put("version","v3");
            }

            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            if (contentObj.getString("code").equals("0")) {

                                // Needs a non-null current account even in login mode, since the
                                // email is set on it; otherwise the exception is caught and 99999
                                // is reported after the server has already accepted the login.
                                AccountManager.isdk_accountInfo.setEmailName(jsonObject.getString("email"));

                                if (AccountManager.isdk_accountInfo.getEmailName() != null) {
                                    AccountManager.isdk_accountInfo.setBindEmail(true);
                                } else {
                                    AccountManager.isdk_accountInfo.setBindEmail(false);
                                }

                                // Without info the previous ids are kept, and they are what gets
                                // stored and returned.
                                if (contentObj.has("info")) {
                                    LogUtil.d("exception" + contentObj.getString("info"));
                                    JSONObject infoObj = new JSONObject(contentObj.getString("info"));

                                    AccountManager.isdk_accountInfo.setCyId(infoObj.getString("cyid"));
                                    AccountManager.isdk_accountInfo.setCySid(infoObj.getString("cysid"));
                                }
                                // Unlike the other email flows there is no bind-flag check before
                                // this save.
                                CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);

                                LogUtil.d("onSuccess:accountInfo:" + AccountManager.isdk_accountInfo.toString());

                                JSONObject resultObject = new JSONObject();
                                resultObject.put("email", jsonObject.getString("email"));
                                resultObject.put("cyid", AccountManager.isdk_accountInfo.getCyId());
                                resultObject.put("cysid", AccountManager.isdk_accountInfo.getCySid());

                                // SPUtils is written after the database save, so if that save
                                // throws, the stored ids stay unchanged and the listener gets
                                // 99999.
                                SPUtils.setCYIDSP(context, AccountManager.isdk_accountInfo.getCyId());

                                SPUtils.setCYSIDSP(context, AccountManager.isdk_accountInfo.getCySid());

                                listener.onSuccess(0, resultObject.toString());
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")),context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getBindInfo post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // The form map goes to /V3/login/email on the user server.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/login/email", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }

    /**
     * email验证码发送
     */
    public void emailCodeSend(final Context context, final JSONObject jsonObject, final RequestListener listener) {
        // Asks the server to send a verification code to an email; no account state is read or
        // changed, so it works without a current account.
        LogUtil.d("AccountHelper emailCodeSend:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", jsonObject.getString("email"));
            // sendtype is passed through from jsonObject unchanged; a missing key throws and ends
            // as 99999 before sending.
            params.put("sendtype", jsonObject.getString("sendtype"));
            // The device language is sent as lag, with en when none is found.
            String language = SystemUtils.getDeviceLanguage();
            if (language != null) {

                params.put("lag", language);
            } else {
                params.put("lag", "en");
            }
            LogUtil.d("AccountHelper emailCodeSend:onStart" + ", email:" + params.get("email") +
                    ", sendtype:" + params.get("sendtype") + ", language:" + params.get("lag"));

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            if (contentObj.getString("code").equals("0")) {
                                // Success also returns a message: the localized resource
                                // isdk_errormessage_0, found by the same naming rule as failures.
                                listener.onSuccess(0, context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper emailBind post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // This path has no /V3 prefix, unlike the other user-server calls here.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/email/send", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }
    /**
     * email切换
     */
    public void emailSwitch(final Context context, final JSONObject jsonObject, final RequestListener listener) {
        // Switches to another account by email and password. On success the current account is
        // replaced by a new object marked as email-bound with the given email and the reply's ids,
        // which are also persisted.
        LogUtil.d("AccountHelper emailSwitch:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {

            Map<String, String> params = new HashMap<String, String>();
            params.put("email", jsonObject.getString("email"));
            params.put("password", jsonObject.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));
            // No cyid is sent; the target is identified by email and password.
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));


            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailSwitch get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);

                            if (contentObj.getString("code").equals("0")) {
                                LogUtil.d("切换成功-原来账号:" + AccountManager.isdk_accountInfo.toString());
                                // The same order as in change: the old account is stored locally,
                                // if email-bound, before being replaced. A reply without "info"
                                // throws when "info" is read below, after this save, so the old account is saved
                                // but stays current and the listener gets 99999.
                                if(AccountManager.isdk_accountInfo.isBindEmail()){
                                    CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
                                }
                                // The new object is built before info is read, but it only becomes
                                // current once cyid and cysid have both been parsed.
                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                                accountInfo.setEmailName(jsonObject.getString("email"));
                                accountInfo.setBindEmail(true);

                                JSONObject infoObj = new JSONObject(contentObj.getString("info"));

                                accountInfo.setCyId(infoObj.getString("cyid"));
                                accountInfo.setCySid(infoObj.getString("cysid"));

                                // From here AccountManager points at the new account, and after
                                // the two writes below SPUtils does too.
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                                JSONObject resultObject = new JSONObject();
                                resultObject.put("cyid", accountInfo.getCyId());
                                resultObject.put("cysid", accountInfo.getCySid());

                                SPUtils.setCYIDSP(context, accountInfo.getCyId());

                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + resultObject.toString());

                                listener.onSuccess(0, resultObject.toString());
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper emailSwitch post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // The form map goes to /V3/switch/email on the user server.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/switch/email", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }

    /**
     * 利用验证码修改密码(未绑定)
     */
    public void setPassWordEmail(final Context context, final JSONObject jsonObject, final RequestListener listener) {
        // Sets a new password for an email by verification code; no account state is read or
        // changed.
        LogUtil.d("AccountHelper emailSwitch:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {

            Map<String, String> params = new HashMap<String, String>();
            params.put("email", jsonObject.getString("email"));
            params.put("verifycode", jsonObject.getString("verifycode"));
            // The password key from jsonObject is sent under the name newPassword.
            params.put("newPassword", jsonObject.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));


            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper setPassword post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper setPassword get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);
                            if (contentObj.getString("code").equals("0")) {
                                // Success returns the text from ResourcesUtil.getMessage for
                                // isdk_setPassword_success, not a Context string lookup as in the
                                // other methods.
                                listener.onSuccess(0, ResourcesUtil.getMessage("isdk_setPassword_success"));
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper setPassword post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // The form map goes to /V3/update/emailpwdNobinding on the user server.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/update/emailpwdNobinding", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }

    /**
     * 切换到本地数据库中保存的email账号
     */
    public void emailSwitchWithOutLogin(final Context context, final String oid, final RequestListener listener) {
        // Switches to an email account saved in the local database, looked up by oid, without
        // contacting the server. The network check still applies, so offline it fails with 90001
        // even though no request would be sent.
        LogUtil.d("AccountHelper emailSwitch:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            // If queryData finds nothing and returns null, the next line throws and the listener
            // gets 99999 with nothing changed.
            ISDK_AccountInfo accountInfo = CYISDKDBHelper.getInstance(context).queryData(oid);

            JSONObject resultObject = new JSONObject();
            resultObject.put("cyid", accountInfo.getCyId());
            resultObject.put("cysid", accountInfo.getCySid());

            // SPUtils is updated before the current account is checked below, so if
            // isdk_accountInfo is null the stored ids already point at the target while the
            // in-memory account stays unchanged, and the listener gets 99999.
            SPUtils.setCYIDSP(context, accountInfo.getCyId());

            SPUtils.setCYSIDSP(context, accountInfo.getCySid());

            LogUtil.d("onSuccess:result:" + resultObject.toString());

            LogUtil.d("AccountManager.isdk_accountInfo:" + AccountManager.isdk_accountInfo);

            // The outgoing account is saved only when email-bound, as in change and emailSwitch,
            // before it is replaced.
            if (AccountManager.isdk_accountInfo.isBindEmail()){
                CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
            }

            // The object from the database becomes the current account as queryData returned it.
            AccountManager.isdk_accountInfo = accountInfo;

            // The listener is called synchronously on the caller's thread, unlike in the
            // HTTP-based methods.
            listener.onSuccess(0, resultObject.toString());
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }

    /**
     * Fetches which login types are enabled and folds them into AccountManager.loginType as bit
     * flags, saving the value through SPUtils. On success the listener is not called; it only
     * hears about failures.
     */
    public void getLoginType(final Context context, final RequestListener<String> listener){
        LogUtil.d("AccountHelper getLoginType ");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001,context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // The two form fields are constants: system is android and expand is test.
            params.put("system", "android");
            params.put("expand","test");

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper getLoginType post:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper getLoginType post:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject contentObj = new JSONObject(content);
                            // Android's getJSONArray throws when info is missing or is not an
                            // array, so that case is reported as 99999 through the catch.
                            if (contentObj.getJSONArray("info") != null){
                                JSONArray typeArray = contentObj.getJSONArray("info");
                                // loginType bits: 1 facebook, 2 google, 4 guest, 8 jianguo
                                for (int i = 0; i < typeArray.length(); i++) {
                                    if ("guest".equals(typeArray.getString(i))){
                                        // Bits are ORed into the existing value and never cleared
                                        // here, so results accumulate. Example: starting from 1, a
                                        // reply of [guest, google] gives 1|4 = 5 and then 5|2 = 7.
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 4;
                                    } else if ("facebook".equals(typeArray.getString(i))){
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 1;
                                    } else if ("google".equals(typeArray.getString(i))){
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 2;
                                    } else if ("jianguo".equals(typeArray.getString(i))){
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 8;
                                    }
                                    // Saved after every entry, including names that set no bit; an
                                    // empty array saves nothing.
                                    SPUtils.setLoginType(context, AccountManager.getInstance().loginType);
                                }

                                LogUtil.d("AccountHelper getLoginType post:onSuccess: " + contentObj.getJSONArray("info"));

                            } else {
                                LogUtil.d("AccountHelper getLoginType error:" + contentObj.getString("code"));
                            }
                        } else {
                            // A successful status with no body is still reported to the listener
                            // as a failure.
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999,context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999,e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getLoginType post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    }else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999,context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // The form map goes to /V3/get/loginType on the user server.
            HttpUtil.postNewAccount(context,AppInfoUtil.getUrlUser() + "/V3/get/loginType", params, handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Fetches a text from the server, chosen by type, language and platform, and passes the
     * reply's msg to the listener on success.
     */
    public void getXieyi(final Context context, final String type, String lang, final RequestListener listener){
        LogUtil.d("AccountHelper getXieyi:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001,context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        try {

            Map<String, String> params = new HashMap<String, String>();
            String language = SystemUtils.getDeviceLanguage();
            // A non-empty lang argument wins; otherwise the device language is used, with en as
            // the fallback.
            if(StringUtils.isEmpty(lang)){
                if (language != null) {

                    params.put("lag", language);
                } else {
                    params.put("lag", "en");
                }
            }else {
                params.put("lag", lang);
            }


            // logoType selects the platform value; Cyou and any unlisted value send cyou. A null
            // logoType throws here and ends as 99999.
            if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)){
                params.put("platform", "cyou");
            } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)){
                params.put("platform", "gamebox");
            } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)){
                params.put("platform", "gamenuts");
            } else {
                params.put("platform", "cyou");
            }
            params.put("type",type);



            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                        LogUtil.d("AccountHelper getXieyi get:onStart");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper getXieyi get:onSuccess");
                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject contentObj = new JSONObject(content);

                            // code is read with getInt for the success test and as text for the
                            // error path; a non-numeric code throws in getInt and ends as 99999.
                            if (contentObj.getInt("code")== 0) {
                                // msg is handed over as it arrives, with no further parsing.
                                listener.onSuccess(0, contentObj.getString("msg"));
                            } else {
                                listener.onFailed(Integer.parseInt(contentObj.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + contentObj.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getXieyi post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    }else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            };
            // The form map goes to /V3/get/ppmsg on the user server.
            HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() + "/V3/get/ppmsg",params ,handler);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }
}
