/*
 * Checks the dashboard's first start: the welcome button and the open drawer, then the about
 * screen. It also checks that a second start in the same test keeps the drawer closed.
 */
package com.cyrotor.analytiks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;

public class DashboardActivityTest extends AppHost {

    @Test
    public void firstStartShowsWelcomeOpensDrawerOnceAndAbout() {
        DashboardActivity activity = start();

        assertTrue(activity.findViewById(R.id.button_select_account).isShown());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

        activity.findViewById(R.id.navigation_about).performClick();
        Activity about = opened(AboutActivity.class).get();
        // The about text is the second shown TextView in view-tree order.
        assertEquals(activity.getString(R.string.about_text), shown(about, TextView.class).get(1).getText().toString());

        // Destroying the dashboard and starting it again keeps the stored preferences, so the
        // second start is not a first run.
        dashboard.pause().stop().destroy();
        DashboardActivity again = start();
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
    }
}
