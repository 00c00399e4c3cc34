/*
 * Single entry point that game code calls for login, binding, payment, social sharing,
 * achievements, push, banners and lifecycle forwarding. The init chain runs InitUtil first, then
 * sets up Facebook and Google, MBI analytics and an AdWords conversion report, and finally
 * PayManager, whose result goes back to the caller. Most public methods hand off to
 * AccountManager, PayManager, GcmManager, BannerManager, ServerListManager or SystemUtils, and
 * many wrap the caller's callback so that an MBI analytics event is logged around the result. The
 * current user id is read from AccountManager.isdk_accountInfo at each call rather than cached
 * here, and request data arrives in Bundles keyed by the PROTOCOL_ constants. The lifecycle
 * forwarders skip the SDK managers until the static isInit flag has been set by a successful init.
 */
package com.ixraro.cyisdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixraro.cyisdk.account.constant.AccountConstants;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.manager.ServerListManager;
import com.ixraro.cyisdk.banner.manager.BannerManager;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKMsgCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.InitUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.gcm.manager.GcmManager;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;
import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.manager.PayManager;
import com.ixraro.cyisdk.permission.manager.ISDKPermissionManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: SDK对外总入口类
 */
public class CYISDKPlatform {

    /*---------- 常量begin ----------*/

    public static final String PROTOCOL_USER_ID = AccountConstants.ACCOUNT_UID;
    /**
     * Bundle keys that pay() reads from its extra argument, one key per PayEntity setter; a key
     * that is absent yields null in the entity.
     */
    public static final String PROTOCOL_GROUP_ID = "groupId";
    public static final String PROTOCOL_ROLE_ID = "roleId";
    public static final String PROTOCOL_ROLE_NAME = "roleName";
    public static final String PROTOCOL_PUSH_INFO = "pushInfo";
    /**
     * Goods keys for pay(); the price under PROTOCOL_GOODS_PRICE is a string that is later parsed
     * as a float for the recharge log, so it must hold a plain number such as "0.99".
     */
    public static final String PROTOCOL_GOODS_ID = "goodsId";
    public static final String PROTOCOL_GOODS_REGIST_ID = "goodsRegistId";
    public static final String PROTOCOL_GOODS_NAME = "goodsName";
    public static final String PROTOCOL_GOODS_PRICE = "goodsPrice";
    public static final String PROTOCOL_GOODS_NUM = "goodsNum";
    public static final String PROTOCOL_GOODS_TYPE = "goodsType";
    public static final String PROTOCOL_GOODS_DESC = "goodsDesc";

    //成就id
    public static final String PROTOCOL_ACHIEVEMENT_ID = "achievementID";
    //成就步骤
    public static final String PROTOCOL_ACHIEVEMENT_STEP = "achievementStep";
    //成就分数
    public static final String PROTOCOL_ACHIEVEMENT_SCORE = "achievementScore";

    /**
     * Bundle key read by FbShare, FbInvite and FbRequest to tag their analytics events; most of
     * those reads default to an empty string when it is missing.
     */
    public static final String PROTOCOL_FB_LOCATIONID = "locationid";
    /**
     * Keys for the Bundle a caller builds for FbShare or FbInvite; this class forwards that Bundle
     * to AccountManager without reading these keys itself.
     */
    public static final String PROTOCOL_SHARE_CONTENT_TITLE = "facebook_share_content_title";
    public static final String PROTOCOL_SHARE_IMAGE_URL = "facebook_share_image_url";
    public static final String PROTOCOL_SHARE_CONTENT_URL = "facebook_share_content_url";
    public static final String PROTOCOL_SHARE_CONTENT_DESCRIPTION = "facebook_share_content_description";
    public static final String PROTOCOL_INVITE_MESSAGE = "facebook_invite_message";

    /**
     * Language code string that a caller can pass as the language argument of
     * showUserAgreementView.
     */
    public static final String language_japen = "ja";

    //登录图标类型（GameBox,Cyou,GameNuts三种）
    public static AccountManager.LogoType LogoGameBox = AccountManager.LogoType.GameBox;
    /**
     * Aliases of the AccountManager logo enum, so callers can pass a value to setLogoType without
     * importing AccountManager.
     */
    public static AccountManager.LogoType LogoGameNuts = AccountManager.LogoType.GameNuts;
    public static AccountManager.LogoType LogoGameCyou = AccountManager.LogoType.Cyou;

    //登录类型（Guest,Facebook,Google,Email四种）
    public static AccountManager.LoginType Guest = AccountManager.LoginType.Guest;
    /**
     * Aliases of the AccountManager login types, for use as the type argument of
     * customLoginWithType.
     */
    public static AccountManager.LoginType Facebook = AccountManager.LoginType.Facebook;
    public static AccountManager.LoginType Google = AccountManager.LoginType.Google;
    public static AccountManager.LoginType Email = AccountManager.LoginType.Email;

    //使用条款类型(TermsOfService:使用条款，PrivacyPolicy:隐私政策)
    public static AccountManager.CYISDKAccountUserAgreementType TermsOfService = AccountManager.CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypeTermsOfService;
    /**
     * Aliases of the agreement types accepted by showUserAgreementView.
     */
    public static AccountManager.CYISDKAccountUserAgreementType PrivacyPolicy = AccountManager.CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypePrivacyPolicy;

    /*---------- 常量end ----------*/


    /*---------- 变量(属性)begin ----------*/

    public static boolean isInit = false;
    /**
     * Fixed version string that getSDKVersion returns unchanged.
     */
    private static final String SDKVersion = "1.2.1_Third";
    /*---------- 变量(属性)end ----------*/

    private static CYISDKPlatform instance = new CYISDKPlatform();


    /**
     * 单例模式：获取CYISDKPlatform的实例
     *
     * @return CYISDKPlatform实例
     */
    public static CYISDKPlatform getInstance() {
        // The instance is created eagerly when the class loads, so this null check normally fails
        // and the existing object is returned; the synchronized block only builds a new one if the
        // field has become null.
        if (instance == null) {
            synchronized (CYISDKPlatform.class) {
                if (instance == null) {
                    instance = new CYISDKPlatform();
                }
            }
        }
        return instance;
    }

    /**
     * 私有的构造函数
     */
    private CYISDKPlatform() {

    }


    /**
     * 初始化方法
     *
     * @param context
     * @param BIName
     * @param callback
     */
    public void init(final Context context, final String BIName, final ISDKCallback<String> callback) {
        // Everything after InitUtil.init happens in its callbacks, so a failed InitUtil stops the
        // whole chain and skips the Facebook, Google, MBI, AdWords and pay setup.
        InitUtil.init(context, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String content) {
                // Login providers are set up before getLoginType is queried, and a null callback
                // is passed, so the result of that query is not used here.
                AccountManager.getInstance().initFacebook(context);
                AccountManager.getInstance().initGooglePlus(context);
                AccountManager.getInstance().getLoginType(context, null);
                // Casts the context to Activity, so init must be called with an Activity; any
                // other Context throws ClassCastException inside this success callback.
                MBIServiceManager.getInstance().init((Activity) context, BIName, true, AppInfoUtil.getBIAppKey(), AppInfoUtil.getMBIUrl(), null);

                String adwords_id = AppInfoUtil.getMetaData(MBIConstant.META_CONFIG.MBI_ADWORDS_ID);
                String adwords_lable = AppInfoUtil.getMetaData(MBIConstant.META_CONFIG.MBI_ADWORDS_LABLE);
                // Both IDs come from manifest meta-data under the keys MBI_ADWORDS_ID and
                // MBI_ADWORDS_LABLE, spelled as they stand. The conversion is reported with the
                // value "0.00" and the repeatable flag false.
                AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(), adwords_id, adwords_lable, "0.00", false);

                // The caller's callback is answered by PayManager's result rather than by
                // InitUtil's, so the game hears success only after pay setup succeeds. isInit is
                // still set right after this call whether pay setup later succeeds or fails.
                PayManager.getInstance().init(context, null,new ISDKCallback<String>() {

                    @Override
                    public void onSuccess(String content) {
                        callback.onSuccess(content);
                        LogUtil.d("payManager init success");
                    }

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                        LogUtil.d("payManager init error");
                    }
                });

                //初始化成功
                isInit = true;
            }

            // InitUtil failure goes straight to the caller and leaves isInit at its previous
            // value, so the lifecycle forwarders keep skipping the SDK managers.
            @Override
            public void onError(ISDKException exception) {
                //初始化失败
                callback.onError(exception);
            }
        });
        //设置空的VmPolicy,不检测文件URI暴露
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built from a fresh builder with no detections enabled. This runs
        // synchronously, right after InitUtil.init is started, so it does not wait for init to
        // finish.
        StrictMode.setVmPolicy(builder.build());
        // detectFileUriExposure exists only from API 24 (Android N), so the call is guarded by
        // this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * Account center flow handled entirely by AccountManager; its result goes straight to the
     * caller.
     */
    public void accountCenter(final Context context, final ISDKCallback<String> callback) {
        AccountManager.getInstance().accountCenter(context, callback);
    }

    /**
     * 绑定邮箱
     */
    public void bindEmail(final Context context, final ISDKCallback<String> callback) {
        // Plain pass-through wrapper: both outcomes of EmailBind_Third are relayed unchanged to
        // the caller.
        AccountManager.getInstance().EmailBind_Third(context, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String content) {
                callback.onSuccess(content);
            }

            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);

            }
        });
    }

    /**
     * 对外接口：初始化用户信息,获取cySID统一处理
     */

    public void getCYSID(final Context context, final ISDKCallback<String> callback) {
        // The caller gets the login result first. After that, the "cyid" field of the JSON result
        // is extracted for a token analytics event.
        AccountManager.getInstance().login_Third(context, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String content) {
                //登录成功回调
                callback.onSuccess(content);

                // If the content is not JSON or lacks "cyid", the exception is only printed and
                // uid stays null, so the token event is still logged, with a null id.
                String uid = null;
                try {
                    JSONObject json = new JSONObject(content);
                    uid = json.getString("cyid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("uid:" + uid);
                MBILogManager.printGetTokenLog(context, uid);
            }


            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 对外接口：绑定facebook账号
     *
     * @param context
     * @param callback
     */
    public void bindFacebookAccount(final Context context, final ISDKCallback<String> callback) {

        // Logs out of any current Facebook session before starting the bind, so the bind begins
        // from a fresh Facebook login.
        AccountManager.getInstance().logoutWithFacebook(context, false);
        AccountManager.getInstance().bindWithFacebook(context, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String content) {

                try {
                    LogUtil.d("bind facebook result" + content);
                    JSONObject jsonObject = new JSONObject(content);
                    LogUtil.d("bind facebook result" + jsonObject.toString());
                    // Bind analytics event with status "1". The oid and name come from the bind
                    // result JSON, and email, gender and age_range are read from the "FBINFOSP"
                    // shared-preferences group.
                    MBILogManager.printBindLog(context, "facebook", SPUtils.getCYIDSP(context), "1", jsonObject.getString("oid"), jsonObject.getString("name"),
                            SPUtils.getSPInfoByName(context, "FBINFOSP", "email"),
                            SPUtils.getSPInfoByName(context, "FBINFOSP", "gender"),
                            SPUtils.getSPInfoByName(context, "FBINFOSP", "age_range")
                    );
                } catch (JSONException e) {
                    // A JSON parse error or a missing oid or name key only skips the analytics
                    // event. The account is still marked as bound and the caller still gets
                    // success.
                    LogUtil.e(e.getMessage());
                }


                // Records the bound state in shared preferences before the caller is told, so code
                // that checks SPUtils right after the callback sees the new state.
                SPUtils.setIsBindSP(context, true);

                callback.onSuccess(content);
            }


            @Override
            public void onError(ISDKException exception) {

                // Failed bind is logged with status "0" and "-1" in every detail field, then the
                // error is relayed unchanged.
                MBILogManager.printBindLog(context, "facebook", SPUtils.getCYIDSP(context), "0", "-1", "-1", "-1", "-1", "-1");
                callback.onError(exception);
            }
        });
    }

    /**
     * 对外接口：绑定google账号
     *
     * @param context
     * @param callback
     */
    public void bindGoogleAccount(final Context context, final ISDKCallback<String> callback) {

        // Same sequence as the Facebook bind: log out first, then bind, log the result, and mark
        // the account as bound on success.
        AccountManager.getInstance().logoutWithGooglePlus(context, false);
        AccountManager.getInstance().bindWithGooglePlus(context, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String content) {

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The Google result provides only oid and name, so the email, gender and
                    // age_range fields are always sent as "-1".
                    MBILogManager.printBindLog(context, "googleplus", SPUtils.getCYIDSP(context), "1", jsonObject.getString("oid"), jsonObject.getString("name"), "-1", "-1", "-1");
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }

                SPUtils.setIsBindSP(context, true);
                callback.onSuccess(content);
            }


            @Override
            public void onError(ISDKException exception) {

                // Failure is logged with status "0" and "-1" in every detail field before the
                // error reaches the caller.
                MBILogManager.printBindLog(context, "googleplus", SPUtils.getCYIDSP(context), "0", "-1", "-1", "-1", "-1", "-1");
                callback.onError(exception);
            }
        });
    }

    /**
     * 对外接口：切换账号（Facebook）
     *
     * @param context
     * @param callback
     */
    public void switchFacebookAccount(Context context, ISDKCallback<String> callback) {
        // Account switches are delegated directly; no analytics event or bound-state update
        // happens in this class.
        AccountManager.getInstance().switchAccountWithFacebook(context, callback);
    }

    /**
     * 对外接口：切换账号（Google）
     *
     * @param context
     * @param callback
     */
    public void switchGoogleAccount(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().switchAccountWithGooglePlus(context, callback);
    }

    /**
     * 对外接口：切换账号（Email）
     *
     * @param context
     * @param callback
     */
    public void switchEmailAccount(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().switchAccountWithEmail(context, callback);
    }


    /**
     * 对外接口：获取deviceID
     *
     * @param context
     * @return
     */
    public String getDeviceId(Context context) {
        // Returns the device id used by the MBI analytics layer, as computed by SystemUtils.
        return SystemUtils.getMBIDeviceId(context);
    }

    /**
     * 对外接口：从服务端请求商品货币化信息
     *
     * @param context
     */
    public void getGoodsList(Context context, ISDKCallback<String> callback) {
        // Goods data comes from the server through PayManager; the raw result string is handed to
        // the callback.
        PayManager.getInstance().getGoodsListData(context, callback);
    }

    /**
     * 对外接口：获取本地商品货币化方法
     *
     * @param context
     */
    public void getLocalGoodsList(Context context, String body, ISDKCallback<String> callback) {

        // The body string is passed to PayManager untouched; its format is whatever
        // getItemsFormPlatform expects.
        PayManager.getInstance().getItemsFormPlatform(context, body, callback);
    }

    /**
     * 对外接口：获取本地商品货币化方法
     *
     * @param context
     */
    public void getLocalGoodsWithRegistID(Context context, ArrayList<String> goodsRegistIdList, ISDKCallback<String> callback) {

        // Adds the channel id from getChannelId(), which comes from AppInfoUtil, so callers only
        // supply the registration ids.
        PayManager.getInstance().getItemsWithRegistID(context, goodsRegistIdList, getChannelId(), callback);
    }

    /**
     * 对外接口：付款
     *
     * @param context
     * @param extra
     * @param callback
     */
    public void pay(final Context context, Bundle extra, final ISDKCallback<String> callback) {

        //去支付的时候才获取UID，保证UID的准确
        PayEntity payEntity = new PayEntity();
        // The uid is read from the current account at the moment pay is called. extra must not be
        // null, because every field below is read from it.
        payEntity.setUId(AccountManager.isdk_accountInfo.getCyId());
        payEntity.setGroupId(extra.getString(PROTOCOL_GROUP_ID));
        payEntity.setRoleId(extra.getString(PROTOCOL_ROLE_ID));
        payEntity.setRoleName(extra.getString(PROTOCOL_ROLE_NAME));
        payEntity.setPushInfo(extra.getString(PROTOCOL_PUSH_INFO));
        // The media channel comes from app metadata through AppInfoUtil, not from the caller's
        // Bundle.
        payEntity.setMediaChannelId(AppInfoUtil.getMediaChannelID());
        payEntity.setGoodsId(extra.getString(PROTOCOL_GOODS_ID));
        payEntity.setGoodsRegistId(extra.getString(PROTOCOL_GOODS_REGIST_ID));
        payEntity.setGoodsName(extra.getString(PROTOCOL_GOODS_NAME));
        payEntity.setGoodsDesc(extra.getString(PROTOCOL_GOODS_DESC));
        payEntity.setGoodsPrice(extra.getString(PROTOCOL_GOODS_PRICE));
        payEntity.setGoodsNum(extra.getString(PROTOCOL_GOODS_NUM));
        payEntity.setGoodsType(extra.getString(PROTOCOL_GOODS_TYPE));

        // PayManager handles the purchase. Each outcome is logged as a recharge event with a
        // status code before the caller's callback runs.
        PayManager.getInstance().pay(context, payEntity, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String content) {
                // Success logs status 1 with the parsed price; for example, a price of "4.99" is
                // logged as 4.99f. A null or non-numeric price throws here, before
                // callback.onSuccess is reached.
                MBILogManager.printRechargeButLog(context, 1, Float.parseFloat(payEntity.getGoodsPrice()), AccountManager.isdk_accountInfo.getCyId());
                callback.onSuccess(content);
            }

            @Override
            public void onError(ISDKException exception) {
                // Error code 90002 is logged as status 2; code 7 and every other code are logged
                // as status 0. The amount is always 0 on failure.
                if (90002 == exception.getErrCode()) {
                    MBILogManager.printRechargeButLog(context, 2, 0, AccountManager.isdk_accountInfo.getCyId());
                } else if (7 == exception.getErrCode()) {
                    MBILogManager.printRechargeButLog(context, 0, 0, AccountManager.isdk_accountInfo.getCyId());
                } else {
                    MBILogManager.printRechargeButLog(context, 0, 0, AccountManager.isdk_accountInfo.getCyId());
                }

                callback.onError(exception);
            }
        });
    }


    /**
     * 对外接口：购买点卡类商品前，做初始化操作
     *
     * @param context
     * @param callback
     */
    public void initPointsBuy(Context context, ISDKStringCallback callback) {

        // Point-card purchase setup is delegated to PayManager and reports through a string
        // callback.
        PayManager.getInstance().initPointsBuy(context, callback);
    }

    /**
     * 对外接口：CP发放游戏币
     *
     * @param context
     * @param callback
     */
    public void patch(final Context context, final ISDKCallback<String> callback) {
        // Builds a new Bundle holding only the current account's id under "uid", so callers pass
        // no parameters for the grant.
        Bundle extra = new Bundle();
        extra.putString("uid", AccountManager.isdk_accountInfo.getCyId());
        PayManager.getInstance().patch(context, extra, callback);
    }

    /**
     * 对外接口：CP发放点卡（游戏币）
     *
     * @param context
     * @param pointGame
     * @param callback
     */
    public void patchPointGoods(Context context, Bundle pointGame, ISDKCallback<String> callback) {
        // The caller's Bundle goes to PayManager unchanged.
        PayManager.getInstance().patchPointGoods(context, pointGame, callback);
    }

    /**
     * check Points Goods Complete Or Pending
     *
     * @param context
     * @param callback
     */
    public void checkPointGoods(Context context, ISDKCallback<String> callback) {
        // Status check is delegated; PayManager decides whether purchases are complete or pending.
        PayManager.getInstance().checkPointGoods(context, callback);
    }

    /**
     * 对外接口：获取facebook好友
     *
     * @param context
     * @param callback
     */
    public void getFacebookFriends(Context context, ISDKCallback<String> callback) {
        // Friend list retrieval is delegated to AccountManager, which returns its result string to
        // the callback.
        AccountManager.getInstance().getFacebookFriends(context, callback);
    }

    /**
     * 对外接口：fb分享
     *
     * @param context
     * @param imageStream
     * @param callback
     */
    public void FbShare(final Context context, final Bundle bundle, InputStream imageStream, ISDKCallback<String> callback) {
        // The share-start event is logged before the share dialog opens, so it is recorded even if
        // the share later fails or is cancelled.
        MBILogManager.printShareLog(context, bundle.getString(PROTOCOL_FB_LOCATIONID, ""), "facebook", AccountManager.isdk_accountInfo.getCyId());

        AccountManager.getInstance().shareWithFacebook(context, bundle, imageStream, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String content) {
                // The finish event is logged only on success; the error path relays the exception
                // without logging.
                MBILogManager.printFinishShareLog(context, bundle.getString(PROTOCOL_FB_LOCATIONID, ""), "facebook", AccountManager.isdk_accountInfo.getCyId());

                callback.onSuccess(content);
            }

            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 对外接口：fb邀请
     *
     * @param context
     * @param bundle
     * @param callback
     */
    public void FbInvite(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {

        // Unlike the other Facebook calls, the location id is read here without a default, so a
        // missing key is logged as null.
        MBILogManager.printInvitationButLog(context, AccountManager.isdk_accountInfo.getCyId(), bundle.getString(PROTOCOL_FB_LOCATIONID));
        AccountManager.getInstance().inviteWithFacebook(context, bundle, new ISDKCallback<FacebookInviteEntity>() {

            @Override
            public void onSuccess(FacebookInviteEntity invite) {
                // A null or empty request id is logged as "-1"; for example, an invite returning
                // "" with three friends logs "-1" and a count of 3.
                String requestid = TextUtils.isEmpty(invite.getRequestId()) ? "-1" : invite.getRequestId();
                // The caller receives the invite entity as JSON before the invitation event is
                // logged.
                callback.onSuccess(invite.toJson());

                MBILogManager.printInvitationLog(context,
                        requestid,
                        invite.getFriendsIdList().size(),
                        AccountManager.isdk_accountInfo.getCyId(),
                        bundle.getString(PROTOCOL_FB_LOCATIONID, ""));
            }

            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 对外接口：fb请求
     *
     * @param context
     * @param bundle
     * @param callback
     */
    public void FbRequest(Context context, final Bundle bundle, ISDKCallback<String> callback) {

        // The ask-help event is logged before the request is sent. The resulting invite entity
        // reaches the caller as JSON, and no event is logged on completion.
        MBILogManager.printAskHelpLog(context, bundle.getString(PROTOCOL_FB_LOCATIONID, ""), "facebook", AccountManager.isdk_accountInfo.getCyId());
        AccountManager.getInstance().inviteGameWithFacebook(context, bundle, new ISDKCallback<FacebookInviteEntity>() {

            @Override
            public void onSuccess(FacebookInviteEntity invite) {
                callback.onSuccess(invite.toJson());
            }

            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 对外接口：获接受邀请数据
     *
     * @param context
     * @param callback
     */
    public void getFbRequestData(Context context, ISDKCallback<String> callback) {
        // The answer event is logged with empty strings for the location and the last field before
        // the invited data is fetched.
        MBILogManager.printAnswerHelpLog(context, "", "facebook", AccountManager.isdk_accountInfo.getCyId(), "");
        AccountManager.getInstance().getInvitedData(context, callback);
    }


    /**
     * for app link,Message Share的Link分享
     *
     * @param context
     * @param contentUrl
     * @param callback
     */
    public void messageShareLink(Context context, Uri contentUrl, ISDKCallback<String> callback) {
        // Link sharing through Messenger is delegated to AccountManager with the caller's Uri and
        // callback.
        AccountManager.getInstance().messageShareWithUrl(context, contentUrl, callback);
    }

    /**
     * for app link,Message Share的Picture分享
     *
     * @param context
     * @param type
     * @param contentUrl
     */
    public void messageSharePic(Context context, String type, Uri contentUrl) {
        // Picture sharing through Messenger takes a type string and a Uri and returns no result to
        // the caller.
        AccountManager.getInstance().messageShareWithApp(context, type, contentUrl);
    }


    /*---------- activity和平台SDK交互区begin ----------*/

    /**
     * 对外接口：平台SDK上报game的onResume动作
     *
     * @param context
     */
    public void onResume(Context context) {
        // Forwarded only after a successful InitUtil init; before that, resume events are ignored.
        if (isInit) {
            AccountManager.getInstance().handleFacebookOnResume(context);
            GcmManager.getInstance().onResume(context);
        }

    }

    /**
     * 对外接口：平台SDK上报game的onPause动作
     *
     * @param context
     */
    public void onPause(Context context) {
        // Same guard as onResume; Facebook and GCM pause handling run only once isInit is true.
        if (isInit) {
            AccountManager.getInstance().handleFacebookOnPause(context);
            GcmManager.getInstance().onPause(context);
        }

    }

    /**
     * 对外接口：平台SDK上报game的onStop动作
     *
     * @param context
     */
    public void onStop(Context context) {
        // Only the Google connection is affected on stop; Facebook and GCM are not notified.
        if (isInit) {
            AccountManager.getInstance().handleGooglePlusOnStop(context);
        }
    }

    /**
     * 对外接口：平台SDK上报game的onDestroy动作
     *
     * @param context
     */
    public void onDestroy(Context context) {
        if (isInit) {
            // MBI is shut down first, then Facebook and GCM, and only if init has succeeded.
            MBIServiceManager.getInstance().onDestroy();
            AccountManager.getInstance().handleFacebookOnDestroy(context);
            GcmManager.getInstance().onDestory(context);
        }

    }

    /**
     * 对外接口：平台SDK上报game的onActivityResult动作
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (isInit) {
            // Every activity result is offered to all three handlers in turn; each handler decides
            // whether the request code belongs to it.
            AccountManager.getInstance().handleFacebookOnActivityResult(context, requestCode, resultCode, data);
            AccountManager.getInstance().handleGooglePlusOnActivityResult(context, requestCode, resultCode, data);
            PayManager.getInstance().handleGooglePlayActivityResult(context, requestCode, resultCode, data);
        }
        //授权管理设置
        ISDKPermissionManager.getInstance().onActivityResult(context, requestCode, resultCode, data);

    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Forwarded unconditionally to the permission manager, with no isInit check.
        ISDKPermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*---------- activity和平台SDK交互区end ----------*/


    /**
     * 用户 登出
     */
    public void cleanToken(final Context context) {
        // Logs out by clearing the stored token; customLoginWithType also calls this before it
        // logs in.
        AccountManager.getInstance().cleanToken(context);
    }

    /**
     * 获取绑定信息
     */
    public void getBindInfo(final Context context, final ISDKCallback<String> callback) {
        // Binding info comes from AccountManager and is returned as its result string.
        AccountManager.getInstance().getBindInfo(context, callback);
    }

    /**
     * 对外接口：发布成就
     *
     * @param context context对象
     * @param bundle   传入参数：
     *                 PROTOCOL_ACHIEVEMENT_ID 成就ID
     *                 PROTOCOL_ACHIEVEMENT_STEP 完成步骤
     */
    public void incrementAchievement(final Context context, final Bundle bundle, final ISDKCallback callback) {

        // When Google Play Games is already connected, the achievement is sent and the caller gets
        // "" at once. Otherwise a Google login runs first, and the caller gets the login message.
        if (AccountManager.getInstance().isGooglePlusConnected()) {

            // Bundle.getInt returns 0 when the step key is missing, so a missing step increments
            // by zero.
            AccountManager.getInstance().incrementAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), bundle.getInt(PROTOCOL_ACHIEVEMENT_STEP));

            callback.onSuccess("");

        } else {

            // The achievement is applied only after the Google login succeeds; a login error goes
            // to the caller and nothing is sent.
            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String msg) {

                    AccountManager.getInstance().incrementAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), bundle.getInt(PROTOCOL_ACHIEVEMENT_STEP));

                    callback.onSuccess(msg);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }

    }

    /**
     * 对外接口：解锁成就
     *
     * @param context context对象
     * @param bundle   传入参数：
     *                 PROTOCOL_ACHIEVEMENT_ID 成就ID
     */
    public void unlockAchievement(final Context context, final Bundle bundle, final ISDKCallback callback) {

        // Same connect-or-login pattern as incrementAchievement, but only the achievement id is
        // needed.
        if (AccountManager.getInstance().isGooglePlusConnected()) {

            AccountManager.getInstance().unlockAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID));

            callback.onSuccess("");

        } else {

            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String msg) {

                    AccountManager.getInstance().unlockAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID));

                    callback.onSuccess(msg);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }

    }

    /**
     * 对外接口：提交分数
     *
     * @param context context对象
     * @param bundle   传入参数：
     *                 PROTOCOL_ACHIEVEMENT_ID 成就ID
     *                 PROTOCOL_ACHIEVEMENT_SCORE 成就分数
     */
    public void submitScore(final Context context, final Bundle bundle, final ISDKCallback callback) {

        if (AccountManager.getInstance().isGooglePlusConnected()) {

            // The score is stored as a string and converted with Long.valueOf; for example, "1500"
            // becomes 1500L. A missing or non-numeric value throws before any callback runs.
            AccountManager.getInstance().submitScore(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), Long.valueOf(bundle.getString(PROTOCOL_ACHIEVEMENT_SCORE)));

            callback.onSuccess("");

        } else {

            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String msg) {
                    // After the login succeeds, the same string-to-long conversion runs inside the
                    // callback, so a bad score throws there instead.
                    AccountManager.getInstance().submitScore(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), Long.valueOf(bundle.getString(PROTOCOL_ACHIEVEMENT_SCORE)));

                    callback.onSuccess(msg);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }

    }

    /**
     * 对外接口：查看成就完成列表
     *
     * @param context context对象
     */
    public void showAchievements(final Context context, final ISDKCallback callback) {

        if (AccountManager.getInstance().isGooglePlusConnected()) {

            // Displaying achievements needs a connected client; the caller gets "" right after the
            // UI is requested.
            AccountManager.getInstance().showAchievements(context);

            callback.onSuccess("");

        } else {

            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String msg) {
                    AccountManager.getInstance().showAchievements(context);

                    callback.onSuccess(msg);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }

    }

    /**
     * 对外接口：显示排行榜
     *
     * @param context context对象
     */
    public void showLeaderBoards(final Context context, final ISDKCallback callback) {

        if (AccountManager.getInstance().isGooglePlusConnected()) {

            // The leaderboard display follows the same pattern, logging in to Google first if no
            // client is connected.
            AccountManager.getInstance().showLeaderboard(context);

            callback.onSuccess("");

        } else {

            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String msg) {
                    AccountManager.getInstance().showLeaderboard(context);

                    callback.onSuccess(msg);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }

    }


    /**
     * 对外接口：调用GCM推送服务
     *
     * @param context
     * @param callback
     */
    public void callGCM(Context context, ISDKStringCallback<String> callback) {
        // Push registration and setup are delegated to GcmManager, which reports through the
        // string callback.
        GcmManager.getInstance().init(context, callback);
    }


    /**
     * 对外接口：GCM推送服务intent传递
     *
     * @param context
     * @param intent
     */
    public void getIntent(Context context, Intent intent) {
        // Saves the intent's "sendId" extra as "messageId" and sets "needReply" to true in the
        // default shared preferences. An intent with no extras changes nothing.
        if (intent != null && intent.getExtras() != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putString("messageId", intent.getExtras().getString("sendId")).apply();
            preferences.edit().putBoolean("needReply", true).apply();
        }
    }

    /**
     * 对外接口：显示广告接口
     *
     * @param context
     */

    public void showBanner(Context context, ISDKMsgCallback callback) {
        // Banner display is delegated to BannerManager, which reports through a message callback.
        BannerManager.getInstance().show(context, callback);
    }


    /**
     * 对外接口：打点游戏事件
     *
     * @param context
     * @param eventID
     */

    public void printGameEventLog(Context context, String eventID) {
        // Game events go straight to the MBI log under the caller's event id.
        MBILogManager.printGameEventLog(context, eventID);
    }

    /**
     * 对外接口：弹窗后跳转Google Play评价
     *
     * @param context
     */
    public void goToRateWithDialog(Context context) {
        // Shows a prompt before opening the Play Store rating page; goToRate skips the prompt.
        SystemUtils.showGooglePlayStoreWithDialog(context);
    }

    /**
     * 对外接口：直接跳转Google Play评价
     *
     * @param context
     */
    public void goToRate(Context context) {
        SystemUtils.showGooglePlayStoreWithoutDialog(context);
    }

    /**
     * 对外接口：查看评价次数
     *
     * @param context
     */
    public int getRateTimes(Context context, int size) {
        // The size argument is passed to SystemUtils unchanged; the returned count is whatever
        // SystemUtils computes from it.
        return SystemUtils.getRateTimes(context, size);
    }

    /**
     * 对外接口：获取媒体ID
     * @return
     */
    public String getMediaChannelId() {
        // Read from app metadata through AppInfoUtil; pay() also uses this value for every order.
        return AppInfoUtil.getMediaChannelID();
    }

    /**
     * 对外接口：获取渠道ID
     * @return
     */
    public String getChannelId() {
        // Also used by getLocalGoodsWithRegistID as the channel for item lookups.
        return AppInfoUtil.getChannelID();
    }

    /**
     * 对外接口：获取游戏ID
     * @return
     */
    public String getAppkey() {
        return AppInfoUtil.getAppKey();
    }

    /**
     * 对外接口：获取SDK案子版本
     * @return
     */
    public String getSDKVersion() {
        // Returns the constant declared above, not a value read from the manifest.
        return SDKVersion;
    }

    /**
     * 对外接口：请求服务器列表
     * context
     */
    public void getServerList(Context context,Bundle extra,ISDKCallback callback) {
        // The extra Bundle and callback go to ServerListManager unchanged.
        ServerListManager.getInstance().getServerList(context,extra,callback);
    }

    /**
     * 对外接口：获取SDK接口返回的最新版本信息
     * context
     */
    public void getNewVersion(Context context, ISDKCallback callback) { SystemUtils.getNewVersion(context,callback); }

    /**
     * 对外接口：先获取facebook token
     * context
     */
    public void getFacebookToken(Context context, ISDKCallback callback) { AccountManager.getInstance().getFacebookToken(context,callback); }

    /**
     * 对外接口：设置登录图标类型
     * context
     */
    public void setLogoType(AccountManager.LogoType logoType) { AccountManager.getInstance().setLogoType(logoType); }

    /**
     * 对外接口：设置显示使用条款tip是否隐藏
     * context
     */
    public void setuserAgreementTipHidden(boolean hidden) { AccountManager.getInstance().userAgreementTipHidden=hidden; }

    /**
     * 1以获取TakeOverCode接口
     */
    public void getTakeOverCode(final Context context,String passWord, final ISDKCallback<String> callback) {
        // TakeOverCode calls are direct delegations; the password string is passed through as
        // given.
        AccountManager.getInstance().getTakeOverCode(context, passWord, callback);
    }

    /**
     * 2以修改密码接口
     */
    public void updateTakeOverCodePassWord(final Context context,String passWord, final ISDKCallback<String> callback) {
        AccountManager.getInstance().updateTakeOverCodePassWord(context, passWord, callback);
    }

    /**
     * 3以使用TakeOverCode+密码登录接口
     */
    public void LoginWithTakeOverCode(final Context context,String TakeOverCode,String passWord, final ISDKCallback<String> callback) {
        // Same success flow as getCYSID: the caller is answered first, then "cyid" is parsed for
        // the token event. Here a parse failure skips the event entirely.
        AccountManager.getInstance().LoginWithTakeOverCode(context,TakeOverCode, passWord, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String content) {
                //登录成功回调
                callback.onSuccess(content);

                try {
                    JSONObject json = new JSONObject(content);
                    String uid = json.getString("cyid");
                    MBILogManager.printGetTokenLog(context, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 5使用接口强制登录接口
     */
    public void customLoginWithType(final Context context,AccountManager.LoginType type, final ISDKCallback<String> callback) {

        // Clears the stored token before the forced login, so the chosen login type starts without
        // a previous session.
        this.cleanToken(context);

        AccountManager.getInstance().customLoginWithType(context,type, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String content) {
                //登录成功回调
                callback.onSuccess(content);

                try {
                    JSONObject json = new JSONObject(content);
                    String uid = json.getString("cyid");
                    MBILogManager.printGetTokenLog(context, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 6使用自动登录
     */
    public void autoLogin(final Context context,final ISDKCallback<String> callback) {
        // The raw login result is written to the debug log, then handled like the other logins:
        // the caller first, then the token event if "cyid" parses.
        AccountManager.getInstance().autoLogin(context,new ISDKCallback<String>() {

            @Override
            public void onSuccess(String content) {
                //登录成功回调
                LogUtil.d("autoLogin success : "+content);
                callback.onSuccess(content);
                try {
                    JSONObject json = new JSONObject(content);
                    String uid = json.getString("cyid");
                    MBILogManager.printGetTokenLog(context, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 对外接口：twitter分享
     *
     * @param context
     * @param imagePath
     * @param callback
     */
    public void twitterShare(final Context context, String text, String url, String imagePath, final ISDKCallback<String> callback) {

        // A null imagePath shares text and URL only; any exception thrown during the share is
        // turned into an error callback.
        try {
            if (imagePath == null) {
                MBILogManager.printShareLog(context, text, "twitter", AccountManager.isdk_accountInfo.getCyId());

                AccountManager.getInstance().twitterShare(context, text, url, null, callback);
            } else {

                File imageFileToShare = new File(imagePath);
                // A missing file is only logged; a Uri is still built from the path and the share
                // continues.
                if (!imageFileToShare.exists()) {
                    LogUtil.d("TwitterShare:The file from this path:" + imagePath + ", is not exists!");
                }

                Uri imageToShare = Uri.fromFile(imageFileToShare);

                MBILogManager.printShareLog(context, text, "twitter", AccountManager.isdk_accountInfo.getCyId());

                AccountManager.getInstance().twitterShare(context, text, url, imageToShare, callback);
            }
        } catch (Exception e) {

            // On an exception, a finish-share event with a fixed message is logged and the caller
            // gets error 90001 with the exception text.
            MBILogManager.printFinishShareLog(context, "Twitter share Exception", "twitter", AccountManager.isdk_accountInfo.getCyId());

            callback.onError(new ISDKException(90001,
                    "Twitter share Exception:" + e.getMessage()));
        }
    }
    /**
     * 对外接口：twitter分享
     *
     * @param context
     * @param url
     * @param imageURI
     * @param callback
     */
    public void twitterShare(final Context context, String text, String url, Uri imageURI, final ISDKCallback<String> callback) {

        // The Uri overload logs the share and delegates with no exception handling, so any
        // exception reaches the caller as thrown.
        MBILogManager.printShareLog(context, text, "twitter", AccountManager.isdk_accountInfo.getCyId());

        AccountManager.getInstance().twitterShare(context, text, url, imageURI, callback);
    }

    /**
     * 对外接口：查询TakeOverCode
     *
     * @param context
     * @param callback
     */
    public void searchTakeOverCode(final Context context, final ISDKCallback<String> callback) {
        // Looks up the stored TakeOverCode through AccountManager and returns its result string.
        AccountManager.getInstance().searchTakeOverCode(context, callback);
    }

    /**
     * 加载游客协议界面
     */
    public void showUserAgreementView(final Context context,AccountManager.CYISDKAccountUserAgreementType type,boolean showLogo,String language) {
        // The showLogo flag and language are passed through unchanged.
        AccountManager.getInstance().showUserAgreementView(context, type, showLogo,language);
    }
}
