package com.ixraro.cyisdk.core.utils;

import android.content.Context;
import android.os.Looper;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the SDK's servers (and the Cafe API). The SDK calls it from its own worker threads, which have no
 * Looper: there the request runs synchronously on that thread; on a Looper thread it runs in the
 * background and the handler is called back on that Looper.
 */
public class HttpUtil {

    public static final String HEADER_CHANNEL = "channel_id";
    private static final int TIMEOUT = 15 * 1000;

    private static final AsyncHttpClient asyncClient = newClient(new AsyncHttpClient());
    private static final AsyncHttpClient syncClient = newClient(new SyncHttpClient());

    private static AsyncHttpClient newClient(AsyncHttpClient client) {
        client.setTimeout(TIMEOUT);
        client.setMaxRetriesAndTimeout(0, TIMEOUT);
        return client;
    }

    private static AsyncHttpClient client() {
        return Looper.myLooper() == null ? syncClient : asyncClient;
    }

    /** POSTs the JSON body with the channel id in the channel header. */
    public static void post(Context context, String url, String channelId, JSONObject body,
                            AsyncHttpResponseHandler handler) {
        post(context, url, channelId, body, true, handler);
    }

    /** POSTs the JSON body; the channel header is sent only when withChannel is set. */
    public static void post(Context context, String url, String channelId, JSONObject body,
                            boolean withChannel, AsyncHttpResponseHandler handler) {
        LogUtil.d("HttpUtil post " + url + " " + body);
        Header[] headers = withChannel ? new Header[]{new BasicHeader(HEADER_CHANNEL, channelId)} : new Header[0];
        StringEntity entity = new StringEntity(body.toString(), StandardCharsets.UTF_8);
        client().post(context, url, headers, entity, "application/json", handler);
    }

    /** POSTs the parameters as a form. */
    public static void postNewAccount(Context context, String url, Map<String, String> params,
                                      AsyncHttpResponseHandler handler) {
        LogUtil.d("HttpUtil postNewAccount " + url + " " + params);
        client().post(context, url, new RequestParams(params), handler);
    }

    /** GETs the url with the parameters. */
    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        LogUtil.d("HttpUtil get " + url + " " + params);
        client().get(context, url, params, handler);
    }

    /**
     * POSTs the form to a server that answers {"code", "info"|"msg"}: code "0" hands the info, as
     * JSON text, to the callback; another code, an unreadable answer (99999), a failed request
     * (90003) or no network (90001) is the callback's error.
     */
    public static void postForInfo(final Context context, String url, Map<String, String> params,
                                   final ISDKCallback callback) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            callback.onError(new ISDKException(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint"))));
            return;
        }
        postNewAccount(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if ("0".equals(result.getString("code"))) {
                        callback.onSuccess(result.get("info").toString());
                    } else {
                        callback.onError(new ISDKException(result.getInt("code"), result.optString("msg")));
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                    callback.onError(new ISDKException(99999, String.valueOf(e.getMessage())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onError(new ISDKException(90003, responseBody == null ? String.valueOf(error) : new String(responseBody)));
            }
        });
    }
}
