/*
 * Checks the two kinds of data Settings keeps in the app's shared preferences: load timestamps per
 * screen and per site, and the ordered site list with its split point.
 */
package com.cyrotor.analytiks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.cyrotor.analytiks.AnalyticsProfiles.ProfileInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsTest extends AppHost {

    final SharedPreferences settings = AnalytiksApplication.getSettings();
    final ProfileInfo alpha = new ProfileInfo("1", "Alpha", "http://alpha.example");
    final ProfileInfo beta = new ProfileInfo("2", "Beta", null);

    @Test
    public void aScreenOfASiteRemembersWhenItWasLastLoadedUntilReset() {
        long before = System.currentTimeMillis();
        // The first call for a screen and site gives 0 and stores the current time, so the second
        // call gives a time at or after before. Another screen name or another site has its own
        // entry and still gives 0.
        assertEquals(0L, Settings.getLastTimestampAndUpdate(settings, "PORTRAIT", alpha));
        assertTrue(Settings.getLastTimestampAndUpdate(settings, "PORTRAIT", alpha) >= before);
        assertEquals(0L, Settings.getLastTimestampAndUpdate(settings, "LANDSCAPE_LEFT", alpha));
        assertEquals(0L, Settings.getLastTimestampAndUpdate(settings, "PORTRAIT", beta));

        Settings.resetLatestTimestamp(settings);
        assertEquals(0L, Settings.getLastTimestampAndUpdate(settings, "PORTRAIT", alpha));
    }

    @Test
    public void theSitesAreStoredInTheirOrderWithTheSplitPoint() {
        assertNull(Settings.getProfileInfosSplit(settings));

        // Beta is put ahead of Alpha and has a null website, so the stored list must come back in
        // the given order, not sorted by id, and with the null website.
        Settings.setProfileInfos(settings, new AnalyticsProfiles.ProfileInfosSplit(
                new ArrayList<>(Arrays.asList(beta, alpha)), 1));
        AnalyticsProfiles.ProfileInfosSplit stored = Settings.getProfileInfosSplit(settings);
        assertEquals(Arrays.asList(beta, alpha), stored.profileInfos);
        assertEquals(1, stored.splitPoint);
    }
}
