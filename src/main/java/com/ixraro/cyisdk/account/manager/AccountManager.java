/*
 * Exposes one shared facade for account work: device and guest identity, Facebook, Google Plus and
 * Twitter login and sharing, binding and switching accounts, email flows, take-over codes and
 * game-service calls. Most asynchronous methods start a new thread and call a helper singleton
 * with a RequestListener. That listener passes success data to the caller's ISDKCallback and wraps
 * onFailed(code, msg) in an ISDKException. Bind, switch and third-party login methods chain a
 * platform login to an AccountHelper request, parsing the platform's JSON with Gson. The
 * cyid/cysid pair stored through SPUtils and the static isdk_accountInfo are shared state:
 * cached-login paths copy the pair into that field, bind requests read its cyid, and cleanToken
 * empties both. Dialog flows are posted to the main Looper.
 */
package com.ixraro.cyisdk.account.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixraro.cyisdk.account.constant.AccountConstants;
import com.ixraro.cyisdk.account.constant.PlatformConstants;
import com.ixraro.cyisdk.account.entity.FacebookAccountEntity;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.account.entity.GooglePlusAccountEntity;
import com.ixraro.cyisdk.account.helper.AccountHelper;
import com.ixraro.cyisdk.account.helper.FacebookHelper;
import com.ixraro.cyisdk.account.helper.GooglePlusHelper;
import com.ixraro.cyisdk.account.helper.GuestHelper;
import com.ixraro.cyisdk.account.helper.TakeOverCodeHelper;
import com.ixraro.cyisdk.account.helper.TwitterHelper;
import com.ixraro.cyisdk.account.ui_manager.model.ISDKThird;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailLoginDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailSwitchHistoryDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.LoginDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.XieyiDialog;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.CheckUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All platform work goes through other singletons reached by getInstance. Two calls on this object
 * therefore share the same Facebook, Google Plus, Twitter, account and take-over-code helpers, and
 * any state those helpers keep. The only state held here is the two public flags, logoType and the
 * static isdk_accountInfo.
 */
public class AccountManager {
    /**
     * Created when the class loads, so an instance exists before the first getInstance call. The
     * private constructor stops any other code from making a second AccountManager.
     */
    private static AccountManager instance = new AccountManager();
    private AccountManager(){}

    public int loginType = 0;
    public boolean userAgreementTipHidden = false;

    /**
     * The field is set at class load and is only reassigned inside the null branch, so the locked
     * branch does not run and each call returns the eagerly created object.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备ID, 用于游客登录
     * @param context
     * @param callback
     * 成功: callback.onSuccess(deviceId)   deviceId--String
     * 失败: callback.onError(ISDKException)
     */
    public void getDeviceId(final Context context, final ISDKCallback<String> callback) {

        // The cache check and the guest request run on a fresh thread. Callers must expect
        // onSuccess or onError to arrive off their own thread, and possibly after this method has
        // returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The initialization check comes before the cache lookup, so even a cached answer
                // is only produced after the check has been passed on this worker thread.
                CheckUtil.checkInit(context);

                // 如果有缓存 则直接使用缓存数据     调用onSuccess
                if(!StringUtils.isEmpty(SPUtils.getCYIDSP(context)) && !StringUtils.isEmpty(SPUtils.getCYSIDSP(context))) {
                    // A cache hit needs both stored values to be non-empty. If only one is
                    // present, for example a cyid with an empty cysid, the code falls through to
                    // the guest request. Each value is read again from SPUtils for every use
                    // rather than held in a local.
                    ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                    accountInfo.setCyId(SPUtils.getCYIDSP(context));
                    accountInfo.setCySid(SPUtils.getCYSIDSP(context));
                    // Replacing the static account info here is what lets bindWithFacebook and
                    // bindWithGooglePlus later send the cached cyid. On the cache-miss path below,
                    // this field is not updated.
                    isdk_accountInfo = accountInfo;

                    // The caller gets a small JSON object built from the stored pair. With a
                    // stored cyid of 100 and cysid of abc, the string holds the keys cyid and
                    // cysid with those two values.
                    JSONObject result = new JSONObject();
                    try {
                        result.put("cyid", SPUtils.getCYIDSP(context));
                        result.put("cysid", SPUtils.getCYSIDSP(context));
                    } catch (JSONException e) {
                        // A JSONException is only printed. Success is still reported with whatever
                        // the object holds at that point.
                        e.printStackTrace();
                    }

                    callback.onSuccess(result.toString());
                    // Returning here keeps GuestHelper from being called when the cache already
                    // answers the request.
                    return;
                }


                LogUtil.d("AccountManager getDeviceId:Start");
                // On a cache miss the channel ID from AppInfoUtil goes with the request. The
                // helper's string is forwarded unchanged, so its format is whatever GuestHelper
                // delivers, not the cyid/cysid object built above.
                GuestHelper.getInstance().getDeviceID(context, AppInfoUtil.getChannelID(), new RequestListener<String>() {

                    @Override
                    public void onSuccess(int code, String data) {
                        LogUtil.d("DeviceID:"+data);
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                // Logged when the helper call returns, which need not be when its listener has
                // fired.
                LogUtil.d("AccountManager getDeviceId:End");
            }
        }).start();

    }

    /**
     * 初始化 Facebook登录SDK
     * 请在使用FacebookLogin功能时调用此方法
     * @param context
     */
    public void initFacebook(final Context context) {
        // Runs on the caller's thread with no callback. It must come before loginWithFacebook or
        // the other Facebook calls, as the method's own comment asks.
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager initFacebookLogin:Start");
        FacebookHelper.getInstance().init(context);
        LogUtil.d("AccountManager initFacebookLogin:End");
    }

    /**
     * 初始化 GooglePlus登录SDK
     * 请在使用GooglePlusLogin功能时调用此方法
     * @param context
     */
    public void initGooglePlus(final Context context) {
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager initGooglePlusLogin:Start");
        GooglePlusHelper.getInstance().init(context);
        LogUtil.d("AccountManager initGooglePlusLogin:End");
    }

    /**
     *  登录Facebook账号
     * @param context
     * @param chooseAccount true:  选择账号     false: 取消选择
     * @param callback
     * 成功: callback.onSuccess(accountInfo)  accountInfo---String （FacebookAccountObject)
     * 失败: callback.onError(ISDKException)
     */
    public void loginWithFacebook(final Context context, final boolean chooseAccount, final ISDKCallback<String> callback) {

        // Login runs on its own thread. Bind, switch and third-party methods call this from their
        // worker threads, so one user action can create two nested threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager loginWithFacebook:Start");
                // chooseAccount is passed through unchanged. Every internal caller in this class
                // passes true.
                FacebookHelper.getInstance().login(context, chooseAccount, new RequestListener<String>() {

                    @Override
                    public void onSuccess(int code, String data) {
                        // The raw string is what bindWithFacebook, loginWithFacebookThird and
                        // switchAccountWithFacebook parse into FacebookAccountEntity. The helper
                        // must therefore deliver JSON matching that entity.
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager loginWithFacebook:End");
            }
        }).start();
    }

    /**
     * 获取FacebookToken
     * @param context
     * @param callback
     * 成功: callback.onSuccess(accountInfo)  accessToken---String
     * 失败: callback.onError(ISDKException)
     */
    public void getFacebookToken(final Context context, final ISDKCallback<String> callback) {
        // Same thread-and-listener pattern as login. The token string from the helper reaches the
        // caller unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager getFacebookToken:Start");
                FacebookHelper.getInstance().getFacebookToken(context, new RequestListener<String>() {

                    @Override
                    public void onSuccess(int code, String data) {
                        LogUtil.d("AccountManager getFacebookToken:success");
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtil.d("AccountManager getFacebookToken:failed");
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager getFacebookToken:End");
            }
        }).start();
    }

    /**
     *  登出Facebook账号
     * @param context
     * @param clearSavedInfo  true:  退出账号     false: 取消退出
     */
    public void logoutWithFacebook(final Context context, final boolean clearSavedInfo) {
        // Synchronous, with no callback. loginWithFacebookThird and switchAccountWithFacebook call
        // it with false on their worker thread just before starting a login, so the logout call
        // has returned before the login thread is created.
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager logoutWithFacebook:Start");
        FacebookHelper.getInstance().logout(context, clearSavedInfo);
        LogUtil.d("AccountManager logoutWithFacebook:End");
    }

    /**
     * 在Facebook登录时,通知FacebookSDK进入前台状态
     * function:入口接口于Activity.onResume()
     * @param context
     */
    public void handleFacebookOnResume(final Context context){
        // Forwards the lifecycle event on the caller's thread. It is meant to be called from the
        // host Activity's onResume.
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager handleFacebookOnResume:Start");
        FacebookHelper.getInstance().onResume(context);
        LogUtil.d("AccountManager handleFacebookOnResume:End");
    }

    /**
     * 在Facebook登录时,通知FacebookSDK进入后台状态
     * function:入口接口于Activity.onPause()
     * @param context
     */
    public void handleFacebookOnPause(final Context context){
        // Same forwarding as onResume, for the host Activity's onPause.
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager handleFacebookOnPause:Start");
        FacebookHelper.getInstance().onPause(context);
        LogUtil.d("AccountManager handleFacebookOnPause:End");
    }

    /**
     * 在Facebook登录时,通知FacebookSDK销毁状态
     * function:入口接口于Activity.onDestroy()
     * @param context
     */
    public void handleFacebookOnDestroy(final Context context){
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager handleFacebookOnDestory:Start");
        // The helper's onDestroy takes no context. The context passed in is used only for the
        // initialization check.
        FacebookHelper.getInstance().onDestroy();
        LogUtil.d("AccountManager handleFacebookOnDestory:End");
    }

    /**
     * function:入口接口于Activity.onActivityResult()
     * @param context
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param intent 凭据
     */
    public void handleFacebookOnActivityResult(final Context context,
                                               final int requestCode, final int resultCode,final  Intent intent){
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager handleFacebookOnActivityResult:Start");
        // The helper receives the request and result codes untouched. Deciding whether the result
        // belongs to Facebook is left to the helper.
        FacebookHelper.getInstance().handleActivityResult(
                requestCode, resultCode, intent);
        LogUtil.d("AccountManager handleFacebookOnActivityResult:End");
    }

    /**
     * 登录GooglePlus
     * @param context
     * @param chooseAccount true:  选择账号     false: 取消选择
     * @param callback
     * 成功: callback.onSuccess(accountInfo)  accountInfo---String （GooglePlusAccountObject)
     * 失败: callback.onError(ISDKException)
     */
    public void loginWithGooglePlus(final Context context, final boolean chooseAccount, final ISDKCallback<String> callback) {

        // Mirrors loginWithFacebook for Google Plus. Its raw result string is later parsed into
        // GooglePlusAccountEntity by the Google bind, switch and third-party methods.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager loginWithGooglePlus:Start");
                GooglePlusHelper.getInstance().login(context, chooseAccount, new RequestListener<String>() {

                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager loginWithGooglePlus:End");
            }
        }).start();
    }

    /**
     * 邀请好友
     * @param context
     * @param bundle
     * bundle.get(FBConstants.FB_INVITE_APP_TITLE)  游戏标题
     * bundle.get(FBConstants.FB_INVITE_APP_MESSAGE)  游戏信息
     * bundle.get(FBConstants.FB_INVITE_APP_URL)  游戏列表链接
     * bundle.get(FBConstants.FB_INVITE_PHOTO_URL)  游戏邀请图片链接  可选
     * @param callback
     * 成功: callback.onSuccess(data)  data---FacebookInviteEntity
     * 失败: callback.onError(ISDKException)
     */
    public void inviteWithFacebook(final Context context, final Bundle bundle, final ISDKCallback<FacebookInviteEntity> callback) {
        // The bundle is handed to the helper as is. Its keys are not checked here, so missing
        // title, message or URL values are the helper's concern.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager inviteWithFacebook:Start");
                FacebookHelper.getInstance().invite(context, bundle, new RequestListener<FacebookInviteEntity>() {
                    @Override
                    public void onSuccess(int code, FacebookInviteEntity data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager inviteWithFacebook:End");

            }
        }).start();
    }


    /**
     * Same wrapper shape as inviteWithFacebook but calls the helper's inviteGame. The result is
     * delivered as a FacebookInviteEntity rather than a string.
     */
    public void inviteGameWithFacebook(final Context context, final Bundle bundle, final ISDKCallback<FacebookInviteEntity> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager inviteGameWithFacebook:Start");
                FacebookHelper.getInstance().inviteGame(context, bundle, new RequestListener<FacebookInviteEntity>() {

                    @Override
                    public void onSuccess(int code, FacebookInviteEntity data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager inviteGameWithFacebook:End");

            }
        }).start();
    }


    /**
     * 游戏分享
     * @param context
     * @param bundle
     * @param inputStream
     * bundle.get(FBConstants.FB_SHARE_TITLE)  游戏标题
     * bundle.get(FBConstants.FB_SHARE_CONTENT)  游戏信息
     * bundle.get(FBConstants.FB_SHARE_LINK)  游戏列表链接
     * @param callback
     * 成功: callback.onSuccess(data)  data---String
     * 失败: callback.onError(ISDKException)
     */
    public void shareWithFacebook(final Context context, final Bundle bundle, final InputStream inputStream, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager shareWithFacebook:Start");
                // The stream is passed to the helper without being read or closed here, so closing
                // it is left to the helper or the caller.
                FacebookHelper.getInstance().share(context, bundle, inputStream, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager shareWithFacebook:End");
            }
        }).start();
    }


    /**
     * FB原生展示 无回调 不检测结果
     *
     * @param context
     * @param type    1 图片  2视频
     * @param uri     视频或图片网络地址
     */
    public void messageShareWithApp(final Context context, final String type, final Uri uri) {

        // Fire and forget: there is no callback, so neither success nor failure of this share
        // reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager shareWithFacebook:Start");
                FacebookHelper.getInstance().messageShareWithApp(context, type, uri);
                LogUtil.d("AccountManager shareWithFacebook:End");
            }
        }).start();
    }


    /**
     * FBURL分享(Minimessage)
     *
     * @param context
     * @param uri
     * @param callback
     */
    public void messageShareWithUrl(final Context context, final Uri uri, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager messageShareWithUrl:Start");
                // Only the URI is sent. The helper's string result or error code is relayed
                // through the usual wrapping.
                FacebookHelper.getInstance().messageShareUrl(context, uri, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager messageShareWithUrl:End");
            }
        }).start();
    }

    /**
     * Unlike the Facebook share methods, this runs on the caller's thread and skips the
     * initialization check.
     */
    public void twitterShare(final Context context, final String text, final String url, final Uri uri, final ISDKCallback<String> callback) {
        // A null callback is allowed. It is only logged, and both listener branches below check
        // for null before using it.
        if (callback == null) {
            LogUtil.d("TwitterShare callback is null.");
        }
        // The callback is also stored on the helper's public field before the share starts, so the
        // helper can reach it outside this listener.
        TwitterHelper.getInstance().callback = callback;

        TwitterHelper.getInstance().twitterShare(context, text, url, uri, new RequestListener<String>() {
            @Override
            public void onSuccess(int code, String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onError(new ISDKException(code, msg));
                }
            }
        });
    }

    /**
     * GooglePlus—— 执行onStop方法
     * function:入口接口于Activity.onStop()
     * @param context
     */
    public void handleGooglePlusOnStop(final Context context){
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager handleGooglePlusOnStop:Start");
        // Forwards the Activity's onStop to the Google helper on the caller's thread. The context
        // is used only for the initialization check.
        GooglePlusHelper.getInstance().onStop();
        LogUtil.d("AccountManager handleGooglePlusOnStop:End");
    }

    /**
     * GooglePlus—— 执行onActivityResult方法
     * function:入口接口于Activity.onActivityResult()
     * @param context
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param intent 凭据
     */
    public void handleGooglePlusOnActivityResult(final Context context,
                                                 final int requestCode, final int resultCode, final Intent intent){
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager handleGooglePlusOnActivityResult:Start");
        // Passes the activity result codes to the Google helper, which decides whether the result
        // is a Google sign-in result.
        GooglePlusHelper.getInstance().handleActivityResult(requestCode, resultCode, intent);
        LogUtil.d("AccountManager handleGooglePlusOnActivityResult:End");
    }

    /**
     * 注册
     * 成功: callback.onSuccess(data)  data---String
     * 失败: callback.onError(ISDKException)
     */
    public void regist(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager regist:Start");
                // The registration request takes only a context. Whatever account data
                // AccountHelper returns is forwarded as a string.
                AccountHelper.getInstance().regist(context, new RequestListener<String>() {

                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager regist:End");

            }
        }).start();
    }

    /**
     * Facebook绑定
     * 成功: callback.onSuccess(data)  data---String
     * 失败: callback.onError(ISDKException)
     */
    public void bindWithFacebook(final Context context, final ISDKCallback<String> callback) {

        // This outer thread only starts the login. The bind request is issued from inside the
        // login callback, on whatever thread the Facebook helper uses to report success.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager bind:Start");
                // chooseAccount is true, so the account used for binding comes from a fresh
                // Facebook login rather than from an earlier session value.
                loginWithFacebook(context, true, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        Gson gson = new Gson();
                        // Calling toString on data means a null login result throws here before
                        // Gson is reached.
                        LogUtil.d("facebook login result: "+data.toString());
                        // Gson maps the login JSON onto FacebookAccountEntity. Malformed JSON
                        // makes fromJson throw inside this callback, and then callback.onError is
                        // not reached.
                        FacebookAccountEntity facebookObject =
                                gson.fromJson(data, new TypeToken<FacebookAccountEntity>(){}.getType());
                        Bundle bundle = new Bundle();
                        // The current account's cyid comes from the static isdk_accountInfo. It is
                        // filled from the SPUtils cache by getDeviceId, login_Third or autoLogin.
                        // After cleanToken it holds a newly constructed ISDK_AccountInfo instead.
                        bundle.putString("cyid", AccountManager.isdk_accountInfo.getCyId());
                        bundle.putString("openid", facebookObject.getId());
                        // The bind request pairs type 5 with the Facebook openid and name. The
                        // same value is used in every Facebook request built in this file.
                        bundle.putString("type", "5");
                        bundle.putString("loginname", facebookObject.getName());

                        // Bind keys: cyid of the current account, openid and loginname from the
                        // Facebook entity, and type. AccountHelper's result string is passed
                        // straight to the caller.
                        AccountHelper.getInstance().bind(context, bundle, new RequestListener<String>(){

                            @Override
                            public void onSuccess(int code, String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                callback.onError(new ISDKException(code, msg));
                            }
                        });

                    }

                    @Override
                    public void onError(ISDKException e) {
                        // A failed Facebook login is forwarded as the same exception object, so
                        // the caller cannot tell a login failure from a bind failure by type.
                        callback.onError(e);
                    }
                });
                LogUtil.d("AccountManager bind:End");
            }
        }).start();
    }

    /**
     *  Facebook Third Party Login
     * @param context
     * @param callback
     * 成功: callback.onSuccess(accountInfo)  accountInfo---String （ISDK_AccountInfo)
     * 失败:callback.onError(ISDKException)
     */
    public void loginWithFacebookThird(final Context context,final ISDKCallback<String> callback){

        new Thread (new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager bind:Start");

                // Logging out first, on this worker thread, orders the logout before
                // loginWithFacebook starts its own thread.
                logoutWithFacebook(context, false);
                loginWithFacebook(context, true, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        Gson gson = new Gson();
                        LogUtil.d("facebook login result: "+data.toString());
                        FacebookAccountEntity facebookObject =
                                gson.fromJson(data, new TypeToken<FacebookAccountEntity>(){}.getType());
                        // No cyid is added here, unlike bindWithFacebook, because this is a login
                        // rather than attaching to the current account.
                        Bundle bundle = new Bundle();
                        bundle.putString("openid", facebookObject.getId());
                        bundle.putString("type", "5");
                        bundle.putString("loginname", facebookObject.getName());

                        // AccountHelper.login receives the Facebook identity. Its reply, described
                        // in the Javadoc as account info, goes back to the caller unchanged.
                        AccountHelper.getInstance().login(context, bundle, new RequestListener<String>() {
                            @Override
                            public void onSuccess(int code, String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                callback.onError(new ISDKException(code, msg));
                            }
                        });

                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });
                LogUtil.d("AccountManager bind:End");

            }
        }).start();
    }

    /**
     *  GooglePlus Third Party Login
     * @param context
     * @param callback
     * 成功: callback.onSuccess(accountInfo)  accountInfo---String （ISDK_AccountInfo)
     * 失败:callback.onError(ISDKException)
     */
    public void loginWithGooglePlusThird(final Context context,final ISDKCallback<String> callback){

        new Thread (new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager google login:Start");

                // Same logout-then-login order as loginWithFacebookThird, with revokeAccess false for
                // logout and chooseAccount true for login.
                logoutWithGooglePlus(context, false);
                loginWithGooglePlus(context, true, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Logs the raw Google login result before parsing, so it appears even if
                        // Gson later fails.
                        LogUtil.d("AccountManager google login:Start" + data);

                        Gson gson = new Gson();
                        // The Google result must be JSON matching GooglePlusAccountEntity. The id
                        // becomes openid and the name becomes loginname.
                        GooglePlusAccountEntity googlePlusObject =
                                gson.fromJson(data, new TypeToken<GooglePlusAccountEntity>(){}.getType());
                        Bundle bundle = new Bundle();
                        bundle.putString("openid", googlePlusObject.getId());
                        // Google requests carry an extra platform key set to
                        // PlatformConstants.PLATFORM_GOOGLE_PLUS. Facebook requests in this file
                        // do not send it.
                        bundle.putString("platform", PlatformConstants.PLATFORM_GOOGLE_PLUS);
                        // Type 6 is the value this file pairs with Google Plus requests, just as 5
                        // goes with Facebook.
                        bundle.putString("type", "6");
                        bundle.putString("loginname", googlePlusObject.getName());

                        AccountHelper.getInstance().login(context, bundle, new RequestListener<String>() {
                            @Override
                            public void onSuccess(int code, String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                callback.onError(new ISDKException(code, msg));
                            }
                        });

                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });
                LogUtil.d("AccountManager bind:End");

            }
        }).start();
    }


    /**
     * googlePlus绑定
     * 成功: callback.onSuccess(data)  data---String
     * 失败: callback.onError(ISDKException)
     */
    public void bindWithGooglePlus(final Context context, final ISDKCallback<String> callback) {

        // Google counterpart of bindWithFacebook. A new Google login is followed by
        // AccountHelper.bind, made from inside the login's success callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager bind:Start");
                loginWithGooglePlus(context, true, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtil.d("AccountManager bind:Start" + data);

                        Gson gson = new Gson();
                        GooglePlusAccountEntity googlePlusObject =
                                gson.fromJson(data, new TypeToken<GooglePlusAccountEntity>(){}.getType());
                        Bundle bundle = new Bundle();
                        // As in the Facebook bind, the cyid comes from the static account info,
                        // which is only filled by the cached-login paths or replaced by
                        // cleanToken.
                        bundle.putString("cyid", AccountManager.isdk_accountInfo.getCyId());
                        bundle.putString("openid", googlePlusObject.getId());
                        bundle.putString("platform", PlatformConstants.PLATFORM_GOOGLE_PLUS);
                        bundle.putString("type", "6");
                        bundle.putString("loginname", googlePlusObject.getName());

                        // Bind keys here are cyid, openid, platform, type and loginname. The reply
                        // string is relayed without inspection.
                        AccountHelper.getInstance().bind(context, bundle, new RequestListener<String>(){

                            @Override
                            public void onSuccess(int code, String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                callback.onError(new ISDKException(code, msg));
                            }
                        });

                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });
                LogUtil.d("AccountManager bind:End");
            }
        }).start();
    }

    /**
     * 登出GooglePlus账号
     * @param context
     * @param revokeAccess true:  退出账号     false: 取消退出
     */
    public void logoutWithGooglePlus(final Context context, final boolean revokeAccess) {
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager logoutWithGooglePlus:Start");
        // Synchronous. revokeAccess is passed to the helper untouched, and the third-party Google
        // login passes false.
        GooglePlusHelper.getInstance().logout(context, revokeAccess);
        LogUtil.d("AccountManager logoutWithGooglePlus:End");
    }

    /**
     * GooglePlus账号切换
     * @param context
     * @param callback
     */
    public void switchAccountWithGooglePlus(final Context context, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager switchAccount:Start");
                // Unlike switchAccountWithFacebook, there is no logout first, and chooseAccount is false.
                loginWithGooglePlus(context, false, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        Gson gson = new Gson();
                        // Parsed the same way as in the Google bind, but only type, loginname and
                        // openid are sent. There is no cyid and no platform key.
                        GooglePlusAccountEntity googlePlusObject =
                                gson.fromJson(data, new TypeToken<GooglePlusAccountEntity>(){}.getType());
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "6");
                        bundle.putString("loginname", googlePlusObject.getName());
                        bundle.putString("openid", googlePlusObject.getId());

                        // change, not bind or login, is called. Account switching is a separate
                        // AccountHelper request that needs only the new platform identity.
                        AccountHelper.getInstance().change(context, bundle, new RequestListener<String>(){

                            @Override
                            public void onSuccess(int code, String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                callback.onError(new ISDKException(code, msg));
                            }
                        });

                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });
                LogUtil.d("AccountManager switchAccount:End");
            }
        }).start();
    }

    /**
     * 解绑
     * @param context
     * @param bundle
     *
     * bundle.get(AccountConstants.ACCOUNT_UID)  当前登录账号ID  必传参数
     * bundle.get(AccountConstants.ACCOUNT_OID)  被解绑账号ID
     * bundle.get(PlatformConstants.PLATFORM)  被解绑账号平台
     * 成功: callback.onSuccess(data)  data---String
     * 失败: callback.onError(ISDKException)
     */
    public void unbindAccount(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager unbind:Start");
                // The caller's bundle keys are copied into a new bundle under the request key
                // names user_id, open_oid and platform. The caller's bundle is never sent
                // directly.
                Bundle requestBundle = new Bundle();
                // Bundle.getString returns null for a missing key, so an absent ACCOUNT_UID
                // reaches the helper as a null user_id rather than failing here.
                requestBundle.putString("user_id", bundle.getString(AccountConstants.ACCOUNT_UID));
                requestBundle.putString("open_oid", bundle.getString(AccountConstants.ACCOUNT_OID));
                requestBundle.putString("platform", bundle.getString(PlatformConstants.PLATFORM));

                AccountHelper.getInstance().unbind(context, requestBundle, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
                LogUtil.d("AccountManager unbind:End");
            }
        }).start();

    }

    /**
     * Facebook账号切换
     * @param context
     * @param callback
     */
    public void switchAccountWithFacebook(final Context context, final ISDKCallback<String> callback) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager switchAccountWithFacebook:Start");
                // Logout happens first, as in loginWithFacebookThird, so the login that follows
                // starts without the earlier session.
                logoutWithFacebook(context, false);
                loginWithFacebook(context, true, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        Gson gson = new Gson();
                        FacebookAccountEntity facebookObject =
                                gson.fromJson(data, new TypeToken<FacebookAccountEntity>(){}.getType());
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "5");
                        bundle.putString("loginname", facebookObject.getName());
                        bundle.putString("openid", facebookObject.getId());

                        // Same identity bundle as the third-party Facebook login, without cyid,
                        // but sent to change so the server switches the current account.
                        AccountHelper.getInstance().change(context, bundle, new RequestListener<String>(){

                            @Override
                            public void onSuccess(int code, String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                callback.onError(new ISDKException(code, msg));
                            }
                        });

                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });
                LogUtil.d("AccountManager switchAccountWithFacebook:End");
            }
        }).start();
    }

    /**
     * 是否已经登录Facebook账号
     * @return true: 已登录  false: 未登录
     */
    public boolean isFacebookConnected() {
        // Answers on the caller's thread with no initialization check. getInvitedFriends relies on
        // it to decide whether a login is needed first.
        return FacebookHelper.getInstance().isConnected();
    }

    /**
     * 获取Facebook好友列表
     * @param context
     * @param callback
     * 成功: callback.onSuccess(data)  data---List<FacebookAccountEntity>
     * 失败: callback.onError(ISDKException)
     */
    public void getFacebookFriends(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There is no initialization check or login here. getInvitedFriends and
                // getFriendsWithFacebookLogin make sure a Facebook login happens first when one is
                // needed.
                FacebookHelper.getInstance().getFriends(context, new RequestListener<String>() {

                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
            }
        }).start();
    }

    /**
     * 获取Facebook好友列表    含FB登录
     * @param context
     * @param callback
     * 成功: callback.onSuccess(data)  data---List<FacebookAccountEntity>
     * 失败: callback.onError(ISDKException)
     */
    public void getFriendsWithFacebookLogin(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This calls the helper directly rather than the AccountManager wrappers. The
                // logout, login and friend request therefore skip the initialization checks and
                // logs, and the login does not start an extra thread.
                FacebookHelper.getInstance().logout(context, false);
                FacebookHelper.getInstance().login(context, true, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        // The login's result string is not used. Only the friend list from
                        // getFriends reaches the caller.
                        FacebookHelper.getInstance().getFriends(context, new RequestListener<String>() {

                            @Override
                            public void onSuccess(int code, String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                callback.onError(new ISDKException(code, msg));
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * 获取其它平台OpenID
     * @param context
     * @param uid
     * @param token
     * @param platform
     * @param callback
     * 成功: callback.onSuccess(data)  data---String
     * 失败: callback.onError(ISDKException)
     */
    public void getOpenId(final Context context,final String uid, final String token, final String platform, final ISDKCallback<String> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other wrappers, the caller's ISDKCallback goes straight to
                // AccountHelper. How success and errors are reported is decided entirely there.
                AccountHelper.getInstance().getOpenId(context, uid, token, platform, callback);
            }
        }).start();
    }

    /**
     * 获取被邀请者数据
     * @param context
     * @param bundle
     * bundle.get(FBConstants.FB_INVITE_APP_UID)  邀请者ID  必填
     * bundle.get(FBConstants.FB_ACCOUNT_OPENID)  邀请者OpenID  必填
     * bundle.get(FBConstants.FB_INVITE_APP_TYPE)  邀请者平台  (Platform.FACEBOOK 或 Platform.TAPTAP 或 Platform.GOOGLEPLUS)  必填

     * @param callback
     * 成功: callback.onSuccess(data)  data---String
     * 失败: callback.onError(ISDKException)
     */
    public void getInvitedFriends(final Context context, final Bundle bundle, final ISDKCallback callback) {
        // Everything happens only when the bundle has a non-empty open_oid. With it missing or
        // empty, neither branch runs and the callback is not invoked.
        if(!StringUtils.isEmpty(bundle.getString("open_oid"))){
            // A connected Facebook session skips the login step. Otherwise login with chooseAccount true
            // runs first, and the friend list is fetched from its success callback.
            if(FacebookHelper.getInstance().isConnected()){
                // FB 已登录
                getFacebookFriends(context, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });

            }else{
                // 未登录 重新登录并获取好友列表
                loginWithFacebook(context, true, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        // Runs after a successful login. getFacebookFriends starts yet another
                        // thread, so the friend request is two threads removed from the caller.
                        getFacebookFriends(context, new ISDKCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onError(ISDKException e) {
                                callback.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });
            }
        }

    }

    /**
     * 获取被邀请者数据--填写被邀请人ID界面
     * @param context
     * @param callback
     */
    public void getInvitedData(final Context context, final ISDKCallback<String> callback) {
        // Runs on the caller's thread and hands the caller's callback to the Facebook helper
        // unchanged.
        FacebookHelper.getInstance().getInvitedData(context, callback);
    }

    /**
     * 获取协议
     * @param context
     * @param type (Xieyi.Type_TOS  / Xieyi.Type_PP)
     * @param language（Xieyi.Lang_CN  / Xieyi.Lang_EN）
     * @param callback
     */
    public void getXieyi(final Context context, final String type, final String language, final ISDKCallback<String> callback){
        LogUtil.d("AccountManager getXieyi");


        new Thread(new Runnable() {
            @Override
            public void run() {
                // A raw RequestListener is used, so data arrives as Object. type and language are
                // passed through untouched.
                AccountHelper.getInstance().getXieyi(context, type, language, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {
                        // The helper's object is turned into text with toString. A null result
                        // would throw here instead of reaching the caller.
                        callback.onSuccess(data.toString());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
            }
        }).start();
    }

    /**
     * 获取绑定信息
     * @param context
     * @param callback
     * 成功: callback.onSuccess(data)  data:BindInfoEntity  ISDKException()
     * 失败: callback.onError(ISDKException)
     */
    public void getBindInfo(final Context context, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager getBindInfo");
                // No initialization check is made before this or the email requests below. They
                // rely on the SDK having been set up by an earlier call.
                AccountHelper.getInstance().getBindInfo(context, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        // As with getXieyi, the result object is stringified, so the caller gets
                        // text rather than a typed bind-info object.
                        callback.onSuccess(data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * 绑定Email
     * @param context
     * @param callback
     * 成功: callback.onSuccess(data)  data:String
     * 失败: callback.onError(ISDKException)
     */
    public void emailBind(final Context context, final JSONObject jsonData, final ISDKCallback<String> callback) {

        // The caller's JSONObject goes to AccountHelper as is. Its fields are neither checked nor
        // copied here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailBind");
                // 绑定Email
                AccountHelper.getInstance().emailBind(context,jsonData, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        callback.onSuccess(data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * Email注册并绑定
     * @param context
     * @param callback
     * @param isLogin true不绑定：注册，false绑定 ：注册
     * 成功: callback.onSuccess(data)  data:String  ISDKException()
     * 失败: callback.onError(ISDKException)
     */
    public void emailRegAndBind(final Context context, final boolean isLogin,final JSONObject jsonData, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailRegAndBind");
                // isLogin goes to AccountHelper untouched. The Javadoc says true means register
                // without binding and false means register and bind.
                AccountHelper.getInstance().emailRegAndBind(context,isLogin,jsonData, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        callback.onSuccess(data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * Email登录
     * @param context
     * @param callback
     * @param loginFlag false登陆：   true 注册 ；
     * 成功: callback.onSuccess(data)  data:EmailData  ISDKException()
     * 失败: callback.onError(ISDKException)
     */
    public void emailLogin(final Context context, final boolean loginFlag,final JSONObject jsonData, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailLogin");
                // loginFlag is passed through. The Javadoc says false means login and true means
                // register.
                AccountHelper.getInstance().emailLogin(context,loginFlag,jsonData, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        callback.onSuccess(data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * 发送Email验证码
     * @param context
     * @param callback
     * 成功: callback.onSuccess(code, data)
     * 失败: callback.onError(ISDKException)
     */
    public void emailCodeSend(final Context context,final JSONObject jsonData, final NewAccountCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailCodeSend");
                AccountHelper.getInstance().emailCodeSend(context,jsonData, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        // Unlike the ISDKCallback wrappers, the helper's result code is also given
                        // to NewAccountCallback, so the caller can act on the code as well as the
                        // data.
                        callback.onSuccess(code,data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * Same raw-listener wrapper as the other email calls. The switch request body is the caller's
     * JSONObject.
     */
    public void emailSwitch(final Context context,final JSONObject jsonData, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailSwitch");
                AccountHelper.getInstance().emailSwitch(context,jsonData, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        callback.onSuccess(data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * 设置Email密码
     * @param context
     * @param callback
     * 成功: callback.onSuccess(data)  data:EmailData  ISDKException()
     * 失败: callback.onError(ISDKException)
     */
    public void setPassWordEmail(final Context context,final JSONObject jsonData, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager setPassWordEmail");
                // The password data stays inside the caller's JSONObject and is handed straight to
                // AccountHelper.
                AccountHelper.getInstance().setPassWordEmail(context,jsonData, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        callback.onSuccess(data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * 未登录时切换Email账号
     * @param context
     * @param callback
     * 成功: callback.onSuccess(data)  data:EmailData  ISDKException()
     * 失败: callback.onError(ISDKException)
     */
    public void emailSwitchWithOutLogin(final Context context,final String emailName, final ISDKCallback<String> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailSwitchWithOutLogin");
                // Only the email name is sent. The Javadoc says this switch is for when no account
                // is logged in.
                AccountHelper.getInstance().emailSwitchWithOutLogin(context,emailName, new RequestListener() {

                    @Override
                    public void onSuccess(int code, Object data) {

                        callback.onSuccess(data.toString());

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });

            }
        }).start();
    }

    /**
     * Returns exactly what getDeviceId returns: the cyid/cysid JSON on a cache hit, or
     * GuestHelper's string otherwise. Callbacks arrive on getDeviceId's worker thread.
     */
    public void getCYSID(final Context context, ISDKCallback<String> callback){
        LogUtil.d(" AccountManager getCYSID ");

        getDeviceId(context, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtil.d(" AccountManager getCYSID success.");
                callback.onSuccess(data);
            }

            @Override
            public void onError(ISDKException e) {
                callback.onError(e);
            }
        });
    }


    public void accountCenter(final Context context, ISDKCallback<String> callback){
        LogUtil.d(" AccountManager accountCenter ");
    }

    public void bindEmail(final Context context, ISDKCallback<String> callback){
        LogUtil.d(" AccountManager bindEmail ");
    }

    public void switchAccountWithEmail(final Context context, ISDKCallback<String> callback){
        LogUtil.d(" AccountManager switchAccountWithEmail ");

        // The dialog must be built on the UI thread, so it is posted to the main Looper. The
        // dialog instance is not kept, and the caller's callback goes to it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new EmailSwitchHistoryDialog(context,null,callback);
            }
        });
    }


    public void cleanToken(final Context context) {
        // Empty strings make every later cache check fail. After this, getDeviceId asks
        // GuestHelper again, login_Third shows LoginDialog, and autoLogin reports an error.
        SPUtils.setCYIDSP(context,"");
        SPUtils.setCYSIDSP(context,"");
        // A fresh object replaces the static account info, so a later bind sends that object's
        // cyid rather than the old one. The Facebook and Google sessions are not logged out here.
        isdk_accountInfo = new ISDK_AccountInfo();
    }

    /**
     * 是否已经登录GooglePlus账号
     * @return true: 已登录  false: 未登录
     */
    public boolean isGooglePlusConnected() {
        // Synchronous check of the Google helper's sign-in state, with no initialization check.
        return GooglePlusHelper.getInstance().isSignIn();
    }


    /**
     * 增量成就
     * @param context
     * @param achievementId
     * @param steps
     */
    public void incrementAchievement(final Context context, final String achievementId, final int steps) {
        // Fire and forget: there is no callback, so success or failure of the increment is not
        // reported to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager incrementAchievement:Start");
                GooglePlusHelper.getInstance().incrementAchievement(context, achievementId, steps);
                LogUtil.d("AccountManager incrementAchievement:End");

            }
        }).start();
    }

    /**
     * 已达成的成就
     * @param context
     * @param achievementId
     */
    public void unlockAchievement(final Context context, final String achievementId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager unlockAchievement:Start");
                // Same no-callback pattern as incrementAchievement. The achievement id is passed
                // through unchanged.
                GooglePlusHelper.getInstance().unlockAchievement(context, achievementId);
                LogUtil.d("AccountManager unlockAchievement:End");

            }
        }).start();
    }

    /**
     * 提交排行榜分数
     * @param context
     * @param leaderboardId
     * @param score
     */
    public void submitScore(final Context context, final String leaderboardId, final Long score) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager submitScore:Start");
                // score is a boxed Long passed through untouched, so a null score reaches the
                // helper as null.
                GooglePlusHelper.getInstance().submitScore(context, leaderboardId, score);
                LogUtil.d("AccountManager submitScore:End");

            }
        }).start();
    }

    /**
     * 显示成就列表
     * @param context
     */
    public void showAchievements(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager showAchievements:Start");
                // Started on a worker thread. Any UI this shows depends on how the helper moves
                // work to the main thread.
                GooglePlusHelper.getInstance().showAchievements(context);
                LogUtil.d("AccountManager showAchievements:End");

            }
        }).start();
    }

    /**
     * 显示排行榜
     * @param context
     */
    public void showLeaderboard(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager showLeaderboard:Start");
                // Same worker-thread start as showAchievements. No leaderboard id is given, so the
                // helper decides which board to show.
                GooglePlusHelper.getInstance().showLeaderboard(context);
                LogUtil.d("AccountManager showLeaderboard:End");
            }
        }).start();
    }


    /**
     * Synchronous, unlike getDeviceId. A cache hit calls onSuccess on the caller's thread before
     * this method returns, and a miss returns at once with the dialog still to come.
     */
    public void login_Third(final Context context, final ISDKCallback<String> callback){
        CheckUtil.checkInit(context);


        // 如果有缓存 则直接使用缓存数据     调用onSuccess
        if(!StringUtils.isEmpty(SPUtils.getCYIDSP(context)) && !StringUtils.isEmpty(SPUtils.getCYSIDSP(context))) {
            // Same cached-pair rule as getDeviceId: both stored values must be non-empty. On a hit
            // the static account info is replaced so later bind calls can read the cyid.
            ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
            accountInfo.setCyId(SPUtils.getCYIDSP(context));
            accountInfo.setCySid(SPUtils.getCYSIDSP(context));
            isdk_accountInfo = accountInfo;

            JSONObject result = new JSONObject();
            try {
                result.put("cyid", SPUtils.getCYIDSP(context));
                result.put("cysid", SPUtils.getCYSIDSP(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The same cyid/cysid JSON shape as getDeviceId's cache hit, so callers can handle
            // both the same way.
            callback.onSuccess(result.toString());

        }else{

            // 否则 弹出登录选择框
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // On a cache miss the caller's callback goes to LoginDialog, which is created
                    // on the main thread. The result then comes from the dialog rather than from
                    // this method.
                    new LoginDialog(context,null, callback);
                }
            });
        }
    }


    public void FBBind_Third(){}

    public void GoogleBind_Third(){}

    public void EmailBind_Third(final Context context, final ISDKCallback<String> callback){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Opens the email dialog in bind mode with an inner callback, so the dialog's
                // result can be checked before the caller sees it.
                new EmailLoginDialog(context,null,BaseDialog.DialogTypeEnum.EMAIL_BIND, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        try {
                            LogUtil.d("EmailBind_Third:"+data);
                            // 校验返回数据是否为合法JSON
                            new JSONObject(data);
                            // Success is forwarded only after the string parses as a JSON object.
                            // The original string, not the parsed object, is passed on.
                            callback.onSuccess(data);
                        }catch (JSONException e){
                            e.printStackTrace();
                            // A non-JSON result is turned into an error with code 99999 and the
                            // parser's message, instead of a success.
                            callback.onError(new ISDKException(99999,e.getMessage()));
                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    public void EmailSwitch_Third(final Context context, final ISDKCallback<String> callback){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Shows the same LoginDialog as login_Third's cache-miss path, but skips the cache
                // check, so a dialog appears even when a cyid/cysid pair is stored.
                new LoginDialog(context,null,callback);
            }
        });
    }

    public void getLoginType(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.getInstance().getLoginType(context,new RequestListener<String>() {
                    @Override
                    public void onFailed(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(int code, String data) {

                    }
                });
            }
        }).start();
    }

    /**
     * Chosen by callers of customLoginWithType. Each constant picks one login route there.
     */
    public enum LoginType {
        Guest,
        Facebook,
        Google,
        Email
    }

    public enum LogoType {
        GameBox,
        GameNuts,
        Cyou
    }

    public void setLogoType(LogoType type) {
        // The value is not validated, so null replaces the default as well.
        this.logoType = type;
    }

    public LogoType logoType = LogoType.GameNuts;   //应用logo类型

    /**
     * 获取接管码
     * 成功: callback.onSuccess(data)  data---takeOverCode
     * 失败: callback.onError(ISDKException)
     */

    public void getTakeOverCode(final Context context, final String password, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The password goes to TakeOverCodeHelper as given. The Javadoc says the returned
                // string is the take-over code.
                TakeOverCodeHelper.getInstance().getTakeOverCode(context, password, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }



                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
            }
        }).start();
    }

    /**
     * 修改接管码密码
     * 成功: callback.onSuccess(data)
     * 失败: callback.onError(ISDKException)
     */

    public void updateTakeOverCodePassWord(final Context context, final String password, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same thread-and-listener wrapping as getTakeOverCode. The new password is passed
                // through without local checks.
                TakeOverCodeHelper.getInstance().updateTakeOverCodePassWord(context, password, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
            }
        }).start();
    }

    /**
     * 接管码登录
     * 参数: takeOverCode 接管码
     * 成功: callback.onSuccess(data)   data---game_user_id
     * 失败: callback.onError(ISDKException)
     */

    public void LoginWithTakeOverCode(final Context context, final String takeOverCode,
                                      final String takeOverCodePassWord, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both the code and its password are handed over together. The Javadoc says the
                // result is the game user id.
                TakeOverCodeHelper.getInstance().LoginWithTakeOverCode(context, takeOverCode, takeOverCodePassWord,
                        new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously on the caller's thread with no initialization check. Unlike login_Third
     * there is no dialog fallback, and unlike getDeviceId no guest request.
     */
    public void autoLogin(final Context context, final ISDKCallback<String> callback) {
        // Same cached-pair rule as the other cached paths. A hit replaces the static account info
        // and returns the cyid/cysid JSON.
        if(!StringUtils.isEmpty(SPUtils.getCYIDSP(context)) && !StringUtils.isEmpty(SPUtils.getCYSIDSP(context))){
            ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
            accountInfo.setCyId(SPUtils.getCYIDSP(context));
            accountInfo.setCySid(SPUtils.getCYSIDSP(context));
            isdk_accountInfo = accountInfo;

            JSONObject result = new JSONObject();
            try {
                result.put("cyid", SPUtils.getCYIDSP(context));
                result.put("cysid", SPUtils.getCYSIDSP(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callback.onSuccess(result.toString());

        }else{
            // A miss is reported as code 99999. ResourcesUtil.getString supplies the resource id
            // that Context.getString needs to load the localized text.
            callback.onError(new ISDKException(99999,
                    context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
        }
    }

    /**
     * 查询接管码
     * 成功: callback.onSuccess(data)  data---cyid// 畅游uid
     * 失败: callback.onError(ISDKException)
     */

    public void searchTakeOverCode(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes only a context. The Javadoc says the success string is the cyid.
                TakeOverCodeHelper.getInstance().searchTakeOverCode(context, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onError(new ISDKException(code, msg));
                    }
                });
            }
        }).start();
    }


    public void customLoginWithType(final Context context, LoginType type, final ISDKCallback<String> callback){
        // type must not be null, because a switch on a null enum throws NullPointerException
        // before any branch runs.
        switch (type) {
            case Guest:
                ISDKThird.GuestLogin(context, callback);
                break;
            case Email:
                // Only the email route posts to the main Looper here. The guest, Facebook and
                // Google routes hand the callback to ISDKThird on the caller's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new EmailLoginDialog(context, null, BaseDialog.DialogTypeEnum.EMAIL_LOGIN_DIALOG, callback);
                    }
                });
                break;
            case Facebook:
                ISDKThird.FBLogin(context, callback);
                break;
            case Google:
                ISDKThird.GoogleLogin(context, callback);
                break;
            default:
                // Any value not matched above falls back to guest login, the same as the Guest
                // case.
                ISDKThird.GuestLogin(context, callback);
                break;
        }
    }

    /**
     * Shared across threads and all methods. The cached-login paths replace it, bind requests read
     * its cyid, and cleanToken resets it to a new object.
     */
    public static ISDK_AccountInfo isdk_accountInfo = new ISDK_AccountInfo();  //账号信息


    /**
     * Static, so it needs no instance. The dialog is created on the main thread, and no callback
     * is passed to it.
     */
    public static void showUserAgreementView(final Context context, final CYISDKAccountUserAgreementType type, final boolean showLogo, final String language){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Terms of service maps to the string tos. Privacy policy, and any other value
                // including null, maps to pp, because the comparisons use == and so a null type
                // falls to the last branch without throwing.
                if (type == CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypeTermsOfService) {
                    new XieyiDialog(context,"tos",language,showLogo, null);
                } else if(type == CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypePrivacyPolicy) {
                    new XieyiDialog(context,"pp",language,showLogo, null);
                } else {
                    new XieyiDialog(context,"pp",language,showLogo, null);
                }
            }
        });
    }

    /**
     * Each constant only selects which document string showUserAgreementView gives to XieyiDialog.
     */
    public enum CYISDKAccountUserAgreementType {
        CYISDKAccountUserAgreementTypeTermsOfService,       //TOS
        CYISDKAccountUserAgreementTypePrivacyPolicy         //PP
    }

}
