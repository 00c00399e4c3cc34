/*
 * Both requests put the app key into a JSON body and post it with HttpUtil to the billing URL plus
 * a URLConstants path. Success callbacks go through successAnswer, which returns null once it has
 * already told the listener about a problem. Failure callbacks go through postFailed, which sends
 * failures with a body to the overridable onFailed. OneStorePayHelper extends this class and uses
 * the same three methods for its verify request.
 */
package com.ixraro.cyisdk.pay.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixraro.cyisdk.pay.constant.URLConstants;
import com.ixraro.cyisdk.pay.entiy.GoodsEntity;
import com.ixraro.cyisdk.pay.entiy.PayEntity;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing server requests every store helper shares: the goods list and order creation. The
 * server answers JSON whose "message" is "success" when it did the request, or says why it did
 * not. The listener gets 90003 for an HTTP failure with a body, and 99999 for a refusal (with the
 * server's message), a missing body or an unreadable answer.
 */
public class BaseHelper {

    /**
     * The goods the app sells, as the billing server lists them.
     */
    public void getGoodsListData(final Context context, final RequestListener<List<GoodsEntity>> listener) {
        LogUtil.d("BaseHelper getGoodsListData start.");
        try {
            JSONObject jsonObject = new JSONObject();
            // app_key is the only field this request sends, and the channel id comes from the app
            // settings, not from a caller.
            jsonObject.put("app_key", AppInfoUtil.getAppKey());
            // The catch below only sees JSONException thrown while the body is built. Problems
            // inside the callbacks are handled in the handler itself.
            HttpUtil.post(context, AppInfoUtil.getUrlBilling() + URLConstants.GOODS_LIST, AppInfoUtil.getChannelID(), jsonObject, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("BaseHelper getGoodsListData post:onSuccess");
                    JSONObject json = successAnswer(context, responseBody, listener);
                    // A null here means successAnswer has already reported the failure to the
                    // listener.
                    if (json == null) {
                        return;
                    }
                    List<GoodsEntity> goodsList;
                    try {
                        // The "data" array is turned back into text and parsed by Gson into
                        // GoodsEntity objects by field name. A missing or non-array "data" throws
                        // and ends in 99999.
                        goodsList = new Gson().fromJson(json.getJSONArray("data").toString(), new TypeToken<List<GoodsEntity>>() {
                        }.getType());
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                        return;
                    }
                    // Code 0 marks success.
                    listener.onSuccess(0, goodsList);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getGoodsListData post:onFailure");
                    postFailed(context, statusCode, responseBody, listener);
                }
            });
        } catch (JSONException e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Creates the order of a purchase under the store's channel id; the listener gets its order id.
     */
    public void getPayOrder(final Context context, String channelId, PayEntity entity, final RequestListener<String> listener) {
        LogUtil.d("BaseHelper getPayOrder start:" + channelId + ", " + entity);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_key", AppInfoUtil.getAppKey());
            // Both account ids take uId. JSONObject.put with a null value removes the key, so
            // entity fields left unset are missing from the body.
            jsonObject.put("account_id", entity.getUId());
            jsonObject.put("user_id", entity.getUId());
            jsonObject.put("role_id", entity.getRoleId());
            jsonObject.put("role_name", entity.getRoleName());
            jsonObject.put("group_id", entity.getGroupId());
            jsonObject.put("push_info", entity.getPushInfo());
            jsonObject.put("media_channel_id", entity.getMediaChannelId());
            jsonObject.put("goods_id", entity.getGoodsId());
            jsonObject.put("goods_register_id", entity.getGoodsRegistId());
            jsonObject.put("goods_name", entity.getGoodsName());
            jsonObject.put("goods_desc", entity.getGoodsDesc());
            jsonObject.put("goods_price", entity.getGoodsPrice());
            jsonObject.put("goods_num", entity.getGoodsNum());
            jsonObject.put("goods_type", entity.getGoodsType());
            jsonObject.put("app_version", AppInfoUtil.getVersionName(context));
            // The caller's channelId is used here, unlike the goods list, which reads the channel
            // from the app settings.
            HttpUtil.post(context, AppInfoUtil.getUrlBilling() + URLConstants.CREATE_ORDER, channelId, jsonObject, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("BaseHelper getPayOrder post:onSuccess");
                    JSONObject json = successAnswer(context, responseBody, listener);
                    if (json == null) {
                        return;
                    }
                    // optString returns "" for a missing order_id, so an answer marked "success"
                    // without an order id still fails with 99999.
                    if (json.optString("order_id").isEmpty()) {
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        return;
                    }
                    listener.onSuccess(0, json.optString("order_id"));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getPayOrder post:onFailure");
                    postFailed(context, statusCode, responseBody, listener);
                }
            });
        } catch (JSONException e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * An HTTP failure that came with a body: 90003 with the body.
     */
    protected void onFailed(Context context, int statusCode, String content, RequestListener<?> listener) {
        // This is an overridable hook. By default it reports the body with 90003.
        LogUtil.e("BaseHelper billing server failure " + statusCode + ": " + content);
        listener.onFailed(90003, content);
    }

    /**
     * The server's answer when its message is "success"; otherwise the listener hears why and
     * null is returned.
     */
    protected JSONObject successAnswer(Context context, byte[] responseBody, RequestListener<?> listener) {
        // A null body on an HTTP success is still treated as a failure, reported with the
        // localized unknown-error text.
        if (responseBody == null) {
            LogUtil.d("ResponseBody is null.");
            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            return null;
        }
        // The bytes are decoded with the platform's default charset, which is UTF-8 on Android.
        String content = new String(responseBody);
        LogUtil.d("onSuccess:content:" + content);
        try {
            JSONObject json = new JSONObject(content);
            // Only the exact text "success" passes. For example,
            // {"message":"success","order_id":"A1"} returns the object, while {"message":"sold
            // out"} makes the listener hear "sold out".
            if ("success".equals(json.optString("message"))) {
                return json;
            }
            // When "message" is missing, the fallback gives the localized unknown-error text.
            listener.onFailed(99999, json.optString("message", context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
        } catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, reports the parser's message
            // with 99999.
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
        return null;
    }

    /**
     * An HTTP failure: onFailed with its body, or 99999 when it has none.
     */
    protected void postFailed(Context context, int statusCode, byte[] responseBody, RequestListener<?> listener) {
        // The body decides the route: with a body the failure goes to onFailed (90003 unless
        // overridden), and without one the listener gets 99999.
        if (responseBody != null) {
            onFailed(context, statusCode, new String(responseBody), listener);
        } else {
            LogUtil.d("ResponseBody is null.");
            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
        }
    }
}
