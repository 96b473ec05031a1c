/*
 * Opens the sites manager from the dashboard's navigation, with three stub sites and traffic only
 * for Gamma. It checks choosing a site and upgrading without payment.
 */
package com.cyrotor.analytiks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class SitesManagerTest extends AppHost {

    DashboardActivity activity;
    ActivityController<? extends Activity> sitesManager;

    @Before
    public void threeSitesInTheSitesManager() throws IOException {
        writeSites("1,Alpha,http://alpha.example", "2,Beta,http://beta.example",
                "3,Gamma,http://gamma.example");
        writeTraffic("3,0,0,(direct),(not set),7,5,5");
        activity = start();
        signIn("user@example.com");
        activity.findViewById(R.id.navigation_site_manager).performClick();
        sitesManager = opened(SitesManagerActivity.class);
    }

    @Test
    public void choosingASiteShowsItsDashboard() {
        ListView sites = (ListView) sitesManager.get().findViewById(R.id.sites_list);
        // Only the first two sites start checked; Gamma, unchecked, is then chosen by clicking
        // position 2.
        assertEquals("{0=true, 1=true, 2=false}", sites.getCheckedItemPositions().toString());

        sites.performItemClick(sites.getChildAt(2), 2, sites.getItemIdAtPosition(2));
        // Going back returns to the dashboard, which then shows Gamma with the 7 pageviews of its
        // only traffic row.
        back(sitesManager);

        assertEquals("Gamma", text(activity, R.id.textView_website));
        assertEquals("7", text(activity, R.id.textView_pageviews));
    }

    @Test
    public void upgradingUnpaidDoesNotGoThrough() {
        // The billing stub's purchase flow always reports billing unavailable, so the upgrade ends
        // in the failure toast.
        sitesManager.get().findViewById(R.id.button_upgrade).performClick();
        settle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The upgrade did not go through"));
    }
}
