/*
 * Loads the saved sites once in onCreate and keeps them in mProfileInfosSplit, which both the list
 * and the tap handler read and change. A tap reorders that list, saves it at once and redraws it.
 * The split point is never changed here, so the checks always mark the first splitPoint rows. The
 * upgrade button only posts a DoUpgrade event on the app's bus.
 */
package com.cyrotor.analytiks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists all the user's sites, the ones shown on the dashboard checked. Tapping a site moves it to the top,
 * so that it is shown first; an upgrade lets more sites be shown.
 */
public class SitesManagerActivity extends Activity {

    private AnalyticsProfiles.ProfileInfosSplit mProfileInfosSplit;
    private ListView mSitesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sites_manager_activity);

        mProfileInfosSplit = Settings.getProfileInfosSplit(AnalytiksApplication.getSettings());
        mSitesList = (ListView) findViewById(R.id.sites_list);
        mSitesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mSitesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<AnalyticsProfiles.ProfileInfo> profileInfos = mProfileInfosSplit.profileInfos;
                // Moves the tapped site to the front and shifts the ones above it down: with [A,
                // B, C] and split point 2, tapping C gives [C, A, B], so C and A are checked and B
                // is not.
                profileInfos.add(0, profileInfos.remove(position));
                Settings.setProfileInfos(AnalytiksApplication.getSettings(), mProfileInfosSplit);
                // Tells the activity that started this one that the order changed.
                setResult(RESULT_OK);
                showSites();
            }
        });
        findViewById(R.id.button_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalytiksApplication.EB.post(new DashboardActivity.DoUpgrade());
            }
        });
        showSites();
    }

    private void showSites() {
        // With no saved sites the list stays empty.
        if (mProfileInfosSplit == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (AnalyticsProfiles.ProfileInfo profileInfo : mProfileInfosSplit.profileInfos) {
            names.add(profileInfo.name);
        }
        mSitesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < names.size(); i++) {
            mSitesList.setItemChecked(i, i < mProfileInfosSplit.splitPoint);
        }
    }
}
