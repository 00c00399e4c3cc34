package com.facebook.share.widget;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. Like ShareDialog, for a Messenger message.
 */
public class MessageDialog extends ShareDialog {

    public MessageDialog(Activity activity) {
        super(activity);
    }

    @Override
    String where() {
        return "message";
    }
}
