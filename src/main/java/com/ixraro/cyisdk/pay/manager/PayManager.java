/*
 * Routes in-app purchase requests from a game to a store helper, chosen by the channel ID from
 * AppInfoUtil, and reports each result through SDK callbacks. The payment flows first fetch an
 * order ID through GoolgePayNewHelper.getPayOrder and then pass that ID to the store's purchase
 * step, starting the work on a fresh thread. Two volatile flags act as busy locks. isPay guards
 * the pay flows and isPatch guards the patch and point-goods calls: synchronized methods set them,
 * and the helpers' result listeners clear them. A static callback, BuyReceiver and a stored
 * SPUtils flag let a purchase-update broadcast reach the game even if it arrives before
 * initPointsBuy registers a listener.
 */
package com.ixraro.cyisdk.pay.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.CheckUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.ixraro.cyisdk.pay.entiy.GoodsEntity;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.helper.GoolgePayNewHelper;
import com.ixraro.cyisdk.pay.helper.OneStorePayHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A single manager for the whole process holds the busy flags; the points-buy callback is kept in
 * a static field beside it.
 */
public class PayManager {

    /**
     * Created when the class loads, so getInstance returns this object and its null checks never
     * create a second one.
     */
    private static PayManager instance = new PayManager();
    /**
     * True while a patch or point-goods check runs. It is shared by patchWithGooglePlay,
     * patchWithGooglePointGoods and checkGooglePointGoods, so only one of them runs at a time and
     * the others get error 401. It is volatile because listener threads clear it.
     */
    private volatile boolean isPatch = false;
    /**
     * True from the start of a Google Play or OneStore payment until that flow's final listener
     * fires; both pay flows share it.
     */
    private volatile boolean isPay = false;
    /**
     * Static so BuyReceiver, a static nested class that holds no reference to the manager, can
     * reach it; it stays null until initPointsBuy receives a non-null callback.
     */
    private static ISDKStringCallback pointsBuyCallback;

    private PayManager() {

    }

    public void initAmazonPay() {

    }

    /**
     * Double-checked locking on the class; because the field is filled at class load, the locked
     * branch does not run in practice.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only channel "4002" initializes a helper and forwards its result to callback. "6001" only
     * logs, and any other channel returns without calling callback at all. The bundle is not read.
     */
    public void init(final Context context, Bundle bundle, final ISDKCallback<String> callback) {
        CheckUtil.checkInit(context);
        LogUtil.d("PayManager init:Start:" + AppInfoUtil.getChannelID());
        // googlePay init
        if ("4002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("GooglePay init:Start");
            GoolgePayNewHelper.getInstance().init(context, new RequestListener<String>() {
                @Override
                public void onSuccess(int code, String result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int code, String message) {
                    callback.onError(new ISDKException(code, message));
                }
            });
        }
        // amazon pay init
        else if ("6001".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("AmazonPay init:Start");
        }
        LogUtil.d("PayManager init:End");

    }

    /**
     * Registers the listener for point purchases, replacing any earlier one; a null argument only
     * logs and leaves the previous callback in place.
     */
    public void initPointsBuy(Context context, ISDKStringCallback pointsBuyCallback) {

        if (pointsBuyCallback != null) {
            PayManager.pointsBuyCallback = pointsBuyCallback;

            // 如果已经缓存，那么立即补单
            if (SPUtils.getIsPointsBuy(context)) {
                // Replays a broadcast that arrived before any listener existed. The flag is
                // cleared only after finish returns, so if finish throws, the flag stays set for
                // the next call.
                pointsBuyCallback.finish("");
                SPUtils.setIsPointsBuy(context, false);
            }

        } else {
            LogUtil.e("initPointsBuy error! callback is null!");
        }

    }

    /**
     * Receives purchase-update broadcasts. With no listener registered, it records a pending flag
     * for initPointsBuy to replay later; otherwise it notifies the listener at once with an empty
     * string.
     */
    public static class BuyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("PURCHASES_UPDATED call patch");
            if (pointsBuyCallback == null) {
                SPUtils.setIsPointsBuy(context, true);
            } else {
                pointsBuyCallback.finish("");
            }
        }
    }

    /**
     * Item列表数据 注意：异步处理
     *
     * @param context
     * @param callback
     */
    public void getGoodsListData(final Context context, final ISDKCallback<String> callback) {
        // Runs on a new thread so the init check and the helper request do not block the caller;
        // the result reaches the caller only through the helper's listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager getGoodsListData:Start");
                GoolgePayNewHelper.getInstance().getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                    @Override
                    public void onSuccess(int code, List<GoodsEntity> goods) {
                        // The goods list is serialized with Gson, so a list of two GoodsEntity
                        // objects reaches the game as a JSON array string of two objects whose
                        // keys follow GoodsEntity's fields.
                        callback.onSuccess(new Gson().toJson(goods));
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        callback.onError(new ISDKException(code, message));
                    }
                });
                LogUtil.d("PayManager payWithGooglePlay:End");

            }
        }).start();
    }


    /**
     * Item列表数据
     *
     * @param context
     * @param registId
     * @param callback
     */
    public void getItemsFormPlatform(Context context, String registId, final ISDKCallback<String> callback) {

        //check production id is null
        if (StringUtils.isEmpty(registId) || !AppInfoUtil.getChannelID().equals("4002")) {
            // Rejects an empty registId or any channel other than "4002" with code 99999 and the
            // localized unknown-error text; no helper request is made.
            LogUtil.e("get Items error,Please check channel info!");
            callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
            return;

        }
        // The caller's callback is passed straight through, so the helper reports the item data or
        // the error itself.
        GoolgePayNewHelper.getInstance().getItemsFromGoogle(context, registId, callback);
    }

    /**
     * Performs the same check and lookup as getItemsFormPlatform, keyed only by registId.
     */
    public void getItemsWithRegistID(Context context, ArrayList<String> registIdLists, String registId, final ISDKCallback<String> callback) {
        //check production id is null
        if (StringUtils.isEmpty(registId) || !AppInfoUtil.getChannelID().equals("4002")) {
            LogUtil.e("get Items error,Please check channel info!");
            callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
            return;
        }
        GoolgePayNewHelper.getInstance().getItemsFromGoogle(context, registId, callback);
    }

    /**
     * ONESTORE支付
     *
     * @param context
     * @param entity
     * @param callback
     */
    public synchronized void payWithOneStore(final Context context, final PayEntity entity, final ISDKCallback<String> callback) {
        LogUtil.d("oneStore pay .");
        if (isPay) {
            return;
        } else {
            isPay = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager payWithOneStore:Start");
                // Step one asks the SDK server for an order tagged with channel "5002". Step two
                // hands the returned order ID to OneStorePayHelper.
                GoolgePayNewHelper.getInstance().getPayOrder(context, "5002", entity,
                        new RequestListener<String>() {
                            @Override
                            public void onSuccess(int code, String result) {
                                LogUtil.d("OrderID:" + result);
                                OneStorePayHelper.getInstance().pay(context, entity, result, new RequestListener<String>() {
                                    @Override
                                    public void onSuccess(int code, String purchaseJson) {
                                        callback.onSuccess(purchaseJson);
                                        LogUtil.d(purchaseJson);
                                        // Each terminal listener clears isPay. If the helper never
                                        // calls back, isPay stays true and later payments are
                                        // dropped silently.
                                        isPay = false;
                                    }

                                    @Override
                                    public void onFailed(int code, String message) {
                                        callback.onError(new ISDKException(code, message));
                                        isPay = false;
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                callback.onError(new ISDKException(code, message));
                                isPay = false;
                            }
                        });
                // Logged when getPayOrder returns, which can be before any listener has run.
                LogUtil.d("PayManager payWithGooglePlay:End");
            }
        }).start();
    }

    /**
     * AMAZON支付
     *
     * @param context
     * @param entity
     * @param callback
     */
    public void payWithAmazon(final Context context, final PayEntity entity, final ISDKCallback<String> callback) {
        // The order is requested with channel "6001". On success the order ID is only logged, and
        // only failure reaches callback. This flow does not check or set isPay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager payWithAmazon:Start");
                GoolgePayNewHelper.getInstance().getPayOrder(context, "6001", entity,
                        new RequestListener<String>() {
                            @Override
                            public void onSuccess(int code, String result) {
                                LogUtil.d("OrderID:" + result);
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                callback.onError(new ISDKException(code, message));
                            }
                        });
                LogUtil.d("PayManager payWithGooglePlay:End");

            }
        }).start();
    }

    /**
     * 支付通用接口
     *
     * @param context
     * @param entity
     * @param callback
     */
    public void pay(final Context context, PayEntity entity, final ISDKCallback<String> callback) {
        // Dispatches on channel: "4002" goes to Google Play and "5002" to OneStore. "7002" and
        // every other channel fail with code 99999 and a message naming the channel.
        if ("4002".equals(AppInfoUtil.getChannelID())) {
            payWithGooglePlay(context, entity, callback);
        } else if ("5002".equals(AppInfoUtil.getChannelID())) {
            payWithOneStore(context, entity, callback);
        } else if ("7002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("mycard pay is error");
            callback.onError(new ISDKException(99999, "please check your channelId, channelId is mycard."));
        } else {
            callback.onError(new ISDKException(99999, "please check your channelId, channelId should be onestore."));
        }
    }

    /**
     * GooglePlay支付
     *
     * @param context
     * @param entity
     * @param callback
     */
    public synchronized void payWithGooglePlay(final Context context, final PayEntity entity, final ISDKCallback<String> callback) {
        // Unlike pay, calling this directly skips the channel check. A call made while a payment
        // is pending returns without any callback.
        if (isPay) {
            return;
        } else {
            isPay = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager payWithGooglePlay:Start");
                //1.从SDK服务器获取订单号
                GoolgePayNewHelper.getInstance().getPayOrder(context, "4002", entity,
                        new RequestListener<String>() {
                            @Override
                            public void onSuccess(int code, String result) {
                                LogUtil.d("OrderID:" + result);
                                //2.使用获取的订单号在GooglePlay上发起支付，并这获取支付凭证
                                GoolgePayNewHelper.getInstance().launchPurchaseFlow(context, entity, result, new RequestListener<String>() {
                                    @Override
                                    public void onSuccess(int code, String purchaseJson) {
                                        callback.onSuccess(purchaseJson);
                                        LogUtil.d(purchaseJson);
                                        isPay = false;
                                    }

                                    @Override
                                    public void onFailed(int code, String message) {
                                        callback.onError(new ISDKException(code, message));
                                        isPay = false;
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                callback.onError(new ISDKException(code, message));
                                // A failed order request ends the flow here, so the flag must be
                                // cleared on this path as well as in both purchase listeners.
                                isPay = false;

                            }
                        });
                LogUtil.d("PayManager payWithGooglePlay:End");
            }
        }).start();
    }

    /**
     * 处理由GooglePlay发起支付后的结果
     *
     * @param context
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    public void handleGooglePlayActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only runs the init check and logs; the request code, result code and intent do not
        // affect anything here.
        CheckUtil.checkInit(context);
        LogUtil.d("PayManager handleGooglePlayActivityResult:Start");
        LogUtil.d("PayManager handleGooglePlayActivityResult:Start");

    }

    public void patch(Context context, Bundle bundle, final ISDKCallback<String> callback) {

        // Only channel "4002" performs a patch. Other channels report through onSuccess with an
        // explanatory message rather than onError, so callers must inspect the string to tell the
        // cases apart.
        if ("4002".equals(AppInfoUtil.getChannelID())) {
            patchWithGooglePlay(context, bundle, callback);
        } else if ("5002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("onestore pay is error");
            callback.onSuccess("please check your channelId, channelId is onestore.");
        } else if ("7002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("mycard pay is error");
            callback.onSuccess("please check your channelId, channelId is mycard.");
        } else {
            callback.onSuccess("please check your channelId, channelId should be onestore.");
        }
    }

    public void patchPointGoods(Context context, Bundle bundle, final ISDKCallback<String> callback) {

        // Same channel dispatch as patch. Non-"4002" channels again answer through onSuccess with
        // a message.
        if ("4002".equals(AppInfoUtil.getChannelID())) {
            patchWithGooglePointGoods(context, bundle, callback);
        } else if ("5002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("onestore patchPointGoods is error");
            callback.onSuccess("please check your channelId, channelId is onestore.");
        } else if ("7002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("mycard patchPointGoods is error");
            callback.onSuccess("please check your channelId, channelId is mycard.");
        } else {
            callback.onSuccess("please check your channelId, channelId.");
        }
    }

    public void checkPointGoods(Context context, final ISDKCallback<String> callback) {
        // Same channel dispatch as patch. Non-"4002" channels again answer through onSuccess with
        // a message.
        if ("4002".equals(AppInfoUtil.getChannelID())) {
            checkGooglePointGoods(context, callback);
        } else if ("5002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("onestore checkPointGoods is error");
            callback.onSuccess("please check your channelId, channelId is onestore.");
        } else if ("7002".equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("mycard checkPointGoods is error");
            callback.onSuccess("please check your channelId, channelId is mycard.");
        } else {
            callback.onSuccess("please check your channelId, channelId.");
        }
    }

    /**
     * 补单
     *
     * @param context
     * @param bundle
     * @param callback
     */
    public synchronized void patchWithGooglePlay(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {

        // Unlike the pay flows, a busy call is refused with error 401, so the game always hears
        // back.
        if (isPatch) {
            callback.onError(new ISDKException(401, "Patching ...Please Wait!"));
            return;
        } else {
            isPatch = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                //1.调用Google接口查询已购商品
                LogUtil.d("PayManager patchWithGooglePlay:Start");
                // The false argument and the caller's bundle go unchanged to the helper's patch.
                GoolgePayNewHelper.getInstance().patch(context, bundle, false, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //3.返回给游戏端补单的结果（是否补单成功）
                        LogUtil.d(result);
                        // The flag is cleared before the game's callback runs, so the game can
                        // start another patch from inside that callback.
                        isPatch = false;
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(ISDKException e) {
                        isPatch = false;
                        callback.onError(e);
                    }
                });
                LogUtil.d("PayManager patchWithGooglePlay:End");
            }
        }).start();
    }

    /**
     * 补单
     *
     * @param context
     * @param bundle
     * @param callback
     */
    public synchronized void patchWithGooglePointGoods(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // The bundle is validated before isPatch is taken, so a bad bundle fails with 400 without
        // blocking other patches. For example, a bundle with roleId and uid but an empty groupId
        // gets error 400.
        if (bundle == null || StringUtils.isEmpty(bundle.getString("roleId")) || StringUtils.isEmpty(bundle.getString("uid"))
                || StringUtils.isEmpty(bundle.getString("groupId"))) {
            callback.onError(new ISDKException(400, "bundle or roleid or uid or groupid is null!"));
            return;
        }
        if (isPatch) {
            callback.onError(new ISDKException(401, "Patching ...Please Wait!"));
            return;
        } else {
            isPatch = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                //1.调用Google接口查询已购商品
                LogUtil.d("PayManager patchWithGooglePlay:Start");
                // patchPoint receives the same bundle that was validated above.
                GoolgePayNewHelper.getInstance().patchPoint(context, bundle, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //3.返回给游戏端补单的结果（是否补单成功）
                        LogUtil.d(result);
                        // As in patchWithGooglePlay, the flag is reset before the game is
                        // notified.
                        isPatch = false;
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(ISDKException e) {
                        isPatch = false;
                        callback.onError(e);
                    }
                });
                LogUtil.d("PayManager patchWithGooglePlay:End");
            }
        }).start();
    }

    public synchronized void checkGooglePointGoods(final Context context, final ISDKCallback<String> callback) {

        // Shares isPatch with both patch methods, so a check requested during a patch gets error
        // 401.
        if (isPatch) {
            callback.onError(new ISDKException(401, "Patching ...Please Wait!"));
            return;
        } else {
            isPatch = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                //1.调用Google接口查询已购商品
                LogUtil.d("PayManager checkGooglePointGoods:Start");

                GoolgePayNewHelper.getInstance().checkPointPatch(context, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String result) {
                        // Here callback runs before isPatch is reset. A patch or check started
                        // from inside this callback therefore still sees the flag set and gets
                        // error 401.
                        callback.onSuccess(result);
                        LogUtil.d(result);
                        isPatch = false;
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        callback.onError(new ISDKException(code, message));
                        isPatch = false;
                    }
                });


                LogUtil.d("PayManager checkGooglePointGoods:End");
            }
        }).start();
    }

}
