/*
 * A purchase runs as a chain of callbacks. pay checks the network, builds a new client whose
 * purchase listener leads to verifyOrder, connects, and on setup launches the purchase flow with
 * the order id as payload. verifyOrder posts the signed purchase to the billing server. On
 * acceptance it either reports a subscription at once or consumes the goods through the
 * purchaseClient field, which is shared with pay. The context given to pay must be an Activity,
 * because it is cast to one to launch the flow.
 */
package com.ixraro.cyisdk.pay.helper;

import android.app.Activity;
import android.content.Context;

import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixraro.cyisdk.pay.constant.URLConstants;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.util.ISDKBase64;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays with ONE store (channel 5002): buys the entity's goods under the order id the billing
 * server issued, sent as the developer payload; has the billing server verify the purchase
 * against that order; then consumes it (subscriptions are not consumed). The listener gets the
 * purchase's JSON, or a code: 90001 no network, 90002 cancelled by the user, 99999 a refused or
 * unreadable verification, otherwise ONE store's own code.
 */
public class OneStorePayHelper extends BaseHelper {

    /**
     * Created when the class loads, and getInstance returns it.
     */
    private static OneStorePayHelper instance = new OneStorePayHelper();

    /**
     * Replaced on every pay. The consume step uses whichever client the field holds when
     * verification answers.
     */
    private PurchaseClient purchaseClient;

    /**
     * The goods-type string for subscriptions. Any other type, point goods included, is bought as
     * in-app goods and consumed.
     */
    private String SUBS_GOODS = "11";               //SubsGoods

    private OneStorePayHelper() {
    }

    public static OneStorePayHelper getInstance() {
        if (instance == null) {
            synchronized (OneStorePayHelper.class) {
                if (instance == null) {
                    instance = new OneStorePayHelper();
                }
            }
        }
        return instance;
    }

    public void pay(final Context context, final PayEntity payEntity, final String orderId, final RequestListener<String> listener) {
        LogUtil.d("OneStorePayHelper pay start:" + payEntity + ", orderId:" + orderId);
        // Checked before any store work, so an offline call fails at once with 90001.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        // Decided once per pay and captured by both callbacks, so the product type and the consume
        // choice always agree.
        final boolean isSubs = SUBS_GOODS.equals(payEntity.getGoodsType());
        purchaseClient = PurchaseClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
                LogUtil.d("OneStorePayHelper onPurchasesUpdated: " + iapResult.getResponseCode() + ", " + iapResult.getMessage());
                // Only the first purchase in the list is verified. A successful result with an
                // empty list falls through to the last branch and reports the store's success code
                // as a failure.
                if (iapResult.isSuccess() && purchases != null && purchases.size() > 0) {
                    verifyOrder(context, payEntity, purchases.get(0), isSubs, listener);
                } else if (iapResult.getResponseCode() == PurchaseClient.ResponseCode.RESULT_USER_CANCELED) {
                    listener.onFailed(90002, iapResult.getMessage());
                } else {
                    // The store's response code becomes the listener code, and it is also put in
                    // front of the message.
                    listener.onFailed(iapResult.getResponseCode(), iapResult.getResponseCode() + ":" + iapResult.getMessage());
                }
            }
        }).build();
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                // A failed connection ends here, before any purchase flow starts.
                if (!iapResult.isSuccess()) {
                    listener.onFailed(iapResult.getResponseCode(), iapResult.getResponseCode() + ":" + iapResult.getMessage());
                    return;
                }
                // Subscriptions use the AUTO product type, and everything else uses INAPP. The
                // billing order id goes along as the developer payload.
                PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                        .setProductId(payEntity.getGoodsRegistId())
                        .setProductType(isSubs ? PurchaseClient.ProductType.AUTO : PurchaseClient.ProductType.INAPP)
                        .setDeveloperPayload(orderId)
                        .build();
                // The cast needs an Activity. Any other Context throws ClassCastException inside
                // this callback.
                purchaseClient.launchPurchaseFlow((Activity) context, params);
            }

            @Override
            public void onServiceDisconnected() {
                LogUtil.d("OneStorePayHelper purchaseClient onServiceDisconnected.");
            }
        });
    }

    private void verifyOrder(final Context context, final PayEntity payEntity,
                             final PurchaseData purchase, final boolean isSubs, final RequestListener<String> listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike order creation, this body carries no role name, price or goods id; the
            // receipt carries the purchase.
            jsonObject.put("account_id", payEntity.getUId());
            jsonObject.put("user_id", payEntity.getUId());
            jsonObject.put("role_id", payEntity.getRoleId());
            jsonObject.put("group_id", payEntity.getGroupId());
            jsonObject.put("goods_register_id", payEntity.getGoodsRegistId());
            jsonObject.put("media_channel_id", payEntity.getMediaChannelId());
            jsonObject.put("app_version", AppInfoUtil.getVersionName(context));
            // The receipt is {data, sign}, holding the store's original purchase JSON and its
            // signature. It is Base64-encoded from its default-charset bytes.
            JSONObject receipt = new JSONObject();
            receipt.put("data", purchase.getOriginalJson());
            receipt.put("sign", purchase.getSignature());
            jsonObject.put("receipt", ISDKBase64.encode(receipt.toString().getBytes()));
            // Verification is always posted under channel id "5002", whatever channel id created
            // the order.
            HttpUtil.post(context, AppInfoUtil.getUrlBilling() + URLConstants.VERIFY_ORDER, "5002", jsonObject, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("OneStorePayHelper verifyOrder post:onSuccess");
                    // When the server refuses or cannot be read, successAnswer has already told
                    // the listener, and the purchase is left unconsumed.
                    if (successAnswer(context, responseBody, listener) == null) {
                        return;
                    }
                    // Subscriptions finish here, and the listener gets the original purchase JSON.
                    if (isSubs) {
                        listener.onSuccess(0, purchase.getOriginalJson());
                        return;
                    }
                    // Consumption starts only after the server has accepted the receipt. If it
                    // fails, the listener gets the store's code with the product id in the
                    // message.
                    purchaseClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseData(purchase).build(), new ConsumeListener() {
                        @Override
                        public void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData) {
                            if (iapResult.isSuccess()) {
                                listener.onSuccess(0, purchase.getOriginalJson());
                            } else {
                                listener.onFailed(iapResult.getResponseCode(), purchase.getProductId() + ":" + iapResult.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("OneStorePayHelper verifyOrder post:onFailure");
                    // When the verify request fails over HTTP, the purchase stays unconsumed. The
                    // listener gets 90003 with the body, or 99999 when there is no body.
                    postFailed(context, statusCode, responseBody, listener);
                }
            });
        } catch (JSONException e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }
}
