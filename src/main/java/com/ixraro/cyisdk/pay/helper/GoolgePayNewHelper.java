/*
 * Wraps the Play Billing client for the SDK. It connects a shared BillingClient, starts purchases
 * for in-app, point and subscription goods, sends in-app receipts to the billing server and
 * consumes them once the server accepts them, and acknowledges subscriptions. It also finishes
 * purchases that are owned but not yet completed, and builds a price catalogue. A purchase runs
 * launchPurchaseFlow, then pay, then the billing screen, then the PurchasesUpdatedListener built
 * in init, then verifyOrder, then consume. The outcome reaches the caller through the listener
 * kept on the singleton. Because payEntity and listener are single fields, pay must store them
 * before the billing screen returns, and only one purchase can be tracked at a time.
 */
package com.ixraro.cyisdk.pay.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.CheckUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixraro.cyisdk.pay.constant.URLConstants;
import com.ixraro.cyisdk.pay.entiy.GoodsEntity;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.util.ISDKBase64;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Every public entry point checks billingClient and calls init again when
 * the client is missing or not ready, so callers never have to call init first.
 */
public class GoolgePayNewHelper extends BaseHelper {

    /**
     * Filled when the class loads, and nothing in this class sets it back to null, so getInstance
     * always returns this object.
     */
    private static GoolgePayNewHelper instance = new GoolgePayNewHelper();
    /**
     * Null until the first init. Each init builds a new client and replaces this one, so callbacks
     * from an older client can still arrive.
     */
    private BillingClient billingClient;
    /**
     * The goods being bought right now, stored by pay. The purchase listener in init reads it to
     * match the returned SKU and to build the verification request.
     */
    private PayEntity payEntity;
    /**
     * The caller's listener for the purchase in flight. The verify callbacks clear it after the
     * first result, so one purchase reports to the caller once.
     */
    private RequestListener<String> listener;

    /**
     * Goods type codes. PayEntity.getGoodsType holds them as strings, so they are compared as
     * ""+code; for example SUBS_GOODS becomes "11". GoodsEntity.getType returns them as ints and
     * is compared directly.
     */
    private int  IN_APPGOODS = 0;               //In-appGoods
    private int  SUBS_GOODS = 11;               //SubsGoods
    private int  POINT_GOODS = 12;              //PointGoods

    private List<String> orderList;

    /**
     * Private so that callers go through getInstance and share one client and one set of
     * pending-purchase state.
     */
    private GoolgePayNewHelper() {
    }

    /**
     * Double-checked lock on the class object; since the field is set at class load, the locked
     * branch is not entered in practice.
     */
    public static GoolgePayNewHelper getInstance() {
        if (instance == null) {
            synchronized (GoolgePayNewHelper.class) {
                if (instance == null) {
                    instance = new GoolgePayNewHelper();
                }
            }
        }
        return instance;
    }

    /**
     *this is to init billingClient
     */
    public void init(final Context context, final RequestListener<String> initListener) {

        // enablePendingPurchases is required by the library before build. The listener passed here
        // receives the result of every launchBillingFlow made on this client, which is how pay
        // hands control back.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
             public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
                 LogUtil.d("GoolgePayNewHelper init onPurchasesUpdated .");
                 // A purchase list arrives only together with OK. Verification of that list runs
                 // on a new thread instead of inside the billing callback.
                 if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                     LogUtil.e("GoolgePayNewHelper init  Purchase:" + purchases.toString());
                     new Thread(new Runnable() {
                         @Override
                         public void run() {
                             for (final Purchase purchase : purchases) {
                                 LogUtil.d("GoolgePayNewHelper init  Purchase successful.");
                                 LogUtil.d("GoolgePayNewHelper init Purchase Verify.");
                                 // Verification goes ahead only when the purchase SKU equals the
                                 // goods id that pay stored. A purchase for another item is not
                                 // checked against the server here.
                                 if (!payEntity.getGoodsRegistId().equals(purchase.getSku())) {
                                     return;
                                 }
                                 // verifyOrder sends an in-app receipt to the server and consumes
                                 // it, or only acknowledges a subscription. Either result is
                                 // forwarded to the saved caller listener.
                                 verifyOrder(context, payEntity, purchase, new RequestListener<String>() {
                                     @Override
                                     public void onSuccess(int code, String result) {
                                         if (listener != null) {
                                             listener.onSuccess(code, result);
                                             // Cleared so that a second result for the same flow,
                                             // such as one from a later purchase in the list, is
                                             // not delivered to the same caller.
                                             listener = null;
                                         }
                                     }

                                     @Override
                                     public void onFailed(int code, String errorMsg) {
                                         if (listener != null) {
                                             listener.onFailed(code, errorMsg);
                                             listener = null;
                                         }
                                     }
                                 });
                             }
                         }
                     }).start();
                 } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                     // A user cancel is reported with the SDK code 90002 in place of the billing
                     // code, together with the library's debug text.
                     LogUtil.d("GoolgePayNewHelper init pay result canceled : " + billingResult.getResponseCode() +" , "+billingResult.getDebugMessage());
                     listener.onFailed(90002,billingResult.getDebugMessage());
                 } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                     LogUtil.d("GoolgePayNewHelper init pay result owned : " + billingResult.getResponseCode() +" , "+billingResult.getDebugMessage());
                     // Already owned keeps the billing response code. Callers can then suggest the
                     // patch flow, which finishes purchases still held by the account.
                     listener.onFailed(billingResult.getResponseCode(),billingResult.getDebugMessage());
                 } else {
                     LogUtil.d("GoolgePayNewHelper init pay result : " + billingResult.getResponseCode() +" , "+billingResult.getDebugMessage());
                     // Any other code is passed through as is, and the message repeats the code.
                     // For example, code 6 with message "m" gives onFailed(6, "6:m").
                     listener.onFailed(billingResult.getResponseCode(),billingResult.getResponseCode() +":" +billingResult.getDebugMessage());
                 }
             }
         }).build();

        // The connection is asynchronous. initListener fires only after setup ends or the service
        // drops, so code that needs a ready client must wait for it.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtil.d("GoolgePayNewHelper init billingClient onBillingSetupFinished.");
                // Setup completion goes to onSuccess together with its response code and debug
                // message. The code is not checked here.
                initListener.onSuccess(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.d("GoolgePayNewHelper init billingClient onBillingServiceDisconnected.");
                // A dropped service connection reaches the init caller as onFailed with 99999 and
                // a fixed message.
                initListener.onFailed(99999,"billingClient.startConnection onBillingServiceDisconnected()");
            }
        });

    }

    /**
     *This is the payMethod
     */
    public void launchPurchaseFlow(final Context context, final PayEntity payEntity, final String orderId, final RequestListener<String> listener) {
        LogUtil.d("GoolgePayNewHelper launchPurchaseFlow start.");
        // The network is checked before any billing work. Offline callers get 90001 and the
        // localised hint right away, and no connection is attempted.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        // Reconnects when the client was never built or has disconnected. The purchase then
        // continues from the init callback instead of running at once.
        if (billingClient == null || !billingClient.isReady()) {
            LogUtil.d("GoolgePayNewHelper launchPurchaseFlow reInit.");
            init(context, new RequestListener<String>() {
                @Override
                public void onSuccess(int code, String resData) {
                    LogUtil.d("GoolgePayNewHelper launchPurchaseFlow reInit success.");
                    // Runs once setup has finished; pay uses the new billingClient that init just
                    // assigned.
                    pay(context, payEntity, orderId, listener);
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    LogUtil.d("GoolgePayNewHelper launchPurchaseFlow reInit failed:" + code + ", " + errorMsg);
                    // A setup failure is passed on with its own code and message.
                    listener.onFailed(code, errorMsg);
                }
            });
        } else {
            LogUtil.d("GoolgePayNewHelper launchPurchaseFlow call pay.");
            // The client is already connected, so the purchase starts at once.
            pay(context, payEntity, orderId, listener);
        }
    }

    /**
     *This is the payMethod
     */
    private void pay(final Context context, final PayEntity payEntity, final String orderId, final RequestListener<String> listener) {
        LogUtil.d("GoolgePayNewHelper pay start:"+payEntity.toString()+", orderId:"+orderId);

        // Subscriptions take a longer path: first a device feature check, then a check for an
        // existing owned subscription.
        if(payEntity.getGoodsType().equals(""+SUBS_GOODS)) {
            LogUtil.d("GoolgePayNewHelper pay is support pay subs items.");
            // Some devices cannot buy subscriptions. Asking first lets the code fail with
            // FEATURE_NOT_SUPPORTED before querying details.
            BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                LogUtil.d("GoolgePayNewHelper pay The device not support pay subs items.");
                listener.onFailed(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                return;
            }
            // Stored before checkSubsPatch, so the purchase listener can report to this caller
            // once the flow starts.
            this.listener = listener;

            // onSuccess means the account already owns this subscription and it is not
            // auto-renewing, so no new purchase is made. Every failure leads on to a normal
            // purchase: nothing owned, still renewing, or a failed query.
            checkSubsPatch(context, payEntity.getGoodsRegistId(), new RequestListener<String>() {
                @Override
                public void onSuccess(int code, String resData) {
                    // 89994 asks the caller to restore the existing subscription instead of buying
                    // it again.
                    listener.onFailed(89994, "Please Restorations SubsItem.");
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    //1.获取镜像库 SKU details 对象数据
                    GoolgePayNewHelper.this.payEntity = payEntity;
                    List<String> skuList = new ArrayList<>();
                    skuList.add(payEntity.getGoodsRegistId());

                    //创建参数对象，数据为 Sku string 列表和传递的商品类型。
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // A single-SKU query with type SUBS; the returned list is expected to hold
                    // that one item.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    //送查询请求。
                    LogUtil.d("GoolgePayNewHelper pay query subs items skudetails.");
                    // The query is asynchronous. launchBillingFlow runs in its callback, so the
                    // billing screen opens only after details arrive.
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // An OK code with an empty or null list is treated the same as an
                            // error, because launching needs a SkuDetails object.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                                //创建购买参数
                                LogUtil.d("GoolgePayNewHelper pay getSkuDetail success:" + billingResult.getResponseCode());
                                // orderId is set as both the account and the profile identifier of
                                // the flow. The purchase then carries the server order that the
                                // caller passed in.
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(orderId)
                                        .setObfuscatedProfileId(orderId)
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                //请求发起购买
                                billingClient.launchBillingFlow((Activity) context, flowParams);
                            } else {
                                LogUtil.d("GoolgePayNewHelper pay getSkuDetail error:" + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
                                // Details failures report 99999 with text "code:message", for
                                // example "4:Item unavailable".
                                listener.onFailed(99999,billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
                            }
                        }
                    });
                }
            });

        } else {
            //1.获取镜像库 SKU details 对象数据
            this.payEntity = payEntity;
            // Both fields are set before the query, so the PurchasesUpdatedListener can match the
            // SKU and reach the caller.
            this.listener = listener;
            List<String> skuList = new ArrayList<>();
            skuList.add(payEntity.getGoodsRegistId());

            //创建参数对象，数据为 Sku string 列表和传递的商品类型。
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            if(payEntity.getGoodsType().equals(""+SUBS_GOODS)){
                LogUtil.d("GoolgePayNewHelper pay subs items.");
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            }else if(payEntity.getGoodsType().equals(""+IN_APPGOODS) || payEntity.getGoodsType().equals(""+POINT_GOODS)) {
                LogUtil.d("GoolgePayNewHelper pay in-app items.");
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }
            //送查询请求。
            LogUtil.d("GoolgePayNewHelper pay query subs items skudetails.");
            // Same asynchronous details lookup as the subscription branch. Only the first returned
            // SkuDetails is used.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        //创建购买参数
                        LogUtil.d("GoolgePayNewHelper pay getSkuDetail success:"+ billingResult.getResponseCode());
                        // orderId again fills both identifiers of the flow.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(orderId)
                                .setObfuscatedProfileId(orderId)
                                .setSkuDetails(skuDetailsList.get(0))
                                .build();

                        //请求发起购买
                        billingClient.launchBillingFlow((Activity) context, flowParams);
                    } else {
                        LogUtil.d("GoolgePayNewHelper pay getSkuDetail error:"+ billingResult.getResponseCode()+":"+billingResult.getDebugMessage());
                        // No SKU details means no purchase can start. The caller gets 99999 with
                        // the billing code and message.
                        listener.onFailed(99999, billingResult.getResponseCode()+":"+billingResult.getDebugMessage());
                    }
                }
            });
        }
    }

    /**
     *Verifies an in-app purchase with the billing server and consumes it; subscriptions are only acknowledged.
     */
    private void verifyOrder(final Context context, final PayEntity payEntity, final Purchase purchase, final RequestListener<String> listener) {
        LogUtil.d("GoolgePayNewHelper verifyOrder start.");
            // The subscription branch returns straight after starting the acknowledge. The
            // acknowledge result comes later through the nested listener.
            if(payEntity.getGoodsType().equals(""+SUBS_GOODS)) {
                LogUtil.d("GoolgePayNewHelper verifyOrder subGoods.");
                consume(purchase, true, new RequestListener<String>() {
                    @Override
                    public void onSuccess(int code, String result) {
                        // Success reports code 0 and the raw purchase JSON, not the acknowledge
                        // message.
                        listener.onSuccess(0, purchase.getOriginalJson());
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                        listener.onFailed(code, errorMsg);
                    }
                });
                LogUtil.d("GoolgePayNewHelper verifyOrder subGoods end.");
                return;
            }
            // Request body for the server check. It holds the user, role, group, goods and channel
            // ids from the entity plus the app version.
            JSONObject jsonObject = new JSONObject();
            try {
                // The same uid fills both account_id and user_id.
                jsonObject.put("account_id", payEntity.getUId());
                jsonObject.put("user_id", payEntity.getUId());
                jsonObject.put("role_id", payEntity.getRoleId());
                jsonObject.put("group_id", payEntity.getGroupId());
                jsonObject.put("goods_register_id", payEntity.getGoodsRegistId());
                jsonObject.put("media_channel_id", payEntity.getMediaChannelId());
                jsonObject.put("app_version", AppInfoUtil.getVersionName(context));

                JSONObject receipt = new JSONObject();
                receipt.put("data", purchase.getOriginalJson());
                receipt.put("sign", purchase.getSignature());
                // The receipt is a JSON object with the original purchase JSON as data and its
                // signature as sign. Its string bytes are Base64-encoded by ISDKBase64, so the
                // server gets one opaque string field.
                jsonObject.put("receipt", ISDKBase64.encode(receipt.toString().getBytes()));

                LogUtil.d("GoolgePayNewHelper verifyOrder obj data : "+receipt.toString());
                LogUtil.d("GoolgePayNewHelper verifyOrder jsonObject data : "+jsonObject.toString());

                LogUtil.d("验单参数：");
                LogUtil.d("Purchase:"+purchase.toString());
                LogUtil.d("obj:"+receipt.toString());
                LogUtil.d("jsonObject:"+jsonObject.toString());
                LogUtil.d("验单参数结束。");
                // Asynchronous POST to the billing host plus the VERIFY_ORDER path, with "4002"
                // passed as HttpUtil's third argument. Consumption happens only in its success
                // handler.
                HttpUtil.post(context, AppInfoUtil.getUrlBilling() + URLConstants.VERIFY_ORDER, "4002", jsonObject, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LogUtil.d("GoolgePayNewHelper verifyOrder post:onSuccess");
                        // An HTTP success with no body cannot be checked, so it counts as a failed
                        // verification.
                        if(responseBody!=null){
                            try {
                                String content = new String(responseBody);
                                LogUtil.d("onSuccess:content:"+content);
                                JSONObject json = new JSONObject(content);
                                // The server must return a "message" field equal to "success". Any
                                // other JSON, such as {"message":"fail"}, leads to the
                                // unknown-error failure.
                                if(json.has("message")&& json.getString("message").equals("success")){
                                    // The SKU is compared again just before consuming. On the
                                    // patch path the entity id was copied from this purchase, so
                                    // it always matches there.
                                    if(purchase.getSku().equals(payEntity.getGoodsRegistId())){
                                        // isSubs=false selects consumeAsync. The item leaves the
                                        // account's owned list and can be bought again.
                                        consume(purchase, false, new RequestListener<String>() {
                                            @Override
                                            public void onSuccess(int code, String result) {
                                                listener.onSuccess(0, purchase.getOriginalJson());
                                            }

                                            @Override
                                            public void onFailed(int code, String errorMsg) {
                                                listener.onFailed(code, errorMsg);
                                            }
                                        });
                                    } else {
                                        LogUtil.e("Other Process intercept?");
                                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                    }
                                } else {
                                    LogUtil.e("There is no message or the message is no success.");
                                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                }
                            }catch (Exception e){
                                LogUtil.e(e);
                                listener.onFailed(99999, e.getMessage());
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtil.d("GoolgePayNewHelper verifyOrder post:onFailure");
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            // An HTTP error with a body is handed to the inherited onFailed
                            // overload together with the status code.
                            onFailed(context, statusCode, content, listener);
                        }else{
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    }
                });
            } catch (JSONException e) {
                LogUtil.e(e);
                listener.onFailed(99999,e.getMessage());
            }
    }

    /**
     *Acknowledges a subscription purchase or consumes an in-app purchase.
     */
    private void consume(final Purchase purchase, final boolean isSubs, final RequestListener<String> listener) {
        LogUtil.e("GooglePayNewHelper consume start : "+purchase.getPurchaseState());
        if (isSubs) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                LogUtil.e("GooglePayNewHelper consume start subsItem consume : purchase.isAcknowledged() = "+purchase.isAcknowledged());
                // A subscription that is already acknowledged, for example one replayed by the
                // patch flow, succeeds at once with code 0 and no billing call.
                if(!purchase.isAcknowledged()){
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                LogUtil.e("GooglePayNewHelper consume start subsItem consume : acknowledgePurchase success." );
                                // The acknowledge result carries the text "sku:debugMessage", for
                                // example "vip_month:" when the debug message is empty.
                                listener.onSuccess(billingResult.getResponseCode(), purchase.getSku()+":"+billingResult.getDebugMessage());
                            } else {
                                LogUtil.e("GooglePayNewHelper consume start subsItem consume : acknowledgePurchase failed.");
                                listener.onFailed(billingResult.getResponseCode(), purchase.getSku()+":"+billingResult.getDebugMessage());
                            }
                        }
                    });
                } else {
                    listener.onSuccess(0, "purchase.isAcknowledged():"+purchase.isAcknowledged());
                    LogUtil.e("GooglePayNewHelper consume start subsItem consume : purchase.isAcknowledged() = "+purchase.isAcknowledged());
                }
            } else {
                LogUtil.e("GooglePayNewHelper consume start subsItem consume : PurchaseState.PENDING");
                // A pending or unspecified subscription cannot be acknowledged yet, so the state
                // value is sent as the failure code.
                listener.onFailed(purchase.getPurchaseState(), "purchase.getPurchaseState() is "+purchase.getPurchaseState());
            }
        } else {
            // Only completed purchases are consumed. A pending one is left alone and can be
            // finished by a later patch.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //2.创建消耗参数，参数数据为 purchase token string.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Consumption uses the purchase token. Until it succeeds the item stays owned, and
                // a new purchase of it fails with ITEM_ALREADY_OWNED.
                LogUtil.e("GooglePayNewHelper consume start in-appItems consume : consumeAsync");
                //3.调用 consumeasync 提交消耗请求。
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtil.e("GooglePayNewHelper consume start in-appItems consume : consumeAsync success.");
                            listener.onSuccess(billingResult.getResponseCode(), purchase.getSku()+":"+billingResult.getDebugMessage());
                        } else {
                            LogUtil.e("GooglePayNewHelper consume start in-appItems consume : consumeAsync failed.");
                            listener.onFailed(billingResult.getResponseCode(), purchase.getSku()+":"+billingResult.getDebugMessage());
                        }
                    }
                });
            } else {
                LogUtil.e("GooglePayNewHelper consume start in-appItems consume : purchase.getPurchaseState() is "+purchase.getPurchaseState());
                // A non-purchased in-app item fails with its state value as the code, matching the
                // subscription branch.
                listener.onFailed(purchase.getPurchaseState(), "purchase.getPurchaseState() is "+purchase.getPurchaseState());
            }
        }
    }

    /**
     * Point-goods variant of patch. It finishes only owned in-app purchases whose goods type is
     * point goods.
     */
    public void patchPoint(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        LogUtil.e("GooglePayNewHelper patchPoint start");
        patch(context, bundle, true, callback);
    }

    /**
     * Finishes purchases still owned by the account. Non-point patching handles in-app goods that
     * are not point goods and unacknowledged subscriptions; point patching handles point goods.
     * The caller's bundle must provide "uid", plus "roleId" and "groupId" for point goods.
     */
    public void patch(final Context context, final Bundle bundle, final boolean isPoint, final ISDKCallback<String> callback) {
        LogUtil.e("GooglePayNewHelper patch start.");
        // Offline calls fail at once with 90001 and start no thread.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            callback.onError(new ISDKException(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint"))));
            return;
        }

        // patchOrder uses queryPurchases, which returns its result directly. The whole patch
        // therefore runs on a new thread rather than on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same reconnect rule as launchPurchaseFlow: setup first, then patchOrder from
                // its callback.
                if (billingClient == null || !billingClient.isReady()) {
                    LogUtil.d("GooglePayNewHelper patch reInit.");
                    init(context, new RequestListener<String>() {
                        @Override
                        public void onSuccess(int code, String result) {
                            LogUtil.d("GooglePayNewHelper patch reInit success call patchOrder.");
                            patchOrder(context, bundle, isPoint, callback);
                        }

                        @Override
                        public void onFailed(int code, String errorMsg) {
                            LogUtil.d("GooglePayNewHelper patch reInit failed:" + code + ", " + errorMsg);
                            callback.onError(new ISDKException(code, errorMsg));
                        }
                    });
                } else {
                    LogUtil.d("GooglePayNewHelper patch call patchOrder.");
                    patchOrder(context, bundle, isPoint, callback);
                }
            }
        }).start();
    }
    /**
     * Runs two passes over the purchases cached by the client, first in-app and then
     * subscriptions. Each pass matches purchases to the server goods list by register id before
     * acting. The subscription pass runs whatever the in-app pass returned.
     */
    private void patchOrder(final Context context, final Bundle bundle, final boolean isPoint, final ISDKCallback<String> callback) {

        LogUtil.d("GooglePayNewHelper patchOrder start.");
        LogUtil.d("GooglePayNewHelper patchOrder query in_app Purchase.");
        // Synchronous query of owned in-app purchases, which includes purchases not yet consumed.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
            final List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            LogUtil.d("GooglePayNewHelper patchOrder query in_app Purchases:"+purchaseList);
            if(purchaseList != null && purchaseList.size() > 0){
                LogUtil.d("GooglePayNewHelper patchOrder query in_app Purchases: purchaseList size : "+purchaseList.size());
                // The server goods list gives each SKU its goods type, and only the type decides
                // whether a purchase is patched in this call.
                getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                    @Override
                    public void onSuccess(int code, final List<GoodsEntity> goodsList) {

                        List<PayEntity> patchEntityList = new ArrayList<>();
                        List<Purchase> patchDataList = new ArrayList<>();

                        // For each purchase, the first goods entry whose register id equals the
                        // SKU decides. The break stops at that entry even when its type is
                        // filtered out.
                        for(Purchase purchase : purchaseList) {
                            LogUtil.d("Google返回的需补单列表com.ixraro:  " + purchase.toString());
                            if (purchase != null) {
                                for(GoodsEntity goods:goodsList){
                                    if(goods.getGoods_register_id().equals(purchase.getSku())){
                                        // Point patching keeps only type 12 goods and fills uid,
                                        // roleId and groupId from the bundle. The non-point branch
                                        // keeps every other type and fills only uid.
                                        if(isPoint) {
                                            if(goods.getType() == POINT_GOODS){
                                                PayEntity entity = new PayEntity();
                                                entity.setUId(bundle.getString("uid"));
                                                entity.setRoleId(bundle.getString("roleId"));
                                                entity.setGroupId(bundle.getString("groupId"));
                                                entity.setGoodsType(""+goods.getType());
                                                entity.setGoodsRegistId(purchase.getSku());
                                                // The two lists are filled together, so index i of
                                                // patchEntityList always describes
                                                // patchDataList.get(i).
                                                patchEntityList.add(entity);
                                                patchDataList.add(purchase);
                                            }
                                        } else {
                                            if(goods.getType() != POINT_GOODS){
                                                PayEntity entity = new PayEntity();
                                                entity.setUId(bundle.getString("uid"));
                                                entity.setGoodsType(""+goods.getType());
                                                entity.setGoodsRegistId(purchase.getSku());
                                                patchEntityList.add(entity);
                                                patchDataList.add(purchase);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Sends the matched pairs to server verification and consumption. An empty
                        // pair list gives onSuccess("").
                        patchIn_App(context,patchEntityList, patchDataList, callback);
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                        callback.onError(new ISDKException(code, errorMsg));
                    }
                });
            }else {
                LogUtil.d("GooglePayNewHelper patchOrder query in_app Purchases: purchaseList is null.");
                // No owned in-app purchases: the caller receives an empty success string.
                callback.onSuccess("");
            }

        } else {
            LogUtil.d("GooglePayNewHelper patchOrder query in_app Purchases Failed to query inventory: " + purchasesResult.getBillingResult().getResponseCode());
            callback.onError(new ISDKException(purchasesResult.getBillingResult().getResponseCode(), purchasesResult.getBillingResult().getDebugMessage()));
        }

        LogUtil.d("GooglePayNewHelper patchOrder query subs Purchase.");
        // Second pass, over subscriptions. Its results do not go to callback; unacknowledged items
        // are acknowledged in patchSubs.
        Purchase.PurchasesResult purchasesSubsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesSubsResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
            final List<Purchase> purchaseList = purchasesSubsResult.getPurchasesList();
            LogUtil.d("GooglePayNewHelper patchOrder query subs Purchases:"+purchaseList);
            if(purchaseList != null && purchaseList.size() > 0){
                LogUtil.d("GooglePayNewHelper patchOrder query subs Purchases: purchaseList size : "+purchaseList.size());
                getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                    @Override
                    public void onSuccess(int code, final List<GoodsEntity> goodsList) {
                        List<PayEntity> patchEntityList = new ArrayList<>();
                        final List<Purchase> patchDataList = new ArrayList<>();

                        for(Purchase purchase : purchaseList) {
                            LogUtil.d("Google返回的需补单列表com.ixraro:  " + purchase.toString());
                            if (purchase != null) {
                                for(GoodsEntity goods:goodsList){
                                    if(goods.getGoods_register_id().equals(purchase.getSku())){
                                        // Subscription SKUs listed as point goods are skipped;
                                        // every other matched subscription is collected.
                                        if (goods.getType() != POINT_GOODS) {
                                            PayEntity entity = new PayEntity();
                                            entity.setUId(bundle.getString("uid"));
                                            entity.setGoodsRegistId(purchase.getSku());
                                            patchEntityList.add(entity);
                                            patchDataList.add(purchase);
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // Only the purchases are passed on, since acknowledging needs just the
                        // purchase token.
                        patchSubs(patchDataList, callback);
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                    }
                });
            }else {
                LogUtil.d("GooglePayNewHelper patchOrder query subs Purchases: purchaseList is null.");
            }
        } else {
            LogUtil.d("GooglePayNewHelper patchOrder query subs Purchase Failed to query inventory: " + purchasesSubsResult.getBillingResult().getResponseCode());
        }
    }

    /**
     * Verifies each pair in order through verifyOrder with its own entity, so the server receives
     * the ids copied from the bundle. callback is called once per pair as each verification
     * finishes, and once with "" when there are no pairs.
     */
    private void patchIn_App(final Context context, final List<PayEntity> patchEntityList, final List<Purchase> patchDataList, final ISDKCallback<String> callback) {
        LogUtil.d("GooglePayNewHelper: patchIn_App."+patchDataList.toString());
        LogUtil.d("GooglePayNewHelper: patchIn_App."+patchEntityList.toString());
        // Both lists are built in step, so checking both sizes guards the indexed loop below.
        if (patchEntityList.size() > 0 && patchDataList.size() > 0) {
            for (int i = 0; i < patchEntityList.size(); i++) {
                        LogUtil.d("GooglePayNewHelper: patchIn_App: verifyOrder start: " + patchDataList.get(i).toString());
                        verifyOrder(context, patchEntityList.get(i), patchDataList.get(i), new RequestListener<String>() {
                            @Override
                            public void onSuccess(int code, String result) {
                                LogUtil.d("GooglePayNewHelper: patchIn_App: verifyOrder success: " + result);
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onFailed(int code, String errorMsg) {
                                LogUtil.d("GooglePayNewHelper: patchIn_App: verifyOrder failed: " + code + ", " + errorMsg);
                                callback.onError(new ISDKException(code, errorMsg));
                            }
                        });

            }
        } else {
            LogUtil.d("GooglePayNewHelper: patchIn_App: size:"+patchEntityList.size()+", "+patchDataList.size());
            callback.onSuccess("");
        }
    }

    /**
     * Acknowledges every subscription purchase in the list that is not yet acknowledged.
     * Acknowledge results are only logged; callback is not called here.
     */
    private void patchSubs(List<Purchase> patchDataList,final ISDKCallback<String> callback){
        LogUtil.d("GooglePayNewHelper: patchSubs start."+patchDataList.toString());
        for (Purchase purchase : patchDataList) {
            if (purchase != null) {
                LogUtil.d("Google返回的需补单列表com.ixraro:  " + purchase.toString());
                LogUtil.d("订阅商品是否已确认:  " + purchase.isAcknowledged());
                LogUtil.d("GooglePayNewHelper: patchSubs purchase.isAcknowledged()："+purchase.isAcknowledged());
                // Already acknowledged subscriptions need nothing further and make no billing
                // call.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                LogUtil.d("GooglePayNewHelper: patchSubs success.");
                            } else {
                                LogUtil.d("GooglePayNewHelper: patchSubs error,Code : "+billingResult.getResponseCode()+", "+ billingResult.getDebugMessage());
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Decides whether a subscription to goodsId should be restored instead of bought again.
     * onSuccess(0, "false") comes only when the account owns that SKU and it is not auto-renewing.
     * Every other case ends in onFailed: no purchases, no match, auto-renewing, or a failed query.
     */
    public void checkSubsPatch(final Context context, final String goodsId, final RequestListener<String> listener){
        LogUtil.d("GooglePayNewHelper checkSubsPatch start.");

        LogUtil.d("GooglePayNewHelper checkSubsPatch query subs Purchase.");
        // Synchronous read of the client's cached subscription purchases. billingClient must
        // already be connected, because this method does not reconnect.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
            final List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            LogUtil.d("GooglePayNewHelper checkSubsPatch query subs Purchase : "+purchasesList);
            // An empty or missing list means there is nothing to restore.
            if(purchasesList == null || purchasesList.size() < 1){
                LogUtil.d("GooglePayNewHelper checkSubsPatch query subs Purchase : No need to patch SubsGoods.");
                listener.onFailed(99999, "No need to patch SubsGoods.");
                return;
            }
            for (Purchase purchase : purchasesList) {
                LogUtil.d("GooglePayNewHelper checkSubsPatch query subs Purchase 检查订阅商品是否自动续订:  " + purchase.toString());
                if (purchase != null) {
                    // The first purchase with a matching SKU decides the answer, and the method
                    // returns straight after reporting it.
                    if(goodsId.equals(purchase.getSku())) {
                        LogUtil.d("GooglePayNewHelper checkSubsPatch query subs Purchase 检查订阅商品是否自动续订 续订？:  " + purchase.isAutoRenewing());
                        //回调
                        if (purchase.isAutoRenewing()) {
                            // An auto-renewing subscription is still active, so it counts as
                            // nothing to restore.
                            listener.onFailed(99999, "purchase.isAutoRenewing():" + purchase.isAutoRenewing());
                        } else {
                            listener.onSuccess(0, purchase.isAutoRenewing() + "");
                        }
                        return;
                    }
                }
            }
            // Reached when owned subscriptions exist but none of them is goodsId.
            listener.onFailed(99999, "No need to patch SubsGoods.");
        } else {
            LogUtil.d("Failed to query inventory: " + purchasesResult.getBillingResult().getResponseCode());
            listener.onFailed(purchasesResult.getBillingResult().getResponseCode(), purchasesResult.getBillingResult().getDebugMessage());
        }
    }

    /**
     * Reports onSuccess only when some owned in-app purchase maps to a point-goods entry in the
     * server list. Callers can use it to decide on patchPoint. Like checkSubsPatch, it needs a
     * connected billingClient and does not reconnect.
     */
    public void checkPointPatch(final Context context, final RequestListener<String> listener){
        LogUtil.d("GooglePayNewHelper checkPointPatch start.");
        LogUtil.d("GooglePayNewHelper checkPointPatch query in_app Purchase.");
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
            final List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            LogUtil.d("patchOrder query in_app Purchases:"+purchaseList);
            // No owned in-app purchases means no point goods can be waiting.
            if(purchaseList == null || purchaseList.size() < 1){
                LogUtil.d("GooglePayNewHelper checkPointPatch query in_app Purchase : No need to patch PointGoods.");
                listener.onFailed(99999, "No need to patch PointGoods.");
                return;
            }
            // Look up the goods list to find out whether any pending purchase is point goods
            getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                @Override
                public void onSuccess(int code, List<GoodsEntity> goodsList) {
                    // Nested scan over purchases and goods. The first point-goods match answers at
                    // once, so later purchases are not checked.
                    for(Purchase purchase : purchaseList) {
                        LogUtil.d("Google返回的需补单列表com.ixraro:  " + purchase.toString());
                        if (purchase != null) {
                            for(GoodsEntity goods:goodsList){
                                if(goods.getGoods_register_id().equals(purchase.getSku())){
                                    if(goods.getType() == POINT_GOODS){
                                        listener.onSuccess(0, "Need Point Patch.");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Owned in-app items exist, but none of them are point goods, so non-point
                    // patching handles them.
                    listener.onFailed(99999, "No need to patch PointGoods.");
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    listener.onFailed(code, errorMsg);
                }
            });
        } else {
            LogUtil.d("Failed to query inventory: " + purchasesResult.getBillingResult().getResponseCode());
            listener.onFailed(purchasesResult.getBillingResult().getResponseCode(), purchasesResult.getBillingResult().getDebugMessage());
        }
    }

    /**
     * Asks the billing client for details of the given SKUs and returns them to listener as a JSON
     * array string. type values other than SkuType.INAPP are queried as SUBS.
     */
    private void queryItemsInfoFromGoogle(final ArrayList<String> list, String type, final RequestListener<String> listener) {
        LogUtil.d("GooglePayNewHelper queryItemsInfoFromGoogle start, type: " + type +", list:"+list.toString());
        //创建参数对象，数据为 Sku string 列表和传递的商品类型。
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The caller passes either INAPP or SUBS; comparing with INAPP sends anything else to the
        // subscription type.
        if (type.equals(BillingClient.SkuType.INAPP)) {
            params.setType(BillingClient.SkuType.INAPP);
        } else {
            params.setType(BillingClient.SkuType.SUBS);
        }
        params.setSkusList(list);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                //如果成功，获取skuDetail 对象数据则自动获取对应商品的标题，商品描述，价格，货币符号
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtil.d("GooglePayNewHelper queryItemsInfoFromGoogle queryItems success: "+skuDetailsList);
                    if (skuDetailsList != null && skuDetailsList.size() >= 1) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i=0; i<skuDetailsList.size(); i++) {
                            SkuDetails skuDetails = skuDetailsList.get(i);
                            try {
                                JSONObject json = new JSONObject();
                                json.put("productId", skuDetails.getSku());
                                json.put("type", skuDetails.getType());
                                json.put("price", skuDetails.getPrice());
                                // Price in micro-units, where 1,000,000 micros equal one unit of
                                // the currency; a price of 1.99 gives 1990000.
                                json.put("price_amount_micros", skuDetails.getPriceAmountMicros());
                                json.put("price_currency_code", skuDetails.getPriceCurrencyCode());
                                json.put("title", skuDetails.getTitle());
                                json.put("description", skuDetails.getDescription());
                                // Items are stored by position, so the array keeps the order in
                                // which the billing client returned the details.
                                jsonArray.put(i, json);
                            } catch (Exception e) {
                                LogUtil.d("PayManager queryItemsInfoFromGoogle queryItems onFailed: JSON Exception."+e.getMessage());
                                listener.onFailed(99999, e.getMessage());
                            }
                        }
                        // Each successful query ends with one onSuccess carrying the array, for
                        // example [{"productId":"gem_100",...}].
                        listener.onSuccess(0, jsonArray.toString());
                    } else {
                        LogUtil.d("GooglePayNewHelper queryItemsInfoFromGoogle queryItems success: "+skuDetailsList);
                        // An OK answer with no details is reported as a failure, so the caller can
                        // tell it apart from an empty catalogue.
                        listener.onFailed(99999, "Goodslist is null.");
                    }
                } else {
                    listener.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    LogUtil.d("PayManager queryItemsInfoFromGoogle queryItems onFailed: "+ billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Builds the full price catalogue. It fetches the server goods list, splits it into in-app and
     * subscription SKUs, and queries each group from the billing client. Both arrays are then
     * merged into one JSON string for callback. The work runs on a new thread after
     * CheckUtil.checkInit. registId is not read.
     */
    public void getItemsFromGoogle(final Context context, String registId, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("PayManager getItemsFromGoogle getGoodsListData:Start");
                getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                    @Override
                    public void onSuccess(int code, List<GoodsEntity> goodsList) {
                        if(goodsList != null && goodsList.size() > 0){
                            final ArrayList<String> in_APP_RegistIdList = new ArrayList<>(goodsList.size());
                            final ArrayList<String> subs_RegistIdList = new ArrayList<>(goodsList.size());
                            ArrayList<String> registIdList = new ArrayList<>(goodsList.size());
                            for (GoodsEntity entity:goodsList) {
                                // Goods without a register id cannot be queried on the billing
                                // side, so they are left out of every list.
                                if (StringUtils.isEmpty(entity.getGoods_register_id())){
                                    continue;
                                }
                                // Types 0 and 12 are bought as INAPP, so their details come from
                                // the INAPP query. Every other type is queried as a subscription.
                                if (entity.getType() == IN_APPGOODS || entity.getType() == POINT_GOODS) {
                                    in_APP_RegistIdList.add(entity.getGoods_register_id());
                                } else {
                                    subs_RegistIdList.add(entity.getGoods_register_id());
                                }
                                // The full id list is kept only for the log line below.
                                registIdList.add(entity.getGoods_register_id());
                            }
                            LogUtil.e("PayManager getItemsFromGoogle registIdList: "+registIdList.toString());
                            // Reconnects first when needed. Both branches then run the same in-app
                            // then subscription query chain.
                            if (billingClient == null || !billingClient.isReady()) {
                                init(context, new RequestListener<String>() {
                                    @Override
                                    public void onSuccess(int code, String result) {
                                        queryItemsInfoFromGoogle(in_APP_RegistIdList, BillingClient.SkuType.INAPP, new RequestListener<String>() {
                                            @Override
                                            public void onSuccess(int code, final String inAppResult) {
                                                LogUtil.d("PayManager getItemsFromGoogle queryIn-AppItems success: "+inAppResult);
                                                // The subscription query runs only when subscription
                                                // goods exist; otherwise the in-app array alone is
                                                // the result.
                                                if (subs_RegistIdList.size() > 0) {
                                                    queryItemsInfoFromGoogle(subs_RegistIdList, BillingClient.SkuType.SUBS, new RequestListener<String>() {
                                                        @Override
                                                        public void onSuccess(int code, String resultData) {
                                                            LogUtil.d("PayManager getItemsFromGoogle querySubsItems success: "+resultData);

                                                            JSONArray json = null;
                                                            try {
                                                                // Subscription items are appended after the in-app
                                                                // ones. With 3 in-app and 2 subscription items,
                                                                // json2 entries go to indices 3 and 4, giving 5 in
                                                                // total.
                                                                json = new JSONArray(inAppResult);
                                                                JSONArray json2 = new JSONArray(resultData);
                                                                int len = json.length();
                                                                for (int i=0; i<json2.length(); i++) {
                                                                    json.put(len + i, json2.get(i));
                                                                }
                                                            } catch (Exception e) {
                                                                LogUtil.d("PayManager getItemsFromGoogle querySubsItemsItems JSON Exception: "+e.getMessage());
                                                                callback.onError(new ISDKException(99999, e.getMessage()));
                                                                return;
                                                            }
                                                            // A single success callback carries the merged
                                                            // catalogue.
                                                            callback.onSuccess(json.toString());
                                                        }

                                                        @Override
                                                        public void onFailed(int code, String errorMsg) {
                                                            callback.onError(new ISDKException(code, errorMsg));
                                                            LogUtil.d("PayManager getItemsFromGoogle querySubsItemsItems onFailed: "+ code+", "+errorMsg);
                                                        }
                                                    });
                                                } else {
                                                    // No subscription goods: the in-app result is passed
                                                    // through unchanged.
                                                    callback.onSuccess(inAppResult);
                                                }
                                            }

                                            @Override
                                            public void onFailed(int code, String errorMsg) {
                                                callback.onError(new ISDKException(code, errorMsg));
                                                LogUtil.d("PayManager getItemsFromGoogle queryIn-AppItems onFailed: "+ code+", "+errorMsg);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(int code, String errorMsg) {
                                        LogUtil.d("PayManager getItemsFromGoogle billingclient init onFailed: "+ code+", "+errorMsg);
                                        // A setup failure ends the request before any details
                                        // query.
                                        callback.onError(new ISDKException(code, errorMsg));
                                    }
                                });

                            } else {
                                // Connected path: the same in-app first, subscriptions second
                                // order as the reconnect branch.
                                queryItemsInfoFromGoogle(in_APP_RegistIdList, BillingClient.SkuType.INAPP, new RequestListener<String>() {
                                    @Override
                                    public void onSuccess(int code, final String inAppResult) {
                                        LogUtil.d("PayManager getItemsFromGoogle queryIn-AppItems success: "+inAppResult);
                                        if (subs_RegistIdList.size() > 0) {
                                            queryItemsInfoFromGoogle(subs_RegistIdList, BillingClient.SkuType.SUBS, new RequestListener<String>() {
                                                @Override
                                                public void onSuccess(int code, String resultData) {
                                                    LogUtil.d("PayManager getItemsFromGoogle querySubsItems success: "+resultData);

                                                    JSONArray json = null;
                                                    try {
                                                        // Same merge as the reconnect path. The in-app array
                                                        // is parsed and the subscription entries are
                                                        // appended at indices len, len+1, and so on.
                                                        json = new JSONArray(inAppResult);
                                                        JSONArray json2 = new JSONArray(resultData);
                                                        int len = json.length();
                                                        for (int i=0; i<json2.length(); i++) {
                                                            json.put(len + i, json2.get(i));
                                                        }
                                                    } catch (Exception e) {
                                                        LogUtil.d("PayManager getItemsFromGoogle querySubsItemsItems JSON Exception: "+e.getMessage());
                                                        callback.onError(new ISDKException(99999, e.getMessage()));
                                                        return;
                                                    }
                                                    callback.onSuccess(json.toString());
                                                }

                                                @Override
                                                public void onFailed(int code, String errorMsg) {
                                                    callback.onError(new ISDKException(code, errorMsg));
                                                    LogUtil.d("PayManager getItemsFromGoogle querySubsItemsItems onFailed: "+ code+", "+errorMsg);
                                                }
                                            });
                                        } else {
                                            callback.onSuccess(inAppResult);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String errorMsg) {
                                        callback.onError(new ISDKException(code, errorMsg));
                                        LogUtil.d("PayManager getItemsFromGoogle queryIn-AppItems onFailed: "+ code+", "+errorMsg);
                                    }
                                });
                            }
                        } else {
                            // An empty or missing goods list is still reported through onSuccess,
                            // with an explanatory string instead of a JSON array.
                            callback.onSuccess("getItemsFromGoogle getGoodsList form billing is null!");
                        }
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                        // A failure to load the server goods list goes to callback as an
                        // ISDKException carrying the same code and message.
                        callback.onError(new ISDKException(code, errorMsg));
                    }
                });
            }
        }).start();
    }
}
