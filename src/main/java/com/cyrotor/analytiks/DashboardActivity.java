/*
 * Hosts a pager of per-profile dashboard pages and drives account selection, the Google Play
 * services check and loading of the profile list. onCreate registers with the EventBus, restores
 * or resets state and builds the pager through setupPager. onResume applies the orientation rules
 * in configurePaging and, once an account is selected, calls doAsyncs. doAsyncs either reads the
 * cached profile split from settings or fetches allowed site counts and runs an AnalyticsProfiles
 * lookup; both paths end in onProfileIdsLookupEnd, which hands the split to the adapter. The
 * nested event classes are delivered by EventBus to the matching onEventMainThread overloads on
 * the main thread. mProfileInfosSplit, mCurrentProfileInfo, mPager and mProfilesAdapter are shared
 * across these paths.
 */
package com.cyrotor.analytiks;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DashboardActivity extends FragmentActivity
implements SwipeRefreshLayout.OnRefreshListener {

   public static final String ASSET_PATH = "file:///android_asset/";
   static final String TAG = "AnalytiksApp";

   /**
    * Sentinel profile that tags the profile-list lookup: progress bar events change the bar only
    * when they carry a value equal to this, and the lookup's completion event is posted with it.
    */
   public static final AnalyticsProfiles.ProfileInfo ASYNC_INFO_PROFILES =
         new AnalyticsProfiles.ProfileInfo("0", "0", "url");
   /**
    * Sentinel for the page after the last real profile. The pager listener assigns this instance
    * and tests it with ==, so only this exact object marks that page.
    */
   public static final AnalyticsProfiles.ProfileInfo CALL_TO_ACTION_PAGE =
         new AnalyticsProfiles.ProfileInfo("-1", "0", "url");

   /**
    * Request codes given to startActivityForResult or the Play services error dialog.
    * onActivityResult switches on them, so each must be distinct.
    */
   static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
   static final int REQUEST_AUTHORIZATION = 1;
   static final int REQUEST_ACCOUNT_PICKER = 2;
   static final int REQUEST_SITES_MANAGER = 3;

   /**
    * Preference key under which onActivityResult commits the picked account name.
    */
   public static final String PREF_ACCOUNT_NAME = "accountName";

   /**
    * Bundle keys that carry the profile split and the current profile across activity recreation.
    */
   static final String KEY_PROFILE_INFOS_SPLIT = "KEY_PROFILE_IDS_SPLIT";
   static final String KEY_PROFILE_INFO_CURRENT = "KEY_PROFILE_CURRENT";

   private ViewPagerDisablable mPager;
   IabHelper mHelper;
   /**
    * Set when the sites manager returns RESULT_OK, so that the next onResume rebuilds the pager.
    * It is cleared in onCreate and again right after that rebuild.
    */
   private boolean mSetupOnResume;
   private View mProgressBar;
   private ProfilesAdapter mProfilesAdapter;
   /**
    * Null until it is restored from the bundle, read from settings or built by the lookup. While
    * it is null, configurePaging keeps paging off.
    */
   private AnalyticsProfiles.ProfileInfosSplit mProfileInfosSplit;

   /**
    * Holds the first profile, the profile of the selected page, CALL_TO_ACTION_PAGE or null.
    * isProfileInfoCurrent and the swipe-enable rules compare against it.
    */
   private AnalyticsProfiles.ProfileInfo mCurrentProfileInfo;
   private SwipeRefreshLayout mSwipeRefreshLayout;

   /**
    * Undoes the EventBus registration made in onCreate so that no further events reach this
    * destroyed activity. The billing helper is disposed only if present, and the field is then
    * nulled so a repeated call does nothing.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
      if (mHelper != null) {
         mHelper.dispose();
      }
      mHelper = null;
   }

   @SuppressLint("SetJavaScriptEnabled")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Registration comes before any setup, so events posted during setup already reach the
      // handlers below.
      EventBus.getDefault().register(this);
      setContentView(R.layout.dashboard_activity);

      mProgressBar = findViewById(R.id.refresh_progress);

      // A fresh start resets the latest timestamp and the async counters. A recreation skips the
      // reset and instead restores the split and the current profile that onSaveInstanceState
      // wrote.
      if (savedInstanceState == null) {
         Settings.resetLatestTimestamp(
               AnalytiksApplication.getSettings());
         AnalytiksApplication.resetAsyncCounters();
      } else {
         mProfileInfosSplit = savedInstanceState.getParcelable(
               KEY_PROFILE_INFOS_SPLIT);
         mCurrentProfileInfo = savedInstanceState.getParcelable(
               KEY_PROFILE_INFO_CURRENT);
      }

      mSetupOnResume = false;
      // setupPager reassigns mCurrentProfileInfo to the first profile, or to null, so the current
      // profile just restored does not outlast this call.
      setupPager();

      final View navigationAbout = findViewById(R.id.navigation_about);
      final DrawerLayout drawerLayout =
            (DrawerLayout) findViewById(R.id.drawer_layout);
      navigationAbout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(DashboardActivity.this, AboutActivity.class);
            startActivity(intent);
            // The drawer closes 200 ms after the About screen is started rather than at once.
            navigationAbout.postDelayed(new Runnable() {
               @Override
               public void run() {
                  drawerLayout.closeDrawers();
               }
            }, 200);
         }
      });

      mSwipeRefreshLayout =
            (SwipeRefreshLayout) findViewById(R.id.swipe_container);
      // Pull-to-refresh gestures are routed to this activity's onRefresh.
      mSwipeRefreshLayout.setOnRefreshListener(this);
      mSwipeRefreshLayout.setColorSchemeResources(
            R.color.text_color_dashboard_cyan,
            R.color.text_color_dashboard_green,
            R.color.text_color_dashboard_orange,
            R.color.red);

      final View navigationSiteManager = findViewById(R.id.navigation_site_manager);
      navigationSiteManager.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(
                  DashboardActivity.this, SitesManagerActivity.class);
            // Started for a result so that a RESULT_OK reply makes onActivityResult reload the
            // profiles and schedule a pager rebuild.
            startActivityForResult(intent, REQUEST_SITES_MANAGER);
            navigationSiteManager.postDelayed(new Runnable() {
               @Override
               public void run() {
                  drawerLayout.closeDrawers();
               }
            }, 200);
         }
      });
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      // The split is always saved, even when it is null. The current profile is saved only when a
      // pager exists and the split holds at least one profile.
      outState.putParcelable(KEY_PROFILE_INFOS_SPLIT, mProfileInfosSplit);
      if (mPager != null
            && mProfileInfosSplit != null
            && mProfileInfosSplit.profileInfos != null
            && mProfileInfosSplit.profileInfos.size() > 0) {
         outState.putParcelable(KEY_PROFILE_INFO_CURRENT,
               mCurrentProfileInfo);
      }
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Logs 'app deactivate' App Event.
      AppEventsLogger.deactivateApp(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      AppEventsLogger.activateApp(this);
      // When the settings report no earlier run, the drawer is opened from the left 700 ms later.
      // The null check covers the layout not being found at that time.
      if (!Settings.hasRanBeforeAndSet(AnalytiksApplication.getSettings())) {
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               DrawerLayout drawerLayout =
                     (DrawerLayout) findViewById(R.id.drawer_layout);
               if (drawerLayout != null) {
                  drawerLayout.openDrawer(Gravity.LEFT);
               }
            }
         }, 700);
      }

      // Performs the pager rebuild that onActivityResult deferred after the sites manager returned
      // OK.
      if (mSetupOnResume) {
         mSetupOnResume = false;
         setupPager();
      }

      // Orientation may have changed since the last resume, so the paging and swipe rules are
      // applied again.
      configurePaging();

      // Posted to run after the current main-thread work. It re-enables swipe refresh and shows
      // the spinner only when the network is available.
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            mSwipeRefreshLayout.setEnabled(true);
            if (AnalytiksApplication.isNetworkAvailable()) {
               mSwipeRefreshLayout.setRefreshing(true);
            }
         }
      });

      final View navigationSiteManager = findViewById(R.id.navigation_site_manager);
      // With an account selected, profiles are loaded and the site manager entry is shown. Without
      // one, the entry is hidden and account selection waits for a SelectAccount event.
      if (AnalytiksApplication.getCredential().getSelectedAccountName() != null) {
         doAsyncs();
         navigationSiteManager.setVisibility(View.VISIBLE);
      } else {
         navigationSiteManager.setVisibility(View.GONE);
      }
   }

   /**
    * Portrait orientations enable both swipe refresh and paging, and landscape orientations
    * disable both. Any other orientation value leaves them unchanged. A missing split always
    * forces paging off. The dot indicator then mirrors the paging state; for example, landscape
    * with a loaded split gives paging false and a GONE indicator.
    */
   private void configurePaging() {
      int orientation = Utils.getScreenOrientation(this);
      switch (orientation) {
         case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
         case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            mSwipeRefreshLayout.setEnabled(true);
            mPager.setPagingEnabled(true);
            break;

         case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
         case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            mSwipeRefreshLayout.setEnabled(false);
            mPager.setPagingEnabled(false);
            break;
      }

      if (mProfileInfosSplit == null) {
         mPager.setPagingEnabled(false);
      }

      CirclePageIndicator circleIndicator =
            (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
      circleIndicator.setVisibility(
            mPager.isPagingEnabled() ? View.VISIBLE : View.GONE);
   }

   /**
    * Starts account selection or profile loading only when the Play services check passes.
    * Otherwise the check has already shown the error dialog.
    */
   public void onEventMainThread(SelectAccount selectAccount) {
      if (checkGooglePlayServicesAvailable()) {
         haveGooglePlayServices();
      }
   }

   /**
    * Compares with equals against the current profile. The argument must be non-null.
    */
   public boolean isProfileInfoCurrent(
         AnalyticsProfiles.ProfileInfo profileInfo) {
      return profileInfo.equals(mCurrentProfileInfo);
   }

   /**
    * Without a network it shows a toast and stops the spinner, but it does not return: the
    * timestamp and counters are still reset, and the fragment at the current pager position is
    * still asked to reload.
    */
   public void onRefresh() {
      if (!AnalytiksApplication.isNetworkAvailable()) {
         Toast.makeText(this, "No network connectivity!",
               Toast.LENGTH_SHORT).show();
         mSwipeRefreshLayout.setRefreshing(false);
      }

      Settings.resetLatestTimestamp(AnalytiksApplication.getSettings());
      AnalytiksApplication.resetAsyncCounters();
      if (mPager != null && mProfilesAdapter != null) {
         Fragment df = mProfilesAdapter.getItem(mPager.getCurrentItem());
         // Only a DashboardFragment can reload. An IOException from its reload is reported through
         // LogUtils and is not shown to the user.
         if (df instanceof DashboardFragment) {
            try {
               ((DashboardFragment) df).doAsyncs(this, (DashboardFragment) df);
            } catch (IOException ioe) {
               LogUtils.sendException(ioe);
            }
         }
      }
   }

   /**
    * Only events tagged with ASYNC_INFO_PROFILES toggle the activity's progress bar. Events for
    * other profiles are ignored here.
    */
   public void onEventMainThread(ProgressBarShow progressBarShow) {
      if (progressBarShow.profileInfo.equals(ASYNC_INFO_PROFILES)) {
         mProgressBar.setVisibility(View.VISIBLE);
      }
   }

   public void onEventMainThread(ProgressBarHide progressBarHide) {
      if (progressBarHide.profileInfo.equals(ASYNC_INFO_PROFILES)) {
         mProgressBar.setVisibility(View.GONE);
      }
   }

   public void onEventMainThread(RefreshEnded refreshEnded) {
      mSwipeRefreshLayout.setRefreshing(false);
   }

   /**
    * Turns the spinner on only when it is not already running.
    */
   public void onEventMainThread(AutoRefreshStart autoRefreshStart) {
      if (!mSwipeRefreshLayout.isRefreshing()) {
         mSwipeRefreshLayout.setRefreshing(true);
      }
   }

   /**
    * LogAndShow is reported under this activity's TAG, whereas LogAndShowError carries its own
    * tag.
    */
   public void onEventMainThread(LogAndShow logAndShow) {
      Utils.logAndShow(this, TAG, logAndShow.exception);
   }

   public void onEventMainThread(LogAndShowError logAndShowError) {
      Utils.logAndShowError(this, logAndShowError.tag, logAndShowError.message);
   }

   /**
    * The result comes back to onActivityResult under REQUEST_AUTHORIZATION, where any code other
    * than RESULT_OK prompts for an account again.
    */
   public void onEventMainThread(RequestAuthorization requestAuthorization) {
      startActivityForResult(requestAuthorization.intent, REQUEST_AUTHORIZATION);
   }

   public void onEventMainThread(ConnectionStatusCodeWrapper
                                       connectionStatusCodeWrapper) {
      showGooglePlayServicesAvailabilityErrorDialog(
            connectionStatusCodeWrapper.connectionStatusCode);
   }

   public void onEventMainThread(DoUpgrade doUpgrade) {
      SkuManager.upgrade(this);
   }

   /**
    * runOnUiThread lets callers on any thread show the dialog. Cancelling the dialog finishes the
    * activity.
    */
   private void showGooglePlayServicesAvailabilityErrorDialog(
         final int connectionStatusCode) {
      runOnUiThread(new Runnable() {
         public void run() {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                  connectionStatusCode,
                  DashboardActivity.this,
                  REQUEST_GOOGLE_PLAY_SERVICES,
                  new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialogInterface) {
                        finish();
                     }
                  });
            dialog.show();
         }
      });
   }

   /**
    * Returns false and shows the error dialog only for user-recoverable status codes. Success and
    * non-recoverable codes both return true.
    */
   private boolean checkGooglePlayServicesAvailable() {
      final int connectionStatusCode =
            GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
      boolean result = true;
      if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
         showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
         result = false;
      }
      return result;
   }

   /**
    * A split cached in settings is used directly. Otherwise the allowed site counts are fetched
    * first, because the free count is needed to build the split when the lookup finishes.
    */
   private void doAsyncs() {
      mProfileInfosSplit = Settings.getProfileInfosSplit(
            AnalytiksApplication.getSettings());
      if (mProfileInfosSplit != null) {
         onProfileIdsLookupEnd();
      } else {
         SkuManager.getAllowedSitesCount(this,
               new SkuManager.AllowedSitesCountListener() {
                  @Override
                  public void onAllowedSitesCountFetched(
                        final int sitesFreeCount, final int sitesMonthlyCount) {
                     AnalyticsProfiles asyncLookup = new AnalyticsProfiles(0L) {
                           @Override
                           protected void onDataReady(
                              ArrayList<ProfileInfo> profileInfos) {
                              // A null list leaves the split unset and nothing is stored.
                              // onProfileIdsLookupEnd then reports that no profiles were
                              // retrieved.
                              if (profileInfos != null) {
                                 mProfileInfosSplit =
                                       new AnalyticsProfiles.ProfileInfosSplit(
                                             profileInfos, sitesFreeCount);
                                 // Storing the split in settings lets the next doAsyncs call take
                                 // the cached path and skip the lookup.
                                 Settings.setProfileInfos(
                                       AnalytiksApplication.getSettings(),
                                       mProfileInfosSplit);
                              }
                           }

                           @Override
                           protected void onFinish() {
                              // The finally block posts AsyncResponseConsumed for
                              // ASYNC_INFO_PROFILES even if onProfileIdsLookupEnd throws.
                              try {
                                 onProfileIdsLookupEnd();
                              } finally {
                                 AnalytiksApplication.EB.post(
                                       new AnalytiksApplication.
                                             AsyncResponseConsumed(
                                             ASYNC_INFO_PROFILES));
                              }
                           }


                           @Override
                           protected void onException(Throwable throwable) {
                              // A failed lookup only leaves a breadcrumb here.
                              LogUtils.leaveBreadcrumb("onException while " +
                                    "getting profileIds!");
                           }
                        };
                     asyncLookup.execute();
                  }
               });
      }
   }

   /**
    * Keeps an already chosen current profile and otherwise picks the first one. It then gives the
    * split to the adapter and reapplies the paging rules, which can enable paging now that the
    * split exists.
    */
   private void onProfileIdsLookupEnd() {
      if (mProfileInfosSplit != null
            && mProfileInfosSplit.profileInfos != null) {

         if (mCurrentProfileInfo == null
               && mProfileInfosSplit != null
               && mProfileInfosSplit.profileInfos != null
               && mProfileInfosSplit.profileInfos.size() > 0) {
            mCurrentProfileInfo = mProfileInfosSplit.profileInfos.get(0);
         }
         mProfilesAdapter.setProfileIdsSplit(mProfileInfosSplit);
         configurePaging();
      } else {
         LogUtils.sendEvent("No profiles retrieved!");
      }
   }

   /**
    * Each call builds a new adapter from the current split and resets the pager to page 0.
    */
   private void setupPager() {
      mPager = (ViewPagerDisablable) findViewById(R.id.viewPager);
      // ViewPager raises a limit below 1 to its default of 1.
      mPager.setOffscreenPageLimit(0);

      mProfilesAdapter = new ProfilesAdapter(getSupportFragmentManager(),
            mProfileInfosSplit);
      mPager.setAdapter(mProfilesAdapter);
      mPager.setCurrentItem(0);
      if (mProfileInfosSplit != null
            && mProfileInfosSplit.profileInfos != null
            && mProfileInfosSplit.profileInfos.size() > 0) {
         mCurrentProfileInfo = mProfileInfosSplit.profileInfos.get(0);
         // Paging starts disabled here. configurePaging, which runs from onResume and after a
         // lookup, decides whether it is turned on.
         mPager.setPagingEnabled(false);
      } else {
         mCurrentProfileInfo = null;
      }

      CirclePageIndicator circleIndicator =
            (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
      circleIndicator.setViewPager(mPager);
      // The indicator was bound to the pager above and forwards page changes to this listener.
      circleIndicator.setOnPageChangeListener(new
                                                    ViewPager.OnPageChangeListener() {
                                                       @Override
                                                       public void onPageSelected(
                                                             int position) {
                                                          try {
                                                             // Positions past the last profile map to the
                                                             // call-to-action page. With 3 profiles, position 3
                                                             // gives CALL_TO_ACTION_PAGE, while position 1 gives
                                                             // the profile at index 1.
                                                             if (position >= mProfileInfosSplit.profileInfos.size()) {
                                                                mCurrentProfileInfo = CALL_TO_ACTION_PAGE;
                                                             } else {
                                                                mCurrentProfileInfo =
                                                                      mProfileInfosSplit.profileInfos.get(
                                                                            position);
                                                             }
                                                             // Swipe refresh is off on the call-to-action page.
                                                             // On a profile page it is enabled, and that page's
                                                             // fragment starts loading its data.
                                                             if (mCurrentProfileInfo == CALL_TO_ACTION_PAGE) {
                                                                mSwipeRefreshLayout
                                                                      .setEnabled(
                                                                            false);
                                                             } else {
                                                                mSwipeRefreshLayout
                                                                      .setEnabled(
                                                                            true);
                                                                Fragment df = mProfilesAdapter.getItem(
                                                                      position);
                                                                if (df instanceof
                                                                      DashboardFragment) {
                                                                   ((DashboardFragment) df).doAsyncs(
                                                                         DashboardActivity.this,
                                                                         (DashboardFragment) df);
                                                                }
                                                             }
                                                          } catch (IOException ioe) {
                                                             LogUtils.sendException(
                                                                   ioe);
                                                          }
                                                       }

                                                       @Override
                                                       public void onPageScrolled(
                                                             int position,
                                                             float positionOffset,
                                                             int positionOffsetPixels) {

                                                       }

                                                       // Swipe refresh is enabled only while the pager is
                                                       // idle and the current page is not the
                                                       // call-to-action page.
                                                       @Override
                                                       public void onPageScrollStateChanged(
                                                             int state) {
                                                          mSwipeRefreshLayout
                                                                .setEnabled(
                                                                      state ==
                                                                            ViewPager.SCROLL_STATE_IDLE &&
                                                                            mCurrentProfileInfo != CALL_TO_ACTION_PAGE);
                                                       }
                                                    });
   }

   /**
    * With no account chosen the picker is opened. Otherwise profiles are loaded right away.
    */
   private void haveGooglePlayServices() {
      if (AnalytiksApplication.getCredential().getSelectedAccountName() == null) {
         chooseAccount();
      } else {
         doAsyncs();
      }
   }

   private void chooseAccount() {
      startActivityForResult(
            AnalytiksApplication.getCredential().newChooseAccountIntent(),
            REQUEST_ACCOUNT_PICKER);
   }

   /**
    * Results from the Play services dialog and any unknown code fall through to the default branch
    * and are ignored.
    */
   @Override
   protected void onActivityResult(
         final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
         case REQUEST_AUTHORIZATION:
            if (resultCode != Activity.RESULT_OK) {
               chooseAccount();
            }
            break;
         case REQUEST_ACCOUNT_PICKER:
            // The account is applied only for RESULT_OK with a non-null account name in the
            // extras. A cancelled picker leaves the credential unchanged.
            if (resultCode == Activity.RESULT_OK && data != null &&
                  data.getExtras() != null) {
               String accountName = data.getExtras().getString(
                     AccountManager.KEY_ACCOUNT_NAME);
               if (accountName != null) {
                  AnalytiksApplication.getCredential().setSelectedAccountName(
                        accountName);
                  SharedPreferences settings =
                        AnalytiksApplication.getSettings();
                  SharedPreferences.Editor editor = settings.edit();
                  editor.putString(
                        PREF_ACCOUNT_NAME, accountName);
                  // commit writes synchronously, so the name is stored before doAsyncs begins
                  // loading.
                  editor.commit();
                  doAsyncs();
               }
            }
            break;
         case REQUEST_SITES_MANAGER:
            if (resultCode == Activity.RESULT_OK) {
               // The pager rebuild is deferred to onResume, while profile loading starts now.
               mSetupOnResume = true;
               doAsyncs();
            }
            break;
         default:
            break;
      }
   }

   /**
    * Event that starts the Play services check and then either account selection or profile
    * loading.
    */
   public static class SelectAccount {}

   /**
    * Event that shows the progress bar; only a profile equal to ASYNC_INFO_PROFILES has an effect
    * here.
    */
   public static class ProgressBarShow {
      public AnalyticsProfiles.ProfileInfo profileInfo;

      public ProgressBarShow(AnalyticsProfiles.ProfileInfo profileInfo) {
         this.profileInfo = profileInfo;
      }
   }

   /**
    * Event that hides the progress bar; only a profile equal to ASYNC_INFO_PROFILES has an effect
    * here.
    */
   public static class ProgressBarHide {
      public AnalyticsProfiles.ProfileInfo profileInfo;

      public ProgressBarHide(AnalyticsProfiles.ProfileInfo profileInfo) {
         this.profileInfo = profileInfo;
      }
   }

   /**
    * Event that stops the swipe-refresh spinner.
    */
   public static class RefreshEnded {}

   /**
    * Event that starts the swipe-refresh spinner if it is not already running.
    */
   public static class AutoRefreshStart {}

   /**
    * Event carrying an exception that is logged and shown under the activity's tag.
    */
   public static class LogAndShow {
      public Exception exception;

      public LogAndShow(Exception exception) {
         this.exception = exception;
      }
   }

   /**
    * Event carrying a tag and a message that are logged and shown as an error.
    */
   public static class LogAndShowError {
      public String tag;
      public String message;

      public LogAndShowError(final String tag, final String message) {
         this.tag = tag;
         this.message = message;
      }
   }

   /**
    * Event carrying an authorization intent that is started for REQUEST_AUTHORIZATION.
    */
   public static class RequestAuthorization {
      public Intent intent;

      public RequestAuthorization(final Intent intent) {
         this.intent = intent;
      }
   }

   /**
    * Event carrying a Play services status code that is shown in the error dialog.
    */
   public static class ConnectionStatusCodeWrapper {
      public int connectionStatusCode;

      public ConnectionStatusCodeWrapper(final int connectionStatusCode) {
         this.connectionStatusCode = connectionStatusCode;
      }
   }

   /**
    * Event that starts the upgrade flow through SkuManager.
    */
   public static class DoUpgrade {}
}
