/*
 * Checks that Utils.getScreenOrientation turns the display rotation into a screen orientation
 * constant relative to the device's natural orientation, for both a phone and a tablet.
 */
package com.cyrotor.analytiks;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Surface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

public class UtilsTest extends AppHost {

    @Test
    public void screenOrientationFollowsTheRotationFromTheDevicesNaturalOrientation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 360 by 640 dp screen is tall and 640 by 360 is wide. An upright phone is tall, so at
        // rotation 90 or 270 it is wide, and a tablet is the other way round.
        String phone = "w360dp-h640dp", phoneTurned = "w640dp-h360dp";
        Object[][] cases = {
                // a phone, upright in portrait
                {phone, Surface.ROTATION_0, SCREEN_ORIENTATION_PORTRAIT},
                {phoneTurned, Surface.ROTATION_90, SCREEN_ORIENTATION_LANDSCAPE},
                {phone, Surface.ROTATION_180, SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {phoneTurned, Surface.ROTATION_270, SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                // a tablet, upright in landscape
                {phoneTurned, Surface.ROTATION_0, SCREEN_ORIENTATION_LANDSCAPE},
                {phone, Surface.ROTATION_90, SCREEN_ORIENTATION_PORTRAIT},
                {phoneTurned, Surface.ROTATION_180, SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {phone, Surface.ROTATION_270, SCREEN_ORIENTATION_REVERSE_PORTRAIT},
        };
        for (Object[] c : cases) {
            RuntimeEnvironment.setQualifiers((String) c[0]);
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation((Integer) c[1]);
            // Each case sets both the screen shape and the rotation before the call. For example,
            // the tall shape at ROTATION_90 must give PORTRAIT (the tablet case), while the wide
            // shape at ROTATION_90 gives LANDSCAPE (the phone case). The message names the failing
            // pair.
            assertEquals(c[0] + " turned " + c[1], c[2], Utils.getScreenOrientation(activity));
        }
    }
}
