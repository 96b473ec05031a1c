/*
 * Shows the about screen; the activity only inflates its layout and has no logic of its own.
 */
package com.cyrotor.analytiks;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
    }
}
