/*
 * Checks the Data extract methods against hand-built Core Reporting API answers, where each test
 * gives its rows and the sums they must produce. The ga helper turns comma-separated strings into
 * GaData rows for a site named Alpha.
 */
package com.cyrotor.analytiks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.api.services.analytics.model.GaData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DataTest extends AppHost {

    /** GaData of the site with rows of comma-separated values, as the Core Reporting API answers. */
    static GaData ga(String... rows) {
        List<List<String>> list = new ArrayList<>();
        for (String row : rows) {
            // String.split drops trailing empty cells, and no cell can hold a comma.
            list.add(Arrays.asList(row.split(",")));
        }
        return new GaData().setTotalResults(list.size()).setRows(list)
                .setProfileInfo(new GaData.ProfileInfo().setProfileName("Alpha"));
    }

    @Test
    public void pageviewsCompareYesterdayAndLastMonthUpToTheSameHour() {
        // month day hour pageviews; now is December 15th, 10 o'clock
        Data.PageViewsData december = Data.extractPageviews(
                ga("12,15,09,5", "12,15,11,7", "12,14,10,3", "12,14,11,100", "11,15,10,8", "11,15,11,50", "11,30,00,70"),
                10, 15, 12, "December", 14, 12, 11, "November");
        assertEquals("Alpha", december.profileName);
        assertEquals(12, december.pgToday);
        // Yesterday is cut at the same hour: 12,14,10 adds 3, while 12,14,11 with 100 comes after
        // hour 10 and is left out.
        assertEquals(3, december.pgYesterday);
        // This month counts every hour so far: 5 + 7 + 3 + 100 = 115.
        assertEquals(115, december.pgThisMonth);
        // Last month stops at the same day and hour: only 11,15,10 with 8 counts, and 11,15,11 and
        // day 30 fall after that point.
        assertEquals(8, december.pgLastMonth);

        // now is January 1st, 10 o'clock: yesterday was last month
        Data.PageViewsData january = Data.extractPageviews(
                ga("01,01,05,4", "12,31,09,6", "12,31,11,9", "12,01,10,2"),
                10, 1, 1, "January", 31, 12, 12, "December");
        assertEquals(4, january.pgToday);
        // Yesterday is the previous month's last day, still cut at hour 10: 6 counts and 9 does
        // not.
        assertEquals(6, january.pgYesterday);
        assertEquals(4, january.pgThisMonth);
        // Day 1 at hour 10 with 2 counts, while both day-31 rows come after that point.
        assertEquals(2, january.pgLastMonth);
    }

    @Test
    public void visitorsOfTodayAndThisMonth() {
        Data.VisitorsData visitors = Data.extractVisitors(ga("12,15,4", "12,14,6", "11,15,100"),
                10, 15, 12, "December", 14, 12, 11, "November");
        assertEquals(4, visitors.visitorsToday);
        // This is today's 4 plus yesterday's 6; the previous month's 100 is left out.
        assertEquals(10, visitors.visitorsThisMonth);
    }

    @Test
    public void sourcesAreFoundByTheirNames() {
        Data.SourcesData sources = Data.extractSources(
                ga("15,m.facebook.com,5", "15,facebook.com,1", "15,t.co,2", "15,google,3", "14,facebook.com,10", "14,google.com,1"), 15);
        // Different hosts add up to one network: 5 + 1 today and 5 + 1 + 10 for the month for the
        // first, and 3 + 1 for the third network's month.
        assertArrayEquals(new int[] {6, 2, 3, 16, 2, 4}, new int[] {sources.pgFacebookToday, sources.pgTwitterToday,
                sources.pgGoogleToday, sources.pgFacebookMonth, sources.pgTwitterMonth, sources.pgGoogleMonth});
    }

    @Test
    public void portraitChartHasAWeekARowLabelledByTheDayItBegan() {
        Calendar fourWeeksBack = Calendar.getInstance();
        fourWeeksBack.set(2026, Calendar.NOVEMBER, 12);
        Data.PortraitChartData chart = Data.extractPortraitChart(
                ga("46,2026,10", "47,2026,20", "48,2026,30", "49,2026,40", "50,2026,50"), fourWeeksBack);
        assertArrayEquals(new int[] {10, 20, 30, 40, 50}, chart.pageviewsPerWeek);
        // Each label is seven days after the one before it, starting at fourWeeksBack.
        assertEquals("'12 NOV' '19 NOV' '26 NOV' '03 DEC'", chart.fwb + " " + chart.thwb + " " + chart.twb + " " + chart.owb);

        // across New Year the rows are six (the last week is split between the years), and all six come back from a parcel
        Data.PortraitChartData newYear = Data.extractPortraitChart(
                ga("49,2026,1", "50,2026,2", "51,2026,3", "52,2026,4", "53,2026,5", "1,2027,6"), fourWeeksBack);
        Parcel parcel = Parcel.obtain();
        newYear.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at what was written.
        parcel.setDataPosition(0);
        // All six values survive, so the array's size isn't fixed at five.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, Data.PortraitChartData.CREATOR.createFromParcel(parcel).pageviewsPerWeek);
    }

    @Test
    public void landscapeLeftHasPageviewsAndUniquesAMonth() {
        Data.LandscapeLeftPageViewsData months = Data.extractLandscapeLeftPageViewsChart(
                ga("2026,11,10,1", "2026,12,20,2"));
        assertEquals("Alpha", months.websiteName);
        // There are ten slots a month, filled from the front in row order, with 0 where no row was
        // given.
        assertArrayEquals(new int[] {10, 20, 0, 0, 0, 0, 0, 0, 0, 0}, months.pageViews);
        assertArrayEquals(new int[] {1, 2, 0, 0, 0, 0, 0, 0, 0, 0}, months.uniques);
    }

    @Test
    public void landscapeRightHasTheThreeMostVisitingNetworksButNotTheUnset() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1; in January, adding -1 month also steps back
        // a year.
        String thisMonth = now.get(Calendar.YEAR) + "," + (now.get(Calendar.MONTH) + 1) + ",";
        now.add(Calendar.MONTH, -1);
        String lastMonth = now.get(Calendar.YEAR) + "," + (now.get(Calendar.MONTH) + 1) + ",";
        Data.LandscapeRightSocialNetsVisitsData networks = Data.extractLandscapeRightSocialNetsVisitsChart(ga(
                lastMonth + "(not set),100", lastMonth + "Facebook,5", lastMonth + "Google+,2", lastMonth + "LinkedIn,1",
                lastMonth + "Twitter,3", thisMonth + "Facebook,6", thisMonth + "Google+,4"));
        // Without the (not set) row's 100, the totals are 11, 6, 3 and 1, and the network with 1
        // is dropped.
        assertEquals(Arrays.asList("Facebook", "Google+", "Twitter"), networks.socialNets);
        // Index 8 is last month and 9 is this month, each in socialNets order; a network with no
        // row this month gets 0.
        assertArrayEquals(new int[] {5, 2, 3}, networks.visits[8]);
        assertArrayEquals(new int[] {6, 4, 0}, networks.visits[9]);
    }
}
