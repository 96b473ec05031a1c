/*
 * Runs one prebuilt Analytics reporting query as a CommonAsync task; doInBackground only executes
 * it, leaving storage and posting of the GaData to each anonymous subclass's hooks.
 */
package com.cyrotor.analytiks;

import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.model.GaData;

import java.io.IOException;

abstract class AsyncLoad extends CommonAsync<Void, Void, GaData> {

    private final Analytics.Data.Ga.Get mGaRequest;

    AsyncLoad(AnalyticsProfiles.ProfileInfo profileInfo, Analytics.Data.Ga.Get gaRequest, long lastTimestamp) {
        super(profileInfo, lastTimestamp);
        mGaRequest = gaRequest;
    }

    @Override
    protected GaData doInBackground() throws IOException {
        return mGaRequest.execute();
    }

}
