/*
 * Holds process-wide state: at startup it builds the shared Analytics client from an OAuth
 * credential for the saved account, and it keeps one cache per report type keyed by ProfileInfo.
 * Each doAsyncs method computes date ranges and starts AsyncLoad tasks; their onDataReady stores
 * extracted data in the matching cache, and their onFinish reads it back, tags it with the profile
 * and posts it on the EventBus. Because CommonAsync calls only onFinish for a skipped load, a
 * skipped refresh reposts whatever the cache last held. The same instance listens for task spawned
 * and consumed events and keeps a per-profile count that drives progress and refresh-end events.
 */
package com.cyrotor.analytiks;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cyrotor.analytiks.AnalyticsProfiles.ProfileInfo;
import com.cyrotor.analytiks.Data.LandscapeLeftPageViewsData;
import com.cyrotor.analytiks.Data.LandscapeRightSocialNetsVisitsData;
import com.cyrotor.analytiks.Data.PageViewsData;
import com.cyrotor.analytiks.Data.PortraitChartData;
import com.cyrotor.analytiks.Data.SourcesData;
import com.cyrotor.analytiks.Data.VisitorsData;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.model.GaData;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AnalytiksApplication extends Application {

    /**
     * Short wrapper over the default greenrobot EventBus; posted events reach every registered
     * subscriber, including this application's onEventMainThread methods.
     */
    public static class EB {
        public static void post(Object event) {
            EventBus.getDefault().post(event);
        }
    }

    static final String APP_NAME = "AnalytiksApp";

    // the Analytics API's root URL; a system property points the app at another server
    static final String ROOT_URL_PROPERTY = "analytiks.rootUrl";

    /**
     * Assigned in onCreate; getSettings returns null before that.
     */
    private static SharedPreferences mSettings;

    public static SharedPreferences getSettings() {
        return mSettings;
    }

    private static Analytics mAnalyticsClient;

    private static GoogleAccountCredential mCredential;

    private final HttpTransport mHttpTransport = AndroidHttp.newCompatibleTransport();

    private final JsonFactory mJsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Last extracted data per profile for each report. Lookups rely on ProfileInfo's hash-based
     * equality, and Hashtable rejects null keys and values.
     */
    private static Hashtable<ProfileInfo, PageViewsData> mPageViewsData = new Hashtable<>();
    private static Hashtable<ProfileInfo, VisitorsData> mVisitorsData = new Hashtable<>();
    private static Hashtable<ProfileInfo, SourcesData> mSourcesData = new Hashtable<>();
    private static Hashtable<ProfileInfo, PortraitChartData> mPortraitChartData = new Hashtable<>();
    private static Hashtable<ProfileInfo, LandscapeLeftPageViewsData> mLandscapeLeftPageViewsData = new Hashtable<>();
    private static Hashtable<ProfileInfo, LandscapeRightSocialNetsVisitsData> mLandscapeRightSocialNetsVisitsData = new Hashtable<>();

    /**
     * Loads started but not yet consumed, per profile; changed only by the two event handlers
     * below on the main thread and emptied by resetAsyncCounters.
     */
    private static Hashtable<ProfileInfo, Integer> sNumAsyncTasks = new Hashtable<>();

    public void onCreate() {
        super.onCreate();
        // Stored first, because isNetworkAvailable returns false while sContext is null and
        // CommonAsync then skips every load.
        sContext = this;
        LogUtils.initLogging(this);
        mSettings = getApplicationContext().getSharedPreferences(APP_NAME, 0);

        // Registration is what lets the onEventMainThread methods receive Popup,
        // AsyncResponseSpawned and AsyncResponseConsumed events on the main thread.
        EventBus.getDefault().register(this);

        List<String> scopes = Arrays.asList("https://www.googleapis.com/auth/analytics");
        mCredential = GoogleAccountCredential.usingOAuth2(this, scopes);
        // The account comes from the "accountName" setting; when none has been saved the
        // credential starts with no account selected.
        mCredential.setSelectedAccountName(mSettings.getString("accountName", null));

        mAnalyticsClient = new Analytics.Builder(mHttpTransport, mJsonFactory, mCredential).setApplicationName("Analytiks")
                .setRootUrl(System.getProperty(ROOT_URL_PROPERTY, Analytics.DEFAULT_ROOT_URL)).build();
    }

    public static Analytics getAnalyticsClient() {
        return mAnalyticsClient;
    }
    
    public static GoogleAccountCredential getCredential() {
        return mCredential;
    }

    /**
     * Drops every profile's counter at once; a task still running afterwards consumes against a
     * missing entry, which the consumed handler treats as zero.
     */
    public static void resetAsyncCounters() {
        sNumAsyncTasks.clear();
    }

    private static Context sContext = null;

    public static boolean isNetworkAvailable() {
        if(sContext == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void onEventMainThread(Popup popup) {
        Utils.popup(getApplicationContext(), popup.title, popup.message);
    }

    public void onEventMainThread(AsyncResponseSpawned asyncResponseSpawned) {
        // A missing entry starts from 0. Only the step from 0 to 1 posts ProgressBarShow and
        // AutoRefreshStart, so three loads spawned together for one profile give counts 1, 2, 3
        // and a single show.
        Integer numAsyncTasks = sNumAsyncTasks.get(asyncResponseSpawned.profileInfo);
        numAsyncTasks = numAsyncTasks == null ? 0 : numAsyncTasks;

        numAsyncTasks++;
        sNumAsyncTasks.put(asyncResponseSpawned.profileInfo, numAsyncTasks);
        Log.i("asd", "increasing uniqueId: " + asyncResponseSpawned.profileInfo + ", count = " + numAsyncTasks);
        if (numAsyncTasks == 1) {
            EB.post(new DashboardActivity.ProgressBarShow(asyncResponseSpawned.profileInfo));
            EB.post(new DashboardActivity.AutoRefreshStart());
        }
    }

    public void onEventMainThread(AsyncResponseConsumed asyncResponseConsumed) {
        Integer numAsyncTasks = sNumAsyncTasks.get(asyncResponseConsumed.profileInfo);
        // Decrements the profile's count, or uses 0 when it has no entry. Hide is posted only when
        // the result is exactly 0, as in 1 to 0 or a missing entry; a count already at 0 becomes
        // −1, posts no hide and is clamped back to 0 below.
        numAsyncTasks = numAsyncTasks != null ? --numAsyncTasks : 0;

        Log.i("asd", "reducing uniqueId: " + asyncResponseConsumed.profileInfo + ", count = " + numAsyncTasks);
        if (numAsyncTasks == 0) EB.post(new DashboardActivity.ProgressBarHide(asyncResponseConsumed.profileInfo));

        numAsyncTasks = numAsyncTasks < 0 ? 0 : numAsyncTasks;
        sNumAsyncTasks.put(asyncResponseConsumed.profileInfo, numAsyncTasks);

        // Sums the pending loads of every profile, so RefreshEnded waits for all of them: counts
        // A:0 and B:2 give a total of 2 and no event.
        int total = 0;
        for(Integer val: sNumAsyncTasks.values()) {
            total += val;
        }

        if (total == 0) {
            EB.post(new DashboardActivity.RefreshEnded());
        }
    }

    /**
     * Posted by CommonAsync.onPreExecute for each load that will actually go to the network.
     */
    public static class AsyncResponseSpawned {

        public AsyncResponseSpawned(ProfileInfo profileInfo) {
            this.profileInfo = profileInfo;
        }

        public ProfileInfo profileInfo;
    }

    /**
     * Counterpart event that lowers the counter the spawned event raised.
     */
    public static class AsyncResponseConsumed {

        public AsyncResponseConsumed(ProfileInfo profileInfo) {
            this.profileInfo = profileInfo;
        }

        public ProfileInfo profileInfo;
    }

    /**
     * Carries a title and message that the handler above shows through Utils.popup.
     */
    public static class Popup {

        public final String title;
        public final String message;

        public Popup(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    public static void doAsyncsPortrait(final ProfileInfo profileInfo) throws IOException {
        // Read and updated under the "PORTRAIT" key; every load started here, including the nested
        // sources load, is judged against this one timestamp by CommonAsync's refresh window.
        final long lastTimestamp = Settings.getLastTimestampAndUpdate(getSettings(), "PORTRAIT", profileInfo);

        final Calendar today = Calendar.getInstance();
        final Calendar yesterday = Calendar.getInstance();

        yesterday.add(Calendar.DATE, -1);

        final Calendar aMonthAgo = Calendar.getInstance();

        // Back one month, then to its first day: run on 15 March, aMonthAgo is 1 February at the
        // current time of day, so the pageviews and visitors queries span the whole previous month
        // plus this one.
        aMonthAgo.add(Calendar.MONTH, -1);
        aMonthAgo.set(Calendar.DAY_OF_MONTH, 1);

        // Pageviews by month, day and hour. The extractor gets today's hour, date and month,
        // yesterday's date and month, and the earlier month, each month number plus 1 because
        // Calendar.MONTH counts from 0, along with month names in the default locale.
        new AsyncLoad(profileInfo, Utils.gaRequest(profileInfo, aMonthAgo, today, "ga:pageviews", "ga:month, ga:day, ga:hour"), lastTimestamp) {
            @Override
            protected void onDataReady(GaData result) throws IOException {
                mPageViewsData.put(profileInfo, Data.extractPageviews(result,
                        today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.DATE), today.get(Calendar.MONTH) + 1, new SimpleDateFormat("MMMM", Locale.getDefault()).format(today.getTime()),
                        yesterday.get(Calendar.DATE), yesterday.get(Calendar.MONTH) + 1, aMonthAgo.get(Calendar.MONTH) + 1, new SimpleDateFormat("MMMM", Locale.getDefault()).format(aMonthAgo.getTime())));
            }

            @Override
            protected void onFinish() throws IOException {
                PageViewsData pageviews = mPageViewsData.get(profileInfo);

                if(pageviews != null) {
                    pageviews.profileInfo = profileInfo;
                }

                // Posted whether or not the cache holds data for this profile.
                EB.post(pageviews);

                // The sources load is chained here rather than started with the others because its
                // result is posted together with pageviews.pgToday and pgThisMonth, which exist
                // only once pageviews is available.
                if(pageviews != null) {
                    Calendar beginningOfCurrentMonth = Calendar.getInstance();
                    // First day of the current month at the current time of day, so 15 March
                    // becomes 1 March.
                    beginningOfCurrentMonth.set(Calendar.DATE, 1);

                    // In the filter syntax a comma means OR, "=@" means contains and "==" means
                    // exact match, so only rows whose source contains facebook or google, or
                    // equals t.co, are counted.
                    new AsyncLoad(profileInfo, Utils.gaRequest(profileInfo, beginningOfCurrentMonth, today,
                            "ga:pageviews", "ga:day,ga:source").setFilters("ga:source=@facebook,ga:source=@google,ga:source==t.co"), lastTimestamp) {

                        @Override
                        protected void onDataReady(GaData result) throws IOException {
                            mSourcesData.put(profileInfo, Data.extractSources(result, today.get(Calendar.DATE)));
                        }

                        @Override
                        protected void onFinish() throws IOException {
                            SourcesData sources = mSourcesData.get(profileInfo);

                            if (sources != null) {
                                sources.profileInfo = profileInfo;
                            }

                            // A null sources value is still wrapped and posted alongside the
                            // pageview totals.
                            EB.post(new DashboardFragment.SourcePaintData(sources, pageviews.pgToday, pageviews.pgThisMonth));
                        }

                        @Override
                        protected void onException(Throwable t) {
                            LogUtils.leaveBreadcrumb("onException while fetching portrait sources for profileId " + profileInfo.id);
                        }
                    }.execute();
                }
            }

            @Override
            protected void onException(Throwable t) {
                LogUtils.leaveBreadcrumb("onException while fetching today's pageviews for profileId " + profileInfo.id);
            }
        }.execute();

        new AsyncLoad(profileInfo,
                Utils.gaRequest(profileInfo, aMonthAgo, today, "ga:visitors", "ga:month, ga:day"), lastTimestamp) {

            @Override
            protected void onDataReady(GaData result) throws IOException {
                mVisitorsData.put(profileInfo, Data.extractVisitors(result,
                        today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.DATE), today.get(Calendar.MONTH) + 1, new SimpleDateFormat("MMMM", Locale.getDefault()).format(today.getTime()),
                        yesterday.get(Calendar.DATE), yesterday.get(Calendar.MONTH) + 1, aMonthAgo.get(Calendar.MONTH) + 1, new SimpleDateFormat("MMMM", Locale.getDefault()).format(aMonthAgo.getTime())));
            }

            @Override
            protected void onFinish() throws IOException {
                VisitorsData visitorsData = mVisitorsData.get(profileInfo);

                if(visitorsData != null) {
                    visitorsData.profileInfo = profileInfo;
                }

                EB.post(visitorsData);
            }

            @Override
            protected void onException(Throwable t) {
                LogUtils.leaveBreadcrumb("onException while fetching portrait visitors for profileId " + profileInfo.id);
            }
        }.execute();

        final Calendar aMonthAgoExact = Calendar.getInstance();

        // 28 days expressed in seconds, 28 × 24 × 60 × 60 = 2,419,200, which fits an int; unlike
        // aMonthAgo this keeps the exact instant and is not aligned to a month start, and the
        // query groups pageviews by week and year.
        aMonthAgoExact.add(Calendar.SECOND, -28 * 24 * 60 * 60);

        new AsyncLoad(profileInfo,
                Utils.gaRequest(profileInfo, aMonthAgoExact, today, "ga:pageviews", "ga:week, ga:year"), lastTimestamp) {

            @Override
            protected void onDataReady(GaData result) throws IOException {
                mPortraitChartData.put(profileInfo, Data.extractPortraitChart(result, aMonthAgoExact));
            }

            @Override
            protected void onFinish() throws IOException {
                PortraitChartData portraitChartData = mPortraitChartData.get(profileInfo);

                if(portraitChartData != null) {
                    portraitChartData.profileInfo = profileInfo;
                }

                EB.post(portraitChartData);
            }

            @Override
            protected void onException(Throwable t) {
                LogUtils.leaveBreadcrumb("onException while fetching portrait chart for profileId " + profileInfo.id);
            }
        }.execute();
    }

    public static void doAsyncsLandscapeLeft(final ProfileInfo profileInfo) throws IOException {
        // Its own "LANDSCAPE_LEFT" key keeps this screen's refresh window independent of the
        // portrait and right-hand loads.
        final long lastTimestamp = Settings.getLastTimestampAndUpdate(getSettings(), "LANDSCAPE_LEFT", profileInfo);

        final Calendar today = Calendar.getInstance();
        final Calendar backNineMonths = Calendar.getInstance();

        // Nine months back, then to that month's first day: from 15 March this gives 1 June of the
        // previous year, so ten calendar months including the current one are covered.
        backNineMonths.add(Calendar.MONTH, -9);
        backNineMonths.set(Calendar.DAY_OF_MONTH, 1);

        // Pageviews and visitors per year and month, with both metrics in one comma-separated
        // string.
        new AsyncLoad(profileInfo,
                Utils.gaRequest(profileInfo, backNineMonths, today, "ga:pageviews, ga:visitors", "ga:year, ga:month"), lastTimestamp) {

            @Override
            protected void onDataReady(GaData result) {
                mLandscapeLeftPageViewsData.put(profileInfo, Data.extractLandscapeLeftPageViewsChart(result));
            }

            @Override
            protected void onFinish() throws IOException {
                LandscapeLeftPageViewsData pageViews = mLandscapeLeftPageViewsData.get(profileInfo);

                if(pageViews != null) {
                    pageViews.profileInfo = profileInfo;
                }

                EB.post(pageViews);
            }

            @Override
            protected void onException(Throwable t) {
                LogUtils.leaveBreadcrumb("onException while fetching landscape left data for profileId " + profileInfo.id);
            }
        }.execute();
    }

    public static void doAsyncsLandscapeRight(final ProfileInfo profileInfo) throws IOException {
        // Separate "LANDSCAPE_RIGHT" timestamp, so this load can be fetched while the left-hand
        // one is skipped.
        final long lastTimestamp = Settings.getLastTimestampAndUpdate(getSettings(), "LANDSCAPE_RIGHT", profileInfo);

        final Calendar today = Calendar.getInstance();

        final Calendar backNineMonths = Calendar.getInstance();
        backNineMonths.add(Calendar.MONTH, -9);
        backNineMonths.set(Calendar.DAY_OF_MONTH, 1);

        // Visits per year, month and social network over the same ten-month range as the left-hand
        // chart.
        new AsyncLoad(profileInfo,
                Utils.gaRequest(profileInfo, backNineMonths, today, "ga:visits", "ga:year, ga:month, ga:socialNetwork"), lastTimestamp) {

            @Override
            protected void onDataReady(GaData result) {
                mLandscapeRightSocialNetsVisitsData.put(profileInfo, Data.extractLandscapeRightSocialNetsVisitsChart(result));
            }

            @Override
            protected void onFinish() throws IOException {
                LandscapeRightSocialNetsVisitsData socialNetVisits = mLandscapeRightSocialNetsVisitsData.get(profileInfo);

                if(socialNetVisits != null) {
                    socialNetVisits.profileInfo = profileInfo;
                }

                EB.post(socialNetVisits);
            }

            @Override
            protected void onException(Throwable t) {
                LogUtils.leaveBreadcrumb("onException while fetching landscape right data for profileId " + profileInfo.id);
            }
        }.execute();
    }

}
