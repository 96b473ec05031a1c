/*
 * Feeds a ViewPager one DashboardFragment per profile, up to the split point, or a single welcome
 * page when there are no profiles. Fragments are created on demand and cached by position. The
 * previous profile list is kept so getItemPosition can tell the pager which pages stayed at the
 * same index after setProfileIdsSplit swaps in a new list.
 */
package com.cyrotor.analytiks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ProfilesAdapter extends FragmentStatePagerAdapter {
    
    private List<AnalyticsProfiles.ProfileInfo> mProfileInfos;
    private List<AnalyticsProfiles.ProfileInfo> mProfileInfosOld;
    private int mSplitPoint;
    private Fragment[] mFragments;   


    /**
     * Page count. With 7 profiles and a split point of 5 it gives 5, with 3 profiles it gives 3,
     * and a null or empty list gives 1 for the welcome page.
     */
    private int computeLength() {
        int l;
        if (mProfileInfos == null) {
            l = 1;
        } else {
            l = mProfileInfos.size();
            if (l == 0) {
                l = 1;
            } else if (l >= mSplitPoint) {
                l = mSplitPoint;
            }
        }
        return l;
    }
    
    public ProfilesAdapter(FragmentManager fm, AnalyticsProfiles.ProfileInfosSplit profileInfosSplit) {
        super(fm);
        if (profileInfosSplit != null) {
            mProfileInfosOld = profileInfosSplit.profileInfos;
            mProfileInfos = profileInfosSplit.profileInfos;
            mSplitPoint = profileInfosSplit.splitPoint;
        }
        // mFragments stays null when there are no profiles; getItem then returns the welcome page
        // without touching the cache.
        if (mProfileInfos != null) {
            mFragments = new Fragment[computeLength()];
        }
    }
    
    public void setProfileIdsSplit(AnalyticsProfiles.ProfileInfosSplit profileInfosSplit) {
        mProfileInfosOld = mProfileInfos;
        mProfileInfos = profileInfosSplit.profileInfos;
        mSplitPoint = profileInfosSplit.splitPoint;
        // Drops references to the old fragments before a new cache sized for the new list replaces
        // the array.
        if (mFragments != null) {
            for (int i = 0; i < mFragments.length; i++) {
                mFragments[i] = null;
            }
        }
        if (mProfileInfos != null) {
            mFragments = new Fragment[computeLength()];
        }
        // Makes the pager call getCount and getItemPosition again for its current pages.
        notifyDataSetChanged();
    }
    
    /**
     * A profile at the same index in the old and new lists gives POSITION_UNCHANGED. One that
     * moved gives its new index, and one no longer present gives POSITION_NONE so its page is
     * removed. For example, a profile at index 2 before and index 1 now returns 1.
     */
    @Override
    public int getItemPosition(Object object) {
        int posOld;
        if (mProfileInfosOld == null) {
            // a value no index can match
            posOld = -5;
        } else {
            posOld = mProfileInfosOld.indexOf(object);
        }
        int pos = mProfileInfos == null ? -1 : mProfileInfos.indexOf(object);
        if (pos == -1) {
            // this "old" ProfileInfo won't have any dashboard item
            pos = POSITION_NONE;
        } else if (pos == posOld) {
            pos = POSITION_UNCHANGED;
        }
        return pos;
    }

    @Override
    public Fragment getItem(int pos) {
        
        Fragment df;
        if (mProfileInfos == null || mProfileInfos.isEmpty()) {
            df = new WelcomeFragment();
        } else if (pos > mFragments.length) {
            df = null;
        } else {
            // Reuses the cached fragment for this position if there is one, otherwise it builds
            // and stores one.
            df = mFragments[pos];
            if (df == null) {
                AnalyticsProfiles.ProfileInfo profileInfo = mProfileInfos.get(pos);
                df = DashboardFragment.newInstance(profileInfo);
                mFragments[pos] = df;
            }
        }
        return df;
    }

    @Override
    public int getCount() {
        return computeLength();
    }

}
