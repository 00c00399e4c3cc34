/*
 * Builds a GET call to the Cafe API from a path plus query parameters, and turns the JSON body
 * into one object of the result type for a RequestListener. Callers chain param() before
 * execute(), and the parameters stay on the instance for every later execute(). On success the
 * listener gets onSuccess and then onFinally with the result. An unreadable body, an empty body or
 * an HTTP failure skips onSuccess and goes straight to onFinally with a null result and a
 * PlugError.
 */
package com.naver.plug.core.api.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.naver.plug.core.api.PlugError;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * A GET request to the Cafe API, whose address is the setting naver.cafe_api_url. The JSON answer
 * is read into the result type. It goes through HttpUtil: on a Looper thread it runs in the
 * background and the listener is called back on that Looper; on a thread without one it runs there.
 */
public class Request<T> {

    public static final String CAFE_API_URL = "naver.cafe_api_url";
    private static final Gson gson = new Gson();

    private final String path;
    private final Class<T> resultType;
    private final RequestParams params = new RequestParams();

    public Request(String path, Class<T> resultType) {
        this.path = path;
        this.resultType = resultType;
    }

    public Request<T> param(String name, Object value) {
        // Each value is stored as its String.valueOf text, so a null value is sent as the text
        // "null".
        params.put(name, String.valueOf(value));
        return this;
    }

    public void execute(Context context, final RequestListener<T> listener) {
        String url = AppInfoUtil.getMetaData(CAFE_API_URL) + path;
        HttpUtil.get(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                T result;
                try {
                    // A missing body is parsed as "", for which Gson returns null instead of
                    // throwing, so it ends in the empty-answer branch below.
                    result = gson.fromJson(responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8), resultType);
                } catch (JsonParseException e) {
                    listener.onFinally(null, new PlugError("unreadable answer from " + url + ": " + e.getMessage()));
                    return;
                }
                if (result == null) {
                    listener.onFinally(null, new PlugError("empty answer from " + url));
                    return;
                }
                // The finally makes onFinally run even when onSuccess throws, and the exception
                // still leaves this handler afterwards.
                try {
                    listener.onSuccess(result);
                } finally {
                    listener.onFinally(result, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When there is no body, the Throwable's own text is used in the log and in the
                // PlugError message.
                String body = responseBody == null ? String.valueOf(error) : new String(responseBody, StandardCharsets.UTF_8);
                LogUtil.e("Cafe request failed " + url + " " + statusCode + " " + body);
                listener.onFinally(null, new PlugError(statusCode + " " + body));
            }
        });
    }
}
