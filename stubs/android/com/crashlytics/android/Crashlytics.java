// Stand-in for Crashlytics crash reporting (not served by any registry): what the app reports is
// written to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
