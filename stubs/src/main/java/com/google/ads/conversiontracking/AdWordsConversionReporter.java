package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google's AdWords conversion tracking SDK
 * (com.google.ads.conversiontracking.AdWordsConversionReporter). An ad service: it reports to
 * no one and only logs the conversion it is asked to report.
 */
public class AdWordsConversionReporter {

    private static final String TAG = "AdWordsConversion";

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        Log.d(TAG, "reportWithConversionId id=" + conversionId + " label=" + label + " value=" + value
                + " repeatable=" + isRepeatable + " package=" + context.getPackageName());
    }
}
