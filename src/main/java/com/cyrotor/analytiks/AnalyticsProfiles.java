/*
 * Fetches the signed-in user's Analytics view list on a background task and wraps each view as a
 * parcelable ProfileInfo value. doInBackground reads the shared client from AnalytiksApplication,
 * and getProfileIds asks for every view under all accounts and properties. The resulting list, or
 * null, goes back through CommonAsync to the concrete subclass's onDataReady. ProfileInfo is also
 * the key of the per-profile caches and task counters in AnalytiksApplication, so its equals and
 * hashCode decide which entries are shared. ProfileInfosSplit carries such a list plus one integer
 * through a Parcel.
 */
package com.cyrotor.analytiks;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.model.Profile;
import com.google.api.services.analytics.model.Profiles;

import java.io.IOException;
import java.util.ArrayList;

abstract class AnalyticsProfiles extends CommonAsync<Void, Void, ArrayList<AnalyticsProfiles.ProfileInfo>> {

    static final String TAG = "AnalytiksApp";

    /**
     * Uses the fixed DashboardActivity.ASYNC_INFO_PROFILES value as the profile, so the
     * spawned-task events that CommonAsync posts for this load are counted under that key rather
     * than under a real view.
     */
    AnalyticsProfiles(long lastTimestamp) {
        super(DashboardActivity.ASYNC_INFO_PROFILES, lastTimestamp);
    }

    @Override
    protected ArrayList<ProfileInfo> doInBackground() throws IOException {
        // The client is only set in AnalytiksApplication.onCreate; while it is null the result is
        // null and no request is made.
        if(AnalytiksApplication.getAnalyticsClient() != null)
            return getProfileIds(AnalytiksApplication.getAnalyticsClient());
        else
            return null;
    }

    private ArrayList<ProfileInfo> getProfileIds(Analytics analytics) throws IOException {
        ArrayList<ProfileInfo> profileInfos = new ArrayList<>();

        // "~all" for both account and web property asks the Management API for views across every
        // account and property the credential can see; execute blocks, which is why this runs on
        // the worker thread.
        Profiles profiles = analytics.management().profiles().list("~all", "~all").execute();

        // A null response and zero total results are treated alike: the raw response is left as a
        // breadcrumb when present, an error event is posted for the dashboard, and null rather
        // than an empty list is returned, so callers must handle null.
        if (profiles != null && profiles.getTotalResults() != 0) {
            for (Profile profile : profiles.getItems()) {
                profileInfos.add(new ProfileInfo(profile.getId(), profile.getName(), profile.getWebsiteUrl()));
                Log.i("Analytiks", "Profile: " + profile.getName());
            }
        } else {
            if(profiles != null) LogUtils.leaveBreadcrumb(profiles.toPrettyString());
            AnalytiksApplication.EB.post(new DashboardActivity.LogAndShowError(AnalytiksApplication.APP_NAME, "No Profiles found!"));
            profileInfos = null;
        }

        return profileInfos;
    }

    public static class ProfileInfo implements Parcelable {

        public final String id;

        public final String name;

        public final String website;

        public ProfileInfo(String id, String name, String website) {
            this.id = id;
            this.name = name;
            this.website = website;
        }

        /**
         * Reads the three strings in the same order writeToParcel writes them; changing one order
         * without the other swaps the fields.
         */
        public ProfileInfo(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.website = in.readString();
        }



        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeString(website);
        }

        public static final Parcelable.Creator<ProfileInfo> CREATOR
                = new Parcelable.Creator<ProfileInfo>() {
            public ProfileInfo createFromParcel(Parcel in) {
                return new ProfileInfo(in);
            }

            public ProfileInfo[] newArray(int size) {
                return new ProfileInfo[size];
            }
        };

        public boolean equals(Object other) {
            // Equality is decided only by comparing the combined hash computed below, so two
            // values match whenever those integers agree.
            return other instanceof ProfileInfo && hashCode(this) == hashCode(other);
        }

        private static int hashCode(Object obj) {
            return obj == null ? 0 : obj.hashCode();
        }

        /**
         * Weights each field's hash so the three contribute at different scales, with int overflow
         * wrapping; null fields count as 0. For example, field hashes 2, 3 and 4 give 2 ×
         * 1,000,000 + 3 × 1,000 + 4 = 2,003,004.
         */
        public int hashCode() {
            int hash = 0;
            hash += 1000000 * hashCode(id);
            hash += 1000 * hashCode(name);
            hash += hashCode(website);
            return hash;
        }
    }

    public static class ProfileInfosSplit implements Parcelable {

        public static final int SPLIT_POINT_EDGE = 100000;

        public final ArrayList<ProfileInfo> profileInfos;
        public final int splitPoint;

        public ProfileInfosSplit(ArrayList<ProfileInfo> profileInfos, int splitPoint) {
            this.profileInfos = profileInfos;
            this.splitPoint = splitPoint;
        }

        public ProfileInfosSplit(Parcel in) {
            this.profileInfos = new ArrayList<>();
            // Reads the list before the int, mirroring the order in writeToParcel.
            in.readTypedList(profileInfos, ProfileInfo.CREATOR);
            splitPoint = in.readInt();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeTypedList(profileInfos);
            parcel.writeInt(splitPoint);
        }

        public static final Parcelable.Creator<ProfileInfosSplit> CREATOR
                = new Parcelable.Creator<ProfileInfosSplit>() {
            public ProfileInfosSplit createFromParcel(Parcel in) {
                return new ProfileInfosSplit(in);
            }

            public ProfileInfosSplit[] newArray(int size) {
                return new ProfileInfosSplit[size];
            }
        };
    }
}
