package com.cyrotor.analytiks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LandscapeTest extends AppHost {

    @Before
    public void sidewaysWithOneSite() throws IOException {
        // A wide screen makes rotation 0 plain landscape and ROTATION_270 reverse landscape, the
        // two screens tested here.
        RuntimeEnvironment.setQualifiers("+land");
        writeSites("1,Alpha,http://alpha.example");
    }

    /** Traffic on the first day of each of the last ten months but the month monthsBack leftOut. */
    static void writeTenMonthsOfTraffic(int leftOut) throws IOException {
        List<String> traffic = new ArrayList<>();
        // Direct traffic falls with age: monthsBack 0 has 100 pageviews and 10 visitors,
        // monthsBack 9 has 10 and 1, so each month's numbers differ.
        for (int monthsBack = 0; monthsBack < 10; monthsBack++) {
            if (monthsBack == leftOut) {
                continue;
            }
            // The first of the month exists in every month, so each month gets exactly one day of
            // traffic; on the 15th, monthsBack 0 gives daysAgo 14.
            LocalDate first = LocalDate.now().minusMonths(monthsBack).withDayOfMonth(1);
            long daysAgo = ChronoUnit.DAYS.between(first, LocalDate.now());
            traffic.add("1," + daysAgo + ",0,(direct),(not set)," + 10 * (10 - monthsBack) + "," + (10 - monthsBack) + ",50");
            // Social rows carry visits only (5, 3, 2, 1), so LinkedIn's 1 ranks fourth.
            traffic.add("1," + daysAgo + ",0,facebook.com,Facebook,0,0,5");
            traffic.add("1," + daysAgo + ",0,t.co,Twitter,0,0,3");
            traffic.add("1," + daysAgo + ",0,plus.google.com,Google+,0,0,2");
            traffic.add("1," + daysAgo + ",0,linkedin.com,LinkedIn,0,0,1");
        }
        writeTraffic(traffic.toArray(new String[0]));
    }

    /** The chart's rows: each row's numbers in the order that they stand in it. */
    static List<String> chartRows(String page, String row) {
        List<String> rows = new ArrayList<>();
        // Every match is one row, its groups joined by spaces, e.g. "NOW 100 10".
        for (Matcher m = Pattern.compile(row).matcher(page); m.find(); ) {
            StringBuilder numbers = new StringBuilder();
            for (int group = 1; group <= m.groupCount(); group++) {
                numbers.append(group > 1 ? " " : "").append(m.group(group));
            }
            rows.add(numbers.toString());
        }
        return rows;
    }

    /** The chart's label of the month monthsBack. */
    static String monthLabel(int monthsBack) {
        // The chartRows patterns match the label with [A-Z]+, so it must be upper case.
        return monthsBack == 0 ? "NOW" : LocalDate.now().minusMonths(monthsBack).getMonth()
                .getDisplayName(TextStyle.SHORT, Locale.getDefault()).toUpperCase();
    }

    @Test
    public void landscapeShowsTenMonthsOfPageviewsAndVisitors() throws IOException {
        writeTenMonthsOfTraffic(4);
        DashboardActivity activity = start();
        signIn("user@example.com");

        assertEquals("Alpha", text(activity, R.id.textView_website));
        assertEquals(activity.getString(R.string.pageviews), shown(activity, android.widget.TextView.class).get(1).getText());
        List<String> expected = new ArrayList<>();
        for (int monthsBack = 9; monthsBack >= 0; monthsBack--) {
            // The left-out month still expects a row of zeros, because the stub server fills every
            // period of a time-only query.
            expected.add(monthLabel(monthsBack) + (monthsBack == 4 ? " 0 0" : " " + 10 * (10 - monthsBack) + " " + (10 - monthsBack)));
        }
        List<String> rows = chartRows(chart(activity), "\\['([A-Z]+)', (\\d+), '[^']*', (\\d+), '[^']*'\\]");
        assertEquals(expected, rows);
    }

    @Test
    public void reverseLandscapeShowsTheThreeMostVisitingSocialNetworks() throws IOException {
        writeTenMonthsOfTraffic(6);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        DashboardActivity activity = start();
        signIn("user@example.com");

        assertEquals("Facebook", text(activity, R.id.textView_chart_label1));
        assertEquals("Twitter", text(activity, R.id.textView_chart_label2));
        assertEquals("Google+", text(activity, R.id.textView_chart_label3));
        assertNull(text(activity, R.id.not_social_enough));
        List<String> expected = new ArrayList<>();
        for (int monthsBack = 9; monthsBack >= 0; monthsBack--) {
            // The charted numbers are visits, since pageviews of the social rows are all 0.
            expected.add(monthLabel(monthsBack) + (monthsBack == 6 ? " 0 0 0" : " 5 3 2"));
        }
        List<String> rows = chartRows(chart(activity), "\\['([A-Z]+)', (\\d+), '[^']*', (\\d+), '[^']*', (\\d+), '[^']*'\\]");
        assertEquals(expected, rows);
    }

    @Test
    public void reverseLandscapeOfASiteWithoutSocialTrafficSaysSo() throws IOException {
        writeTraffic("1,0,0,(direct),(not set),10,5,5");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        DashboardActivity activity = start();
        signIn("user@example.com");

        assertEquals(activity.getString(R.string.not_social_enough), text(activity, R.id.not_social_enough));
    }
}
