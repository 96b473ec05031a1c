/*
 * Reads and writes the app's state in the SharedPreferences object that each caller passes in.
 * That state is a first-run flag, the sites as a JSON array of id, name and optional website plus
 * an int split point, and one last-load time per screen and site. Every write ends in commit(), so
 * it is stored before the method returns. getProfileInfosSplit reads back what setProfileInfos
 * wrote, and resetLatestTimestamp clears the keys that getLastTimestampAndUpdate creates.
 */
package com.cyrotor.analytiks;

import android.content.SharedPreferences;

import com.cyrotor.analytiks.AnalyticsProfiles.ProfileInfo;
import com.cyrotor.analytiks.AnalyticsProfiles.ProfileInfosSplit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the app keeps in its SharedPreferences: the first run, the user's sites with their split point,
 * and when each screen of each site was last loaded.
 */
public class Settings {

    static final String KEY_HAS_RAN_BEFORE = "hasRanBefore";
    static final String KEY_PROFILE_INFOS = "profileInfos";
    static final String KEY_SPLIT_POINT = "splitPoint";
    static final String KEY_TIMESTAMP_PREFIX = "timestamp_";

    /**
     * Returns false on the very first call and true ever after, because the first call stores the
     * flag before it returns what it read.
     */
    public static boolean hasRanBeforeAndSet(SharedPreferences settings) {
        boolean hasRanBefore = settings.getBoolean(KEY_HAS_RAN_BEFORE, false);
        if (!hasRanBefore) {
            settings.edit().putBoolean(KEY_HAS_RAN_BEFORE, true).commit();
        }
        return hasRanBefore;
    }

    public static long getLastTimestampAndUpdate(SharedPreferences settings, String screen, ProfileInfo profileInfo) {
        // There is one key per screen and site; for example, screen "main" and id "42" give
        // "timestamp_main_42", and 0 comes back when that pair was never loaded.
        String key = KEY_TIMESTAMP_PREFIX + screen + "_" + profileInfo.id;
        long lastTimestamp = settings.getLong(key, 0L);
        settings.edit().putLong(key, System.currentTimeMillis()).commit();
        return lastTimestamp;
    }

    public static void resetLatestTimestamp(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key with the timestamp prefix in one editor, so the next
        // getLastTimestampAndUpdate for any screen returns 0.
        for (String key : settings.getAll().keySet()) {
            if (key.startsWith(KEY_TIMESTAMP_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public static ProfileInfosSplit getProfileInfosSplit(SharedPreferences settings) {
        // Gives null when nothing was saved yet or when the stored JSON can't be parsed; a missing
        // split point reads as 0.
        String stored = settings.getString(KEY_PROFILE_INFOS, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            ArrayList<ProfileInfo> profileInfos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // The website is optional: org.json's put drops a key whose value is null, and
                // optString turns the absent key back into null.
                profileInfos.add(new ProfileInfo(o.getString("id"), o.getString("name"), o.optString("website", null)));
            }
            return new ProfileInfosSplit(profileInfos, settings.getInt(KEY_SPLIT_POINT, 0));
        } catch (JSONException e) {
            LogUtils.sendException(e);
            return null;
        }
    }

    public static void setProfileInfos(SharedPreferences settings, ProfileInfosSplit profileInfosSplit) {
        JSONArray array = new JSONArray();
        try {
            for (ProfileInfo profileInfo : profileInfosSplit.profileInfos) {
                array.put(new JSONObject().put("id", profileInfo.id).put("name", profileInfo.name)
                        .put("website", profileInfo.website));
            }
        } catch (JSONException e) {
            LogUtils.sendException(e);
            return;
        }
        settings.edit().putString(KEY_PROFILE_INFOS, array.toString())
                .putInt(KEY_SPLIT_POINT, profileInfosSplit.splitPoint).commit();
    }
}
