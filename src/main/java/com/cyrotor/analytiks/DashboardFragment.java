/*
 * Shows web-analytics figures for the single profile stored in this fragment's arguments. On
 * resume, if the hosting DashboardActivity reports that profile as current, doAsyncs asks
 * AnalytiksApplication to start the loads for the present screen orientation. Results come back as
 * EventBus events on the main thread. Each handler drops events for other profiles, then fills
 * text views or fills an HTML chart template from assets with String.format and loads it into the
 * WebView. The six data handlers post AsyncResponseConsumed on AnalytiksApplication.EB whatever
 * the outcome; the two progress-bar handlers only toggle visibility.
 */
package com.cyrotor.analytiks;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment with a WebView who tells the graphics to the user.
 */
public class DashboardFragment extends Fragment {
    /**
     * Base URL given to loadDataWithBaseURL, so relative references inside the generated chart
     * pages resolve against the app's assets folder.
     */
    public final static String ASSET_PATH = "file:///android_asset/";
    static final String TAG = "AnalytiksApp";

    /**
     * mNotSocialEnough is hidden when the view is created and is made visible only when a
     * social-nets result has an empty list.
     */
    private View mLabel1, mLabel2, mLabel3, mProgressBar, mNotSocialEnough;
    private TextView mTvWebsite, mTvPageviewsToday, mTvPageviewsYesterday,
            mTvPageviewsMonth, mTvPageviewsLastMonth, mTvMonthName,
            mTvVisitorsToday, mTvVisitorsMonth, mTvPageviewsFacebook,
            mTvPageviewsTwitter, mTvPageviewsGoogle, mTvPageviewsFacebookMonth,
            mTvPageviewsTwitterMonth, mTvPageviewsGoogleMonth, mTvlabel1, mTvlabel2, mTvlabel3,
            mTvLastMonthName;
    /**
     * The two containers hold the alternative label groups: the pageviews/visitors labels for the
     * left-landscape chart and the social-net labels for the right-landscape chart.
     */
    private View mSocialnetsContainer, mPgContainer, mMainView;

    /**
     * Every chart handler replaces this WebView's whole page with a freshly formatted HTML string.
     */
    private WebView mWebViewGraph;

    /**
     * Bundle key under which newInstance stores the profile and getProfileInfo reads it back.
     */
    private static final String KEY_PROFILE_INFO = "PROFILE_INFO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // greenrobot EventBus rejects registering a subscriber that is already registered, so
        // unregistering first keeps this call from failing. Registration lasts from onCreate to
        // onDestroy, which is longer than the view's lifetime, so events can arrive while no view
        // exists.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getProfileInfo needs the arguments bundle set by newInstance; a fragment built without
        // it fails here.
        Log.i("qwer", "creating view for " + this.toString() + " with profileId=" + getProfileInfo().id);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.dashboard_fragment, container, false);
        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the event handlers can reach the views; onEventMainThread(PageViewsData) skips
        // its update while this is still null.
        mMainView = view;
        Log.i("qwer", "setting view " + view.toString() + " for " + this.toString() +
                " with profileId=" + getProfileInfo().id);

        mProgressBar = mMainView.findViewById(R.id.refresh_progress);
        mNotSocialEnough = mMainView.findViewById(R.id.not_social_enough);
        // findViewById returns null when the inflated layout has no view with that id, hence the
        // null checks before hiding.
        if (null != mNotSocialEnough) {
            mNotSocialEnough.setVisibility(View.GONE);
        }
        mTvWebsite = (TextView) mMainView.findViewById(R.id.textView_website);
        mTvPageviewsToday = (TextView) mMainView.findViewById(R.id.textView_pageviews);
        mTvPageviewsYesterday = (TextView) mMainView.findViewById(R.id.textView_pageviews_yesterday);
        mTvMonthName = (TextView) mMainView.findViewById(R.id.textView_monthName);
        mTvPageviewsMonth = (TextView) mMainView.findViewById(R.id.textView_pageviews_month);
        mTvLastMonthName = (TextView)mMainView.findViewById(R.id.textView_lastMonthName);
        mTvPageviewsLastMonth = (TextView) mMainView.findViewById(R.id.textView_pageviews_last_month);
        mTvVisitorsToday = (TextView) mMainView.findViewById(R.id.textView_visitors);
        mTvVisitorsMonth = (TextView) mMainView.findViewById(R.id.textView_visitors_month);

        mTvPageviewsFacebook = (TextView) mMainView.findViewById(R.id.textView_pageviews_facebook);
        mTvPageviewsTwitter = (TextView) mMainView.findViewById(R.id.textView_pageviews_twitter);
        mTvPageviewsGoogle = (TextView) mMainView.findViewById(R.id.textView_pageviews_google);
        mTvPageviewsFacebookMonth = (TextView) mMainView.findViewById(R.id.textView_pageviews_facebook_month);
        mTvPageviewsTwitterMonth = (TextView) mMainView.findViewById(R.id.textView_pageviews_twitter_month);
        mTvPageviewsGoogleMonth = (TextView) mMainView.findViewById(R.id.textView_pageviews_google_month);

        mPgContainer = mMainView.findViewById(R.id.labels_pageviews_and_visitors);
        mSocialnetsContainer = mMainView.findViewById(R.id.labels_socialnets);

        mLabel1 = mMainView.findViewById(R.id.chart_label1_container);
        mTvlabel1 = (TextView) mMainView.findViewById(R.id.textView_chart_label1);

        mLabel2 = mMainView.findViewById(R.id.chart_label2_container);
        mTvlabel2 = (TextView) mMainView.findViewById(R.id.textView_chart_label2);

        mLabel3 = mMainView.findViewById(R.id.chart_label3_container);
        mTvlabel3 = (TextView) mMainView.findViewById(R.id.textView_chart_label3);

        // Both label groups start hidden; the left-landscape handler reveals the pageviews group
        // and the right-landscape handler the social-nets group.
        if (null != mPgContainer) {
            mPgContainer.setVisibility(View.GONE);
        }

        if (null != mSocialnetsContainer) {
            mSocialnetsContainer.setVisibility(View.GONE);
        }

        // prepare Webview
        mWebViewGraph = (WebView) view.findViewById(R.id.webview_graph);
        // The chart pages are generated HTML run with JavaScript enabled, which is why the method
        // suppresses the SetJavaScriptEnabled lint warning.
        WebSettings webSettings = mWebViewGraph.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        // 0xFF000000 is opaque black in ARGB, so the view shows black before and around the loaded
        // page.
        mWebViewGraph.setBackgroundColor(0xFF000000);
        mWebViewGraph.setHapticFeedbackEnabled(false);
        // Returning true consumes the long click, so the WebView's own long-press handling, such
        // as text selection, never starts.
        mWebViewGraph.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // getActivity returns null when the fragment is detached; the cast assumes the host is
            // always a DashboardActivity.
            DashboardActivity dba = (DashboardActivity)getActivity();
            if (null == dba) {
                Log.i("qwer", "skipping doAsync due to null activity for " +
                        this.getClass().getSimpleName() + " profileId=" + getProfileInfo().id);
            } else if (!dba.isProfileInfoCurrent(getProfileInfo())) {
                Log.i("qwer",
                        "skipping doAsync for " + this.getClass().getSimpleName() + " profileId=" +
                                getProfileInfo().id);
            } else {
                doAsyncs(dba, DashboardFragment.this);
            }
        } catch (IOException e) {
            // An IOException from doAsyncs is reported through LogUtils instead of crashing
            // onResume.
            LogUtils.sendException(e);
        }
    }

    /**
     * The profile is stored as a Parcelable in the arguments rather than a field, because the
     * fragment manager keeps arguments when it recreates the fragment.
     */
    public static DashboardFragment newInstance(AnalyticsProfiles.ProfileInfo profileInfo) {
        DashboardFragment df = new DashboardFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PROFILE_INFO, profileInfo);
        df.setArguments(args);
        Log.i("qwer", "created " + df.toString() + " for profileId=" + profileInfo.id);
        return df;
    }

    /**
     * Callers rely on this for every profile comparison, so equals on ProfileInfo decides which
     * events a fragment accepts.
     */
    public AnalyticsProfiles.ProfileInfo getProfileInfo() {
        return getArguments().getParcelable(KEY_PROFILE_INFO);
    }

    /**
     * Shows the refresh progress bar when the event is for this fragment's profile.
     */
    public void onEventMainThread(DashboardActivity.ProgressBarShow p) {
        if (p.profileInfo.equals(getProfileInfo())) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the refresh progress bar, but only for an event whose profile equals this fragment's
     * profile.
     */
    public void onEventMainThread(DashboardActivity.ProgressBarHide p) {
        if (p.profileInfo.equals(getProfileInfo())) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("DefaultLocale")
    public void onEventMainThread(Data.PageViewsData pd) {
        try {
            if (null == pd) {
                Log.i("qwer", "skipping repaintPageviews due to null pageViewsData for " +
                        this.getClass().getSimpleName() + " profileId=" + getProfileInfo().id);
                return;
            }
            if (!pd.profileInfo.equals(getProfileInfo())) {
                return;
            }
            if (null == mMainView) {
                Log.i("qwer", "skipping repaintPageviews due to null mainView for " +
                        this.getClass().getSimpleName() + " profileId=" + getProfileInfo().id);
                return;
            }
            mTvWebsite.setText(pd.profileName);
            mTvPageviewsToday.setText(Integer.toString(pd.pgToday));
            // Shows the change relative to today, not a count: round((today − yesterday) × 100 /
            // today). With 200 today and 150 yesterday that is 50 × 100 / 200 = 25, shown as
            // "25%"; with 0 today the text is minus infinity, which also avoids dividing by zero.
            mTvPageviewsYesterday.setText(pd.pgToday == 0 ? "-\u221E" :
                    Integer.toString((int) Math.round((pd.pgToday - pd.pgYesterday) * 100.0 / pd.pgToday)) + "%");
            // toUpperCase uses the default locale here, which is why the method suppresses the
            // DefaultLocale lint warning.
            mTvMonthName.setText("THIS MONTH (" + pd.todayMonthName.toUpperCase() + ")");
            mTvPageviewsMonth.setText(Integer.toString(pd.pgThisMonth));
            mTvLastMonthName.setText(pd.lastMonthName.toUpperCase());
            // Computed as 100 − lastMonth × 100 / thisMonth. With 400 this month and 500 last
            // month: 100 − 125 = −25, shown as "-25%". A zero month total shows minus infinity
            // instead of dividing.
            mTvPageviewsLastMonth.setText(pd.pgThisMonth == 0 ? "-\u221E" :
                    Integer.toString((int) Math.round(
                            100.0 - (pd.pgLastMonth * 100.0 / pd.pgThisMonth))) + "%");
        } finally {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
        }
    }

    @SuppressLint("DefaultLocale")
    public void onEventMainThread(Data.VisitorsData vd) {
        if (null == vd) {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
            return;
        }
        try {
            if (!vd.profileInfo.equals(getProfileInfo())) {
                return;
            }
            mTvVisitorsToday.setText(Integer.toString(vd.visitorsToday));
            mTvVisitorsMonth.setText(Integer.toString(vd.visitorsThisMonth));
        } finally {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
        }
    }

    /**
     * Carries SourcesData together with the today and month page-view totals that
     * onEventMainThread(SourcePaintData) uses as denominators for the referral shares.
     */
    public static class SourcePaintData {
        public Data.SourcesData sourcesData;
        public int todayTotalPageViews;
        public int monthTotalPageViews;
        public SourcePaintData(Data.SourcesData sourcesData, int todayTotalPageViews,
                               int monthTotalPageViews) {
            this.sourcesData = sourcesData;
            this.todayTotalPageViews = todayTotalPageViews;
            this.monthTotalPageViews = monthTotalPageViews;
        }
    }

    public void onEventMainThread(SourcePaintData result) {
        try {
            // Both a null wrapper and a null sourcesData return early, but the finally block still
            // posts AsyncResponseConsumed.
            if (null == result || null == result.sourcesData) {
                return;
            }
            Data.SourcesData sd = result.sourcesData;
            int todayTotalPageViews = result.todayTotalPageViews;
            int monthTotalPageViews = result.monthTotalPageViews;

            if (!sd.profileInfo.equals(getProfileInfo())) {
                return;
            }
            // Each share is Math.round(part × 100.0 / total) followed by "%". For example, 30
            // Facebook page views out of 120 gives 25, shown as "25%". Because the division is in
            // double, a zero total gives Infinity or NaN, which Math.round turns into
            // Long.MAX_VALUE or 0.
            mTvPageviewsFacebook.setText(
                    Math.round(sd.pgFacebookToday * 100.0 / todayTotalPageViews)
                            + "%");
            mTvPageviewsTwitter.setText(
                    Math.round(sd.pgTwitterToday * 100.0 / todayTotalPageViews)
                            + "%");
            mTvPageviewsGoogle.setText(
                    Math.round(sd.pgGoogleToday * 100.0 / todayTotalPageViews)
                            + "%");
            // The month shares use the month total as the denominator instead of the daily total.
            mTvPageviewsFacebookMonth.setText(
                    Math.round(sd.pgFacebookMonth * 100.0 / monthTotalPageViews) +
                            "%");
            mTvPageviewsTwitterMonth.setText(
                    Math.round(sd.pgTwitterMonth * 100.0 / monthTotalPageViews) +
                            "%");
            mTvPageviewsGoogleMonth.setText(
                    Math.round(sd.pgGoogleMonth * 100.0 / monthTotalPageViews) +
                            "%");
        } finally {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
        }
    }

    public static String toLocaleNumber(long number) {
        // NumberFormat.getInstance uses the default locale's grouping, so 1234567 becomes
        // '1,234,567' under US English conventions and a different separator in other locales.
        NumberFormat nf = NumberFormat.getInstance();
        // quoted so it can be used as a literal in the chart page
        return "'" + nf.format(number) + "'";
    }

    @SuppressLint("DefaultLocale")
    public void onEventMainThread(Data.PortraitChartData result) {
        if (null == result) {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
            return;
        }
        try {
            if (!result.profileInfo.equals(getProfileInfo())) {
                return;
            }
            // Without an attached activity there is no AssetManager to read the template from, so
            // nothing is drawn; the finally block still posts.
            if (getActivity() == null) {
                return;
            }
            InputStream in = null;
            try {
                in = getActivity().getAssets().open("dashboard-chart.html");
                byte[] arr = Utils.readAll(in);
                // The asset bytes are decoded as UTF-8 and the result is used as a String.format
                // pattern, so any literal percent sign in the template must appear as %%.
                String webpage = new String(arr, "UTF-8");
                // Takes 22 arguments. The first four weeks each pass four values: fwb, thwb, twb
                // or owb as a label, the raw pageviewsPerWeek value, the same label again, and the
                // quoted localized value. The fifth week passes only its raw and localized value.
                // Four fixed percentage strings close the list, so pageviewsPerWeek needs at least
                // five entries.
                String w = String.format(webpage,
                        result.fwb,
                        result.pageviewsPerWeek[0],
                        result.fwb,
                        toLocaleNumber(result.pageviewsPerWeek[0]),
                        result.thwb,
                        result.pageviewsPerWeek[1],
                        result.thwb,
                        toLocaleNumber(result.pageviewsPerWeek[1]),
                        result.twb,
                        result.pageviewsPerWeek[2],
                        result.twb,
                        toLocaleNumber(result.pageviewsPerWeek[2]),
                        result.owb,
                        result.pageviewsPerWeek[3],
                        result.owb,
                        toLocaleNumber(result.pageviewsPerWeek[3]),
                        result.pageviewsPerWeek[4],
                        toLocaleNumber(result.pageviewsPerWeek[4]),
                        "80%", "70%", "100%", "100%"
                );
                // The generated page is loaded with ASSET_PATH as the base URL and a null history
                // URL.
                mWebViewGraph.loadDataWithBaseURL(ASSET_PATH, w, "text/html", "utf-8", null);
                mWebViewGraph.requestFocusFromTouch();
            } catch (Exception e) {
                LogUtils.sendException(e);
            }
        } finally {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
        }
    }

    @SuppressLint("DefaultLocale")
    public void onEventMainThread(Data.LandscapeLeftPageViewsData result) {
        if (null == result) {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
            return;
        }
        try {
            if (!result.profileInfo.equals(getProfileInfo())) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            mTvWebsite.setText(result.websiteName);
            mPgContainer.setVisibility(View.VISIBLE);
            mSocialnetsContainer.setVisibility(View.GONE);
            // Only IOException is caught in this block, so a template and argument mismatch thrown
            // by String.format leaves the handler after the finally block has posted.
            InputStream in = null;
            try {
                in = getActivity().getAssets().open("pageviews-chart.html");
                byte[] arr = Utils.readAll(in);
                String webpage = new String(arr, "UTF-8");
                // The steps move back one month at a time from now, so months[0] is last month and
                // months[8] is nine months ago. Calendar.add handles the change of year: in March,
                // months[0] is 'FEB' and months[8] is 'JUN' of the previous year. Names are the
                // default locale's short month names, uppercased and quoted.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                String[] months = new String[9];
                cal.add(Calendar.MONTH, -1);
                months[0] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[1] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[2] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[3] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[4] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[5] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[6] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[7] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[8] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";

                // Takes 54 arguments: ten groups from oldest to newest, then four fixed percentage
                // strings. Each group passes a month label, pageViews[i], its localized form,
                // uniques[i] and its localized form. months[8] goes with index 0, months[0] with
                // index 8, and 'NOW' with index 9. Both arrays therefore need at least ten
                // entries, with index 0 being the oldest month.
                String w = String.format(webpage,
                        months[8],
                        result.pageViews[0],
                        toLocaleNumber(result.pageViews[0]),
                        result.uniques[0],
                        toLocaleNumber(result.uniques[0]),

                        months[7],
                        result.pageViews[1],
                        toLocaleNumber(result.pageViews[1]),
                        result.uniques[1],
                        toLocaleNumber(result.uniques[1]),

                        months[6],
                        result.pageViews[2],
                        toLocaleNumber(result.pageViews[2]),
                        result.uniques[2],
                        toLocaleNumber(result.uniques[2]),

                        months[5],
                        result.pageViews[3],
                        toLocaleNumber(result.pageViews[3]),
                        result.uniques[3],
                        toLocaleNumber(result.uniques[3]),

                        months[4],
                        result.pageViews[4],
                        toLocaleNumber(result.pageViews[4]),
                        result.uniques[4],
                        toLocaleNumber(result.uniques[4]),

                        months[3],
                        result.pageViews[5],
                        toLocaleNumber(result.pageViews[5]),
                        result.uniques[5],
                        toLocaleNumber(result.uniques[5]),

                        months[2],
                        result.pageViews[6],
                        toLocaleNumber(result.pageViews[6]),
                        result.uniques[6],
                        toLocaleNumber(result.uniques[6]),

                        months[1],
                        result.pageViews[7],
                        toLocaleNumber(result.pageViews[7]),
                        result.uniques[7],
                        toLocaleNumber(result.uniques[7]),

                        months[0],
                        result.pageViews[8],
                        toLocaleNumber(result.pageViews[8]),
                        result.uniques[8],
                        toLocaleNumber(result.uniques[8]),

                        "'NOW'",
                        result.pageViews[9],
                        toLocaleNumber(result.pageViews[9]),
                        result.uniques[9],
                        toLocaleNumber(result.uniques[9]),

                        "80%", "70%", "100%", "100%"
                );
                mWebViewGraph.loadDataWithBaseURL(ASSET_PATH, w, "text/html", "utf-8", null);
                mWebViewGraph.requestFocusFromTouch();
            } catch (IOException e) {
                LogUtils.sendException(e);
            }
        } finally {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
        }
    }

    @SuppressLint("DefaultLocale")
    public void onEventMainThread(Data.LandscapeRightSocialNetsVisitsData result) {
        if (null == result) {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
            return;
        }
        try {
            if (!result.profileInfo.equals(getProfileInfo())) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            mTvWebsite.setText(result.websiteName);
            mPgContainer.setVisibility(View.GONE);
            mSocialnetsContainer.setVisibility(View.VISIBLE);
            // With no networks, the "not social enough" view is shown and the handler returns
            // before loading a chart, so the WebView keeps whatever page it had; the finally block
            // still posts.
            if (result.socialNets.size() == 0) {
                mNotSocialEnough.setVisibility(View.VISIBLE);
                return;
            }
            if (result.socialNets.size() > 0) {
                // Each of the three label slots shows the network at its index or is hidden when
                // the list is shorter; entries past the third are never shown.
                mTvlabel1.setText(result.socialNets.get(0));
                mLabel1.setVisibility(View.VISIBLE);
            } else {
                mLabel1.setVisibility(View.GONE);
            }
            if (result.socialNets.size() > 1) {
                mTvlabel2.setText(result.socialNets.get(1));
                mLabel2.setVisibility(View.VISIBLE);
            } else {
                mLabel2.setVisibility(View.GONE);
            }
            if (result.socialNets.size() > 2) {
                mTvlabel3.setText(result.socialNets.get(2));
                mLabel3.setVisibility(View.VISIBLE);
            } else {
                mLabel3.setVisibility(View.GONE);
            }
            InputStream in = null;
            try {
                in = getActivity().getAssets().open("socialnetsvisits-chart.html");
                byte[] arr = Utils.readAll(in);
                String webpage = new String(arr, "UTF-8");
                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                String[] months = new String[9];
                cal.add(Calendar.MONTH, -1);
                months[0] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[1] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[2] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[3] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[4] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[5] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[6] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[7] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";
                cal.add(Calendar.MONTH, -1);
                months[8] = "'" + sdf.format(cal.getTime()).toUpperCase() + "'";

                // Takes 78 arguments. It opens with the three network names, using "none" for a
                // missing one. Next come ten month groups from oldest to 'NOW', each passing a
                // label and then, for networks 0 to 2, visits[row][net] and its localized form. It
                // closes with two fixed percentages, the three names again and two more
                // percentages. visits must have ten rows of at least three columns even when fewer
                // networks are listed.
                String w = String.format(webpage,
                        result.socialNets.size() > 0 ? result.socialNets.get(0) : "none",
                        result.socialNets.size() > 1 ? result.socialNets.get(1) : "none",
                        result.socialNets.size() > 2 ? result.socialNets.get(2) : "none",

                        months[8],
                        result.visits[0][0],
                        toLocaleNumber(result.visits[0][0]),
                        result.visits[0][1],
                        toLocaleNumber(result.visits[0][1]),
                        result.visits[0][2],
                        toLocaleNumber(result.visits[0][2]),

                        months[7],
                        result.visits[1][0],
                        toLocaleNumber(result.visits[1][0]),
                        result.visits[1][1],
                        toLocaleNumber(result.visits[1][1]),
                        result.visits[1][2],
                        toLocaleNumber(result.visits[1][2]),

                        months[6],
                        result.visits[2][0],
                        toLocaleNumber(result.visits[2][0]),
                        result.visits[2][1],
                        toLocaleNumber(result.visits[2][1]),
                        result.visits[2][2],
                        toLocaleNumber(result.visits[2][2]),

                        months[5],
                        result.visits[3][0],
                        toLocaleNumber(result.visits[3][0]),
                        result.visits[3][1],
                        toLocaleNumber(result.visits[3][1]),
                        result.visits[3][2],
                        toLocaleNumber(result.visits[3][2]),

                        months[4],
                        result.visits[4][0],
                        toLocaleNumber(result.visits[4][0]),
                        result.visits[4][1],
                        toLocaleNumber(result.visits[4][1]),
                        result.visits[4][2],
                        toLocaleNumber(result.visits[4][2]),

                        months[3],
                        result.visits[5][0],
                        toLocaleNumber(result.visits[5][0]),
                        result.visits[5][1],
                        toLocaleNumber(result.visits[5][1]),
                        result.visits[5][2],
                        toLocaleNumber(result.visits[5][2]),

                        months[2],
                        result.visits[6][0],
                        toLocaleNumber(result.visits[6][0]),
                        result.visits[6][1],
                        toLocaleNumber(result.visits[6][1]),
                        result.visits[6][2],
                        toLocaleNumber(result.visits[6][2]),

                        months[1],
                        result.visits[7][0],
                        toLocaleNumber(result.visits[7][0]),
                        result.visits[7][1],
                        toLocaleNumber(result.visits[7][1]),
                        result.visits[7][2],
                        toLocaleNumber(result.visits[7][2]),

                        months[0],
                        result.visits[8][0],
                        toLocaleNumber(result.visits[8][0]),
                        result.visits[8][1],
                        toLocaleNumber(result.visits[8][1]),
                        result.visits[8][2],
                        toLocaleNumber(result.visits[8][2]),

                        "'NOW'",
                        result.visits[9][0],
                        toLocaleNumber(result.visits[9][0]),
                        result.visits[9][1],
                        toLocaleNumber(result.visits[9][1]),
                        result.visits[9][2],
                        toLocaleNumber(result.visits[9][2]),

                        "80%", "70%",
                        result.socialNets.size() > 0 ? result.socialNets.get(0) : "none",
                        result.socialNets.size() > 1 ? result.socialNets.get(1) : "none",
                        result.socialNets.size() > 2 ? result.socialNets.get(2) : "none",
                        "100%", "100%"
                );
                mWebViewGraph.loadDataWithBaseURL(ASSET_PATH, w, "text/html", "utf-8", null);
                mWebViewGraph.requestFocusFromTouch();
            } catch (IOException e) {
                LogUtils.sendException(e);
            }
        } finally {
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseConsumed(getProfileInfo()));
        }
    }

    /**
     * Compares the value from Utils.getScreenOrientation with the ActivityInfo orientation
     * constants. Landscape starts the left-landscape loads, reverse landscape the right-landscape
     * loads, and both portrait values the portrait loads. Any other orientation value starts
     * nothing, so no result events follow for this profile.
     */
    public void doAsyncs(DashboardActivity dba, DashboardFragment dashboardFragment) throws IOException {
        Log.i("qwer", "doAsyncs for " + this.toString() + " with profileId=" + getProfileInfo().id);
        switch (Utils.getScreenOrientation(dba)) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                AnalytiksApplication.doAsyncsLandscapeLeft(getProfileInfo());
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                AnalytiksApplication.doAsyncsPortrait(getProfileInfo());
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                AnalytiksApplication.doAsyncsLandscapeRight(getProfileInfo());
                break;
            default:
                break;
        }
    }
}
