/*
 * Holds helpers used across the app. They turn the display's rotation into an orientation
 * constant, build a Core Reporting API request through the app's shared Analytics client, read a
 * stream into bytes, and report errors to the log and to the user as an alert dialog.
 */
package com.cyrotor.analytiks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import com.google.api.services.analytics.Analytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /**
     * The activity's current orientation as one of ActivityInfo.SCREEN_ORIENTATION_(REVERSE_)PORTRAIT|LANDSCAPE,
     * from the display's rotation and the device's natural orientation.
     */
    public static int getScreenOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // This is true when the device is portrait at rotation 0. A portrait phone turned to 90 is
        // both turned and wide, so the two agree; a landscape tablet at 0 is wide but not turned,
        // so they differ and the flag is false.
        boolean naturalPortrait = turned == (dm.widthPixels > dm.heightPixels);
        switch (rotation) {
            case Surface.ROTATION_0:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            // This branch takes ROTATION_270 and any other value; a naturally portrait device
            // turned to 270 is upside-down landscape.
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
    }

    /**
     * The Core Reporting API request of the site's metrics from one day to another (both included).
     */
    public static Analytics.Data.Ga.Get gaRequest(AnalyticsProfiles.ProfileInfo profileInfo, Calendar from,
            Calendar to, String metrics, String dimensions) throws IOException {
        // A new formatter is made per call because SimpleDateFormat isn't safe to share between
        // threads, and Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The Core Reporting API names a view by its id prefixed with "ga:".
        return AnalytiksApplication.getAnalyticsClient().data().ga()
                .get("ga:" + profileInfo.id, day.format(from.getTime()), day.format(to.getTime()), metrics)
                .setDimensions(dimensions);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, writing only the n bytes each call filled; an empty stream
        // gives an empty array, and the stream is left open for the caller.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void logAndShow(Activity activity, String tag, Exception e) {
        Log.e(tag, "Request failed", e);
        // Falls back to toString when the exception has no message; a bare NullPointerException,
        // for example, shows its class name.
        show(activity, e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public static void logAndShowError(Activity activity, String tag, String message) {
        Log.e(tag, message);
        show(activity, message);
    }

    private static void show(Activity activity, String message) {
        // No dialog is shown on an activity that is finishing, so in that case the message only
        // reaches the log.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public static void popup(Context context, String title, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
