package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Facebook's app events logger: an event is logged (tag "FacebookEvents") with its
 * parameters instead of being sent.
 */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("FacebookEvents", "logEvent " + eventName + " " + parameters);
    }
}
