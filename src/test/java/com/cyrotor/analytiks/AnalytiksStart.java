/*
 * Drives the app from system properties and prints screens rather than checking results. It copies
 * a data folder into the served one, sets the orientation, starts the dashboard and optionally
 * signs in. It then plays a comma-separated list of actions, letting the app settle and printing
 * mTop's screen after each one. Actions that open an activity move mTop to it, and back returns
 * mTop to the dashboard, so choose and upgrade act on the screen opened last.
 */
package com.cyrotor.analytiks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts Analytiks in its host, Robolectric, against the Analytics API replacement, and prints what the screen
 * shows after each step:
 * mvn test -Dtest=AnalytiksStart [-Daccount=you@example.com] [-Dorientation=portrait|landscape|reverse-landscape]
 * [-Ddata=stubs/data] [-Dactions=about,sites,choose:NAME,upgrade,back,swipe,swipe-back,refresh,offline]
 */
public class AnalytiksStart extends AppHost {

    /**
     * This is the activity whose screen print shows: the dashboard, or the one that about or sites
     * opened.
     */
    private ActivityController<? extends Activity> mTop;
    /**
     * Counts the toasts already printed, so that each toast is printed once.
     */
    private int mToasts;

    @Test
    public void run() throws IOException {
        // The files land in AppHost's data folder, which is the folder being served.
        for (File file : new File(System.getProperty("data", "stubs/data")).listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        String orientation = System.getProperty("orientation", "portrait");
        if (!orientation.equals("portrait")) {
            // Any orientation other than portrait takes landscape resources; with wide metrics,
            // rotation 270 makes Utils.getScreenOrientation report reverse landscape.
            RuntimeEnvironment.setQualifiers("+land");
        }
        if (orientation.equals("reverse-landscape")) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        }
        start();
        mTop = dashboard;
        print("started");

        String account = System.getProperty("account");
        if (account != null) {
            signIn(account);
            print("signed in as " + account + " (the account picker answered)");
        }
        for (String action : System.getProperty("actions", "").split(",")) {
            // The default empty property splits into one empty action, which is skipped.
            if (action.isEmpty()) {
                continue;
            } else if (action.equals("about") || action.equals("sites")) {
                dashboard.get().findViewById(action.equals("about") ? R.id.navigation_about
                        : R.id.navigation_site_manager).performClick();
                // The click only records the started intent; opened then builds the activity from
                // it.
                mTop = opened(action.equals("about") ? AboutActivity.class : SitesManagerActivity.class);
            } else if (action.startsWith("choose:")) {
                ListView sites = (ListView) mTop.get().findViewById(R.id.sites_list);
                for (int i = 0; i < sites.getCount(); i++) {
                    // Rows hold the site names from the adapter, so every row whose name matches
                    // gets a click.
                    if (sites.getItemAtPosition(i).equals(action.substring("choose:".length()))) {
                        sites.performItemClick(sites.getChildAt(i), i, sites.getItemIdAtPosition(i));
                    }
                }
            } else if (action.equals("upgrade")) {
                // Only the sites screen has this button, so upgrade must come after sites.
                mTop.get().findViewById(R.id.button_upgrade).performClick();
            } else if (action.equals("back")) {
                // Hands the opened activity's result back to the dashboard before the dashboard
                // becomes mTop again.
                back(mTop);
                mTop = dashboard;
            } else if (action.startsWith("swipe")) {
                // swipe goes to the next page; swipe-back, or any other action that starts with
                // swipe, goes to the previous one.
                swipe(action.equals("swipe") ? 1 : -1);
            } else if (action.equals("refresh")) {
                pullToRefresh();
            } else if (action.equals("offline")) {
                shadowOf((ConnectivityManager) dashboard.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo(null);
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
            settle();
            print(action);
        }
    }

    private void print(String step) {
        Activity activity = mTop.get();
        System.out.println("=== " + step + ": " + activity.getClass().getSimpleName());
        // Drawer and pager state exist only on the dashboard.
        if (activity == dashboard.get()) {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            System.out.println("drawer: " + (((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                    .isDrawerOpen(Gravity.LEFT) ? "open" : "closed"));
            // Pages are counted from 1, so the second page of three prints "page 2 of 3".
            System.out.println("page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
                    + (activity.findViewById(R.id.viewPagerIndicator).isShown() ? ", indicator shown" : ""));
        }
        for (TextView view : shown(activity, TextView.class)) {
            if (view.getText().length() > 0) {
                // Each line names the view by its resource entry name, or "-" when it has no id,
                // and adds [x] or [ ] for a checkable view.
                System.out.println("  " + (view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId())
                        : "-") + ": " + view.getText() + (view instanceof Checkable
                        ? (((Checkable) view).isChecked() ? " [x]" : " [ ]") : ""));
            }
        }
        for (WebView chart : shown(activity, WebView.class)) {
            if (shadowOf(chart).getLastLoadDataWithBaseURL() != null) {
                System.out.println("chart page:\n" + shadowOf(chart).getLastLoadDataWithBaseURL().data);
            }
        }
        // The latest dialog stays recorded after it closes, so it is printed only while it is
        // showing.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
