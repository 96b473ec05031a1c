package com.cyrotor.analytiks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The page shown while there are no sites: a welcome and the button that starts the sign-in.
 */
public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View root = inflater.inflate(R.layout.welcome_fragment, container, false);
        root.findViewById(R.id.button_select_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in is started through the event bus, so this fragment holds no
                // reference to the dashboard.
                AnalytiksApplication.EB.post(new DashboardActivity.SelectAccount());
            }
        });
        return root;
    }
}
