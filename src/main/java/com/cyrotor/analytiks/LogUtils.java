/*
 * Routes the app's logging to Crashlytics through Fabric. initLogging registers Crashlytics, and
 * the other methods report breadcrumbs, named events and caught exceptions through it.
 */
package com.cyrotor.analytiks;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class LogUtils {
    static final String TAG = "AnalytiksApp";
    static final boolean sIsDebug = false;

    public static void initLogging(Context context) {
        Fabric.with(context, new Crashlytics());
    }

    /**
     * Wraps an event name so sendEvent can report it as a non-fatal exception.
     */
    public static class EventException extends Exception {
        private static final long serialVersionUID = -7248454202601423751L;

        public EventException(String message) {
            super(message);
        }
    }

    public static void sendEvent(String str) {
        Crashlytics.logException(new EventException(str));
    }
    
    public static void leaveBreadcrumb(String str) {
        Crashlytics.log(str);
    }

    /**
     * Writes the stack trace to logcat as well as sending it to Crashlytics.
     */
    public static void sendException(Exception e) {
        Log.e(TAG, "Exception logged", e);
        Crashlytics.logException(e);
    }

}
