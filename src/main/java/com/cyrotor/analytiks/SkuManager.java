/*
 * Works out how many sites the dashboard may show, and starts the subscription purchase, both
 * through the IabHelper kept in the activity's mHelper field. Each public method first calls
 * setup, which disposes of the activity's previous helper and starts a new one, then carries on in
 * the setup callback. Results arrive asynchronously: the allowed count comes through
 * AllowedSitesCountListener, and a failed upgrade arrives as a Popup event on the app's bus.
 */
package com.cyrotor.analytiks;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

/**
 * How many sites the user may see: a few for free, all of them with the monthly subscription.
 */
public class SkuManager {

    static final int SITES_FREE_COUNT = 2;
    static final String SKU_MONTHLY = "analytiks_monthly";
    static final int REQUEST_PURCHASE = 10001;
    // the app's public key from the Play console goes here
    static final String BASE64_PUBLIC_KEY = "";

    /**
     * For a subscriber the first value is SPLIT_POINT_EDGE, and for anyone else SITES_FREE_COUNT;
     * getAllowedSitesCount always passes SPLIT_POINT_EDGE as the second.
     */
    public interface AllowedSitesCountListener {
        void onAllowedSitesCountFetched(int sitesFreeCount, int sitesMonthlyCount);
    }

    public static void getAllowedSitesCount(final DashboardActivity activity,
            final AllowedSitesCountListener listener) {
        setup(activity, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // When billing can't be set up, the user is counted as not subscribed and gets the
                // free count of 2.
                if (result.isFailure()) {
                    listener.onAllowedSitesCountFetched(SITES_FREE_COUNT,
                            AnalyticsProfiles.ProfileInfosSplit.SPLIT_POINT_EDGE);
                    return;
                }
                activity.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // A failed inventory query also counts as no subscription.
                        boolean monthly = result.isSuccess() && inventory.hasPurchase(SKU_MONTHLY);
                        listener.onAllowedSitesCountFetched(
                                monthly ? AnalyticsProfiles.ProfileInfosSplit.SPLIT_POINT_EDGE : SITES_FREE_COUNT,
                                AnalyticsProfiles.ProfileInfosSplit.SPLIT_POINT_EDGE);
                    }
                });
            }
        });
    }

    public static void upgrade(final DashboardActivity activity) {
        setup(activity, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    notUpgraded(result);
                    return;
                }
                // REQUEST_PURCHASE is the request code that the purchase flow is started with.
                activity.mHelper.launchSubscriptionPurchaseFlow(activity, SKU_MONTHLY, REQUEST_PURCHASE,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                // Only failures are reported here; a successful purchase posts
                                // nothing.
                                if (result.isFailure()) {
                                    notUpgraded(result);
                                }
                            }
                        });
            }
        });
    }

    private static void notUpgraded(IabResult result) {
        AnalytiksApplication.EB.post(new AnalytiksApplication.Popup(AnalytiksApplication.APP_NAME,
                "The upgrade did not go through: " + result.getMessage()));
    }

    private static void setup(DashboardActivity activity, IabHelper.OnIabSetupFinishedListener listener) {
        // Releases the previous helper before the field is overwritten, so repeated calls don't
        // leave old helpers set up.
        if (activity.mHelper != null) {
            activity.mHelper.dispose();
        }
        activity.mHelper = new IabHelper(activity, BASE64_PUBLIC_KEY);
        activity.mHelper.startSetup(listener);
    }
}
