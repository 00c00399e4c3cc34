package com.ixraro.cyisdk.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.StringUtils;

/**
 * Shares on Twitter with an Android intent: the text with the url after it, and the image when
 * there is one. The Twitter app takes it when it is installed, else the player picks an app.
 */
public class TwitterHelper {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private static TwitterHelper instance = new TwitterHelper();

    /** The game's callback of the share in progress, as AccountManager hands it over. */
    public ISDKCallback<String> callback;

    private TwitterHelper() {
    }

    public static TwitterHelper getInstance() {
        return instance;
    }

    public void twitterShare(Context context, String text, String url, Uri uri, RequestListener<String> listener) {
        String content = StringUtils.isEmpty(url) ? text : (StringUtils.isEmpty(text) ? url : text + " " + url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (uri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        intent.setPackage(TWITTER_PACKAGE);
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, null);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            listener.onSuccess(0, content);
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(90001, "Twitter share Exception:" + e.getMessage());
        }
    }
}
