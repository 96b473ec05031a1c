/*
 * Wraps AsyncTask so that every load follows one path. The constructor decides once whether the
 * data is recent enough to skip, and onPreExecute announces a real load with AsyncResponseSpawned.
 * The final doInBackground runs the subclass's no-argument doInBackground and turns failures into
 * EventBus events. The final onPostExecute calls onDataReady then onFinish, or onException then
 * onFinish after a failure. Skipped loads, and loads with no network, go straight to onFinish.
 */
package com.cyrotor.analytiks;

import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;

abstract class CommonAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * 30 minutes in milliseconds, 1,800,000; a key loaded more recently than this is not fetched
     * again.
     */
    private static final int sRefreshExpiration = 1000 * 60 * 30;
    private final boolean mBypass;
    private final AnalyticsProfiles.ProfileInfo mProfileInfo;
    private Exception mException;

    CommonAsync(AnalyticsProfiles.ProfileInfo profileInfo, long lastTimestamp) {
        mProfileInfo = profileInfo;
        // A last load 10 minutes ago gives 600,000 < 1,800,000, so the task is skipped; 40 minutes
        // ago gives 2,400,000, so it fetches.
        mBypass = System.currentTimeMillis() - lastTimestamp < sRefreshExpiration;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!mBypass && AnalytiksApplication.isNetworkAvailable())
            AnalytiksApplication.EB.post(new AnalytiksApplication.AsyncResponseSpawned(mProfileInfo));
    }

    @Override
    final protected Result doInBackground(Params... p) {
        Result result = null;

        if (!mBypass && AnalytiksApplication.isNetworkAvailable()) {
            try {
                result = doInBackground();
            } catch (GooglePlayServicesAvailabilityIOException availability) {
                AnalytiksApplication.EB.post(new DashboardActivity.ConnectionStatusCodeWrapper(availability.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException recoverable) {
                AnalytiksApplication.EB.post(new DashboardActivity.RequestAuthorization(recoverable.getIntent()));
            } catch (final Exception e) {
                AnalytiksApplication.EB.post(new DashboardActivity.LogAndShow(e));
                mException = e;
            }
        }

        return result;
    }

    @Override
    final protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // The network is checked again here, so a connection lost during the load sends the task
        // to onFinish only.
        if (!mBypass && AnalytiksApplication.isNetworkAvailable()) {
            if (mException == null) {
                try {
                    onDataReady(result);
                    onFinish();
                } catch (Exception e) {
                    LogUtils.sendException(e);
                }
            } else {
                try {
                    onException(mException);
                    onFinish();
                } catch (Exception e) {
                    // If onException or onFinish throws, the original error is kept only as a
                    // breadcrumb and the new one is reported; clearing mException stops the
                    // finally block from reporting the original a second time.
                    LogUtils.leaveBreadcrumb(mException.fillInStackTrace().toString());
                    LogUtils.sendException(e);
                    mException = null;
                } finally {
                    if (mException != null) LogUtils.sendException(mException);
                    mException = null;
                }
            }
        } else
            try {
                onFinish();
            } catch (Exception e) {
                LogUtils.sendException(e);
            }
    }

    /**
     * doInBackground runs on the worker thread; the other three hooks run on the main thread from
     * onPostExecute.
     */
    protected abstract Result doInBackground() throws IOException;
    protected abstract void onDataReady(Result result) throws IOException;
    protected abstract void onException(Throwable t);
    protected abstract void onFinish() throws IOException;
}
