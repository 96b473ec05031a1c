/*
 * Signs in against three stub sites, with traffic only for Alpha, and checks what the dashboard
 * offers. It covers the free number of site pages, all of them with the monthly subscription, and
 * the welcome page when the list is null or empty. It also covers the dialogs for an account
 * without sites and for a failed request.
 */
package com.cyrotor.analytiks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;

public class SignInTest extends AppHost {

    @Before
    public void threeSites() throws IOException {
        writeSites("1,Alpha,http://alpha.example", "2,Beta,http://beta.example",
                "3,Gamma,http://gamma.example");
        writeTraffic("1,0,0,(direct),(not set),10,6,7");
    }

    @Test
    public void signInShowsTheFirstSiteAndOnlyTheFreeSites() {
        DashboardActivity activity = start();
        signIn("user@example.com");

        assertEquals("Alpha", text(activity, R.id.textView_website));
        assertEquals(SkuManager.SITES_FREE_COUNT, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("user@example.com", AnalytiksApplication.getSettings().getString(DashboardActivity.PREF_ACCOUNT_NAME, null));

        // sites without their list: the welcome page again
        ((ProfilesAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter())
                .setProfileIdsSplit(new AnalyticsProfiles.ProfileInfosSplit(null, SkuManager.SITES_FREE_COUNT));
        settle();
        assertTrue(activity.findViewById(R.id.button_select_account).isShown());
    }

    @Test
    public void anEmptyListOfSitesShowsTheWelcomePage() {
        Settings.setProfileInfos(AnalytiksApplication.getSettings(),
                new AnalyticsProfiles.ProfileInfosSplit(new ArrayList<AnalyticsProfiles.ProfileInfo>(), SkuManager.SITES_FREE_COUNT));
        DashboardActivity activity = start();
        signIn("user@example.com");

        assertTrue(activity.findViewById(R.id.button_select_account).isShown());
    }

    @Test
    public void theMonthlySubscriptionShowsAllSites() {
        // The billing stub reports as owned only the skus passed to setOwned, so the monthly sku
        // is marked before the activity starts and queries its inventory.
        IabHelper.setOwned(SkuManager.SKU_MONTHLY, true);
        DashboardActivity activity = start();
        signIn("user@example.com");

        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void anAccountWithoutSitesIsTold() throws IOException {
        // Called with no rows, this makes the stub server's profile list come back empty.
        writeSites();
        start();
        signIn("user@example.com");

        assertEquals("No Profiles found!", shadowOf(getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedRequestIsShown() throws IOException {
        start();
        signIn("user@example.com");
        // Emptying the site list after sign-in makes the stub server answer the refresh's data
        // request for site 1 with 403, as it does for any id not in sites.csv.
        writeSites();
        pullToRefresh();

        assertTrue(shadowOf(getLatestAlertDialog()).getMessage().toString().contains("403 Forbidden"));
    }
}
