package com.cyrotor.analytiks;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrotor.analytiks.stubs.AnalyticsServer;
import com.example.android.trivialdrivesample.util.IabHelper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Does the host's part for the launcher and the tests: serves the Analytics replacement on 127.0.0.1 from a
 * folder of data, plays the system's account picker and back key, and runs the main looper until the app settles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * Static so that the server, started once per class, and the tests' writes share one folder.
     */
    static File data;
    protected ActivityController<DashboardActivity> dashboard;

    @BeforeClass
    public static void serve() throws IOException {
        data = Files.createTempDirectory("analytiks-data").toFile();
        // Set before any app starts, so the app is given the replacement's root URL.
        System.setProperty(AnalytiksApplication.ROOT_URL_PROPERTY, AnalyticsServer.start(data).rootUrl());
    }

    @After
    public void forgetApp() throws Exception {
        // Pending work finishes before the bus is dropped.
        settle();
        // what the app registered lives on in the JVM: the next test's app starts with a bus of its own
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        // With the static instance null, the next EventBus.getDefault() creates a new bus.
        defaultBus.set(null, null);
        // The next test starts without the monthly subscription.
        IabHelper.setOwned(SkuManager.SKU_MONTHLY, false);
    }

    /** The sites the Analytics replacement serves: rows of id,name,website. */
    static void writeSites(String... rows) throws IOException {
        write("sites.csv", "id,name,website", rows);
    }

    /** The traffic it serves: rows of site,daysAgo,hour,source,socialNetwork,pageviews,visitors,visits. */
    static void writeTraffic(String... rows) throws IOException {
        write("traffic.csv", "site,daysAgo,hour,source,socialNetwork,pageviews,visitors,visits", rows);
    }

    /**
     * The header goes first, then the rows. Files.write replaces an existing file.
     */
    private static void write(String name, String header, String... rows) throws IOException {
        List<String> lines = new ArrayList<>(Arrays.asList(rows));
        lines.add(0, header);
        Files.write(new File(data, name).toPath(), lines);
    }

    DashboardActivity start() {
        // views animate as they draw, and the host draws the frames (see settle)
        ShadowView.setUseRealViewAnimations(true);
        // setup() runs create, start, postCreate, resume and visible.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        settle();
        return dashboard.get();
    }

    /** Taps the welcome page's button and answers the account picker with the account. */
    void signIn(String account) {
        DashboardActivity activity = dashboard.get();
        // The account is added before the tap, so it exists when the picker's answer names it.
        shadowOf(AccountManager.get(activity)).addAccount(new Account(account, "com.google"));
        activity.findViewById(R.id.button_select_account).performClick();
        settle();
        answer(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /** The activity that the dashboard started (for a result) answers, and the dashboard comes back. */
    void answer(int resultCode, Intent result) {
        // Taken before the dashboard pauses. It is null when nothing was started for a result, and
        // then only the pause and resume happen.
        ShadowActivity.IntentForResult request = shadowOf(dashboard.get()).getNextStartedActivityForResult();
        // This mirrors being covered and coming back: the result arrives after restart and before
        // resume, as on a device.
        dashboard.pause().stop().restart();
        if (request != null) {
            shadowOf(dashboard.get()).receiveResult(request.intent, resultCode, result);
        }
        dashboard.resume();
        settle();
    }

    /** Opens the activity that the dashboard started last. */
    ActivityController<? extends Activity> opened(Class<? extends Activity> type) {
        Intent intent = shadowOf(dashboard.get()).peekNextStartedActivity();
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
        settle();
        return opened;
    }

    /** The back key on an activity that the dashboard started. */
    void back(ActivityController<? extends Activity> top) {
        // onBackPressed sets the result and finishes. The result is read before the activity is
        // destroyed, and it is destroyed only after the dashboard has taken it back.
        top.get().onBackPressed();
        answer(shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        top.pause().stop().destroy();
    }

    /** The views of the type that are on the activity's screen, in the order of its view tree. */
    static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        List<T> shown = new ArrayList<>();
        collectShown(activity.getWindow().getDecorView(), type, shown);
        return shown;
    }

    private static <T extends View> void collectShown(View view, Class<T> type, List<T> shown) {
        // a page off the screen is left out with all it holds (Robolectric gives a WebView no size)
        if (!view.isShown() || view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (type.isInstance(view)) {
            shown.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectShown(((ViewGroup) view).getChildAt(i), type, shown);
        }
    }

    /** The text of the TextView with the id that is on the screen (of the current page), or null. */
    static String text(Activity activity, int id) {
        for (TextView view : shown(activity, TextView.class)) {
            if (view.getId() == id) {
                return view.getText().toString();
            }
        }
        return null;
    }

    /** The page that the chart on the screen loaded. */
    static String chart(Activity activity) {
        // Throws when no WebView is shown or when the shown one loaded nothing.
        return shadowOf(shown(activity, WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
    }

    /** A finger swipes the pages: to the next one (1) or the previous (-1). */
    void swipe(int direction) {
        // With direction 1, x goes from 500 to 200, a drag to the left that brings the next page;
        // with -1, it goes from 200 to 500.
        drag(direction > 0 ? 500 : 200, 400, -300 * direction, 0);
    }

    /** A finger pulls the page down to refresh it. */
    void pullToRefresh() {
        // Drags from (360, 300) down to (360, 900).
        drag(360, 300, 0, 600);
    }

    /** A finger closes the drawer if it is open, then drags over the dashboard from (x, y) by (dx, dy). */
    private void drag(int x, int y, int dx, int dy) {
        ((DrawerLayout) dashboard.get().findViewById(R.id.drawer_layout)).closeDrawers();
        settle();
        View screen = dashboard.get().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 20 ms apart, the tenth being the UP. For example, step 5 of a forward
            // swipe is at x 350, time down + 100.
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, step < 10 ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_UP, x + dx * step / 10, y + dy * step / 10, 0));
        }
        settle();
    }

    /**
     * Runs the main looper, moving its clock on and drawing the dashboard's frames (so that animations such as
     * the drawer's run), until the app's background work has been done for a while (a spinning progress
     * indicator never lets the looper fall idle).
     */
    void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The frames are drawn into an off-screen bitmap; only the drawing matters, not the
        // pixels.
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Stops after 20 rounds in a row with no background task running, or after 300 rounds,
        // which is at most 30 s of looper time.
        for (int i = 0, quiet = 0; i < 300 && quiet < 20; i++) {
            main.idleFor(Duration.ofMillis(100));
            if (dashboard != null) {
                View frame = dashboard.get().getWindow().getDecorView();
                // The drawing time follows the clock that idleFor moved, so animations advance
                // between frames.
                ReflectionHelpers.setField(ReflectionHelpers.getField(frame, "mAttachInfo"), "mDrawingTime",
                        SystemClock.uptimeMillis());
                frame.draw(screen);
            }
            try {
                // The real sleep gives the background threads time to run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Any active task starts the quiet count over.
            quiet = background.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }
}
