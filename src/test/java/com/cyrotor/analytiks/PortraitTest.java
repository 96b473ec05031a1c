/*
 * Drives the dashboard of the first of two signed-in sites through the stub Analytics server. The
 * before method writes the site and traffic rows, starts the dashboard and signs in. Each test
 * then reads the shown values, swipes between site pages, pulls to refresh or recreates the
 * activity. Traffic rows follow the
 * site,daysAgo,hour,source,socialNetwork,pageviews,visitors,visits layout, so only daysAgo 0
 * counts as today.
 */
package com.cyrotor.analytiks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class PortraitTest extends AppHost {

    DashboardActivity activity;

    @Before
    public void twoSitesSignedIn() throws IOException {
        writeSites("1,Alpha,http://alpha.example", "2,Beta,http://beta.example");
        // Alpha's rows 7, 14, 21 and 28 days ago are each a whole week apart, so each lands in its
        // own Sunday-start week of the weekly chart.
        writeTraffic(
                "1,0,0,(direct),(not set),10,6,7",
                "1,0,0,facebook.com,Facebook,5,3,3",
                "1,0,0,t.co,Twitter,5,2,2",
                "1,1,0,(direct),(not set),15,9,9",
                "1,7,0,(direct),(not set),70,1,1",
                "1,14,0,(direct),(not set),60,1,1",
                "1,21,0,(direct),(not set),50,1,1",
                "1,28,0,(direct),(not set),40,1,1",
                "2,0,0,(direct),(not set),3,2,2");
        activity = start();
        signIn("user@example.com");
    }

    /**
     * Today's Alpha rows sum to 10+5+5 = 20 pageviews and 6+3+2 = 11 visitors. Facebook and
     * Twitter give 5 of the 20 each, which is 25%, and no row comes from Google. The chart regex
     * uses (?s) so that .* spans line breaks, and it needs 40, 50 and 60 in that order but not
     * side by side.
     */
    @Test
    public void theFirstSitesDashboardShowsItsNumbersAndWeeklyChart() {
        assertEquals("Alpha", text(activity, R.id.textView_website));
        assertEquals("20", text(activity, R.id.textView_pageviews));
        assertEquals("25%", text(activity, R.id.textView_pageviews_yesterday));
        assertEquals("11", text(activity, R.id.textView_visitors));
        assertEquals("25%", text(activity, R.id.textView_pageviews_facebook));
        assertEquals("25%", text(activity, R.id.textView_pageviews_twitter));
        assertEquals("0%", text(activity, R.id.textView_pageviews_google));
        // the five weeks, oldest first: 28, 21 and 14 days ago
        assertTrue(chart(activity).matches("(?s).*week\\('[^']+', 40, .*week\\('[^']+', 50, .*week\\('[^']+', 60, .*"));
    }

    @Test
    public void pullToRefreshReloadsTheSiteOnlyWithNetwork() throws IOException {
        // Raises today's Alpha pageviews from 20 to 30 on the server. Swiping to Beta and back
        // must still show 20, and only the pull to refresh fetches 30.
        writeTraffic("1,0,0,(direct),(not set),30,6,7", "2,0,0,(direct),(not set),3,2,2");
        swipe(1);
        swipe(-1);
        assertEquals("cached for half an hour", "20", text(activity, R.id.textView_pageviews));

        pullToRefresh();
        assertEquals("30", text(activity, R.id.textView_pageviews));

        // With no active network, the next refresh is expected to end in the connectivity toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullToRefresh();
        assertEquals("No network connectivity!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTurnedDashboardsOldPageNoLongerTakesTheSitesData() {
        Fragment page = ((ProfilesAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
        assertTrue(EventBus.getDefault().isRegistered(page));

        // The activity field keeps the instance from before recreate, so the new dashboard is read
        // through dashboard.get().
        dashboard.recreate();
        settle();
        assertFalse(EventBus.getDefault().isRegistered(page));
        assertEquals("Alpha", text(dashboard.get(), R.id.textView_website));
    }

    @Test
    public void swipingShowsTheNextSite() {
        swipe(1);

        assertEquals("Beta", text(activity, R.id.textView_website));
        assertEquals("3", text(activity, R.id.textView_pageviews));
    }
}
