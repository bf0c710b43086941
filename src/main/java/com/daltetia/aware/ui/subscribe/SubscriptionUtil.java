/*
 * Wraps one IabHelper for in-app billing. The constructor creates the helper and starts setup at
 * once, reporting the outcome through IABSetupListener. Callers then launch purchase flows or
 * query product details and owned purchases, and each answer arrives asynchronously through its
 * own listener. All operations share the iabHelper field, and dispose (called by the caller, or
 * automatically when setup or a query fails) nulls it, so later calls silently do nothing.
 * Purchase flows cast the stored context to Activity, so it must be one.
 */
package com.daltetia.aware.ui.subscribe;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.daltetia.aware.utils.util.IabHelper;
import com.daltetia.aware.utils.util.IabResult;
import com.daltetia.aware.utils.util.Inventory;
import com.daltetia.aware.utils.util.Purchase;
import com.daltetia.aware.utils.util.SkuDetails;

import java.util.ArrayList;

public class SubscriptionUtil {
    private IabHelper iabHelper;
    private Context context;
    /**
     * Must be non-null, since the setup callback calls it without a check.
     */
    private IABSetupListener setupListener;
    private static final String base64EncodedPublicKey
            = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private SubscriptionUtil() {
        //Default Constructor
    }
    /**
     * Passed to both purchase flows so the resulting activity result can be matched to them.
     */
    private static final int REQUEST_CODE = 10001;

    /**
     * @param context : Activity context
     */
    public SubscriptionUtil(Context context, IABSetupListener setupListener) {
        this.context = context;
        iabHelper = new IabHelper(context,
                base64EncodedPublicKey);
        // Helper debug output uses the same "TEST" tag as this class's own log calls.
        iabHelper.enableDebugLogging(true, "TEST");
        this.setupListener = setupListener;
        // Setup starts inside the constructor, so a purchase or query issued before
        // onSetupCompleted runs against a helper whose setup has not finished.
        setup();
    }

    /**
     * Initialisation of objects
     */
    private void setup() {
        if (iabHelper != null)
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isFailure()) {
                        // Oh noes, there was a problem.
                        Log.d("TEST", "Problem setting up In-app Billing: " + result);
                        setupListener.onSetupError();
                        // After a failed setup the helper is disposed and nulled, so every later
                        // purchase or query on this object is skipped.
                        dispose();
                    } else {
                        setupListener.onSetupCompleted();
                    }
                }
            });
    }


    /**
     * Subscription whether its InApp Or itemPurchased
     *
     * @param isInApp                    : Type of Item InApp or subscription
     * @param skuProduct                 : Product ID
     * @param subscriptionFinishedListener : Interface Callback
     */
    public void initSubscription(boolean isInApp, final String skuProduct, final SubscriptionFinishedListener subscriptionFinishedListener) {
        // Delegates with an empty extras string.
        initSubscriptionWithExtras(isInApp, skuProduct, subscriptionFinishedListener, "");
    }

    public void initSubscriptionWithExtras(boolean isInApp, final String skuProduct, final SubscriptionFinishedListener subscriptionFinishedListener, String extras) {
        if (iabHelper != null) {
            try {
                // true selects the one-time product flow and false the subscription flow; both
                // report through identical callback logic.
                if (isInApp) {
                    iabHelper.launchPurchaseFlow((Activity) context, skuProduct, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isFailure()) {
                                Log.e("TEST", "Error purchasing: " + result);
                                subscriptionFinishedListener.onError(result);
                                return;
                            } else if (purchase.getSku().equals(skuProduct)) {
                                if (subscriptionFinishedListener != null) {
                                    subscriptionFinishedListener.onSuccess(purchase);
                                }
                                Log.e("TEST", "Thank you for upgrading to premium!");
                            }
                        }
                    }, extras);
                } else {
                    iabHelper.launchSubscriptionPurchaseFlow((Activity) context, skuProduct, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isFailure()) {
                                Log.e("TEST", "Error purchasing: " + result);
                                subscriptionFinishedListener.onError(result);
                                return;
                            } else if (purchase.getSku().equals(skuProduct)) {
                                if (subscriptionFinishedListener != null) {
                                    subscriptionFinishedListener.onSuccess(purchase);
                                }
                                Log.e("TEST", "Thank you for upgrading to premium!");
                            }
                        }
                    }, extras);
                }
            } catch (IabHelper.IabAsyncInProgressException e) {
                // If another async operation is already running, the launch is abandoned with only
                // a stack trace and the listener is never called.
                e.printStackTrace();
            }
            // Runs straight after the launch whether or not it threw, clearing the helper's
            // async-in-progress flag so the next operation is not rejected.
            iabHelper.flagEndAsync();
        }
    }

    /**
     * @param skuIdsList                    : List of types items
     * @param subscriptionInventoryListener : Callback for QueryInventory
     */


    public void getSkuDetailsList(final ArrayList<String> skuIdsList, final SubscriptionInventoryListener subscriptionInventoryListener) {
        if (iabHelper != null)
            try {
                // The same list is passed as both the item and the subscription SKU list, so
                // details are requested for every ID in both categories.
                iabHelper.queryInventoryAsync(true, skuIdsList, skuIdsList, new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result,
                                                         Inventory inventory) {

                        // A failed query disposes the helper and returns without calling the
                        // listener, so callers get no callback for this error.
                        if (result.isFailure()) {
                            Log.d("TEST", "Problem querying inventory: " + result);
                            dispose();
                            return;
                        }
                        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                        // The result keeps the order of skuIdsList and drops IDs the inventory has
                        // no details for; with ["a","b"] where only "b" is known, the listener
                        // receives a one-element list holding b's details.
                        for (String skuID : skuIdsList) {
                            SkuDetails skuDetails = inventory.getSkuDetails(skuID);
                            if (skuDetails != null && skuDetails.getSku().equals(skuID)) {
                                skuDetailsList.add(skuDetails);
                                skuDetails.getPrice();
                            }
                        }
                        if (subscriptionInventoryListener != null) {
                            subscriptionInventoryListener.onQueryInventoryFinished(skuDetailsList);
                        }

                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e("TEST", "EXCEPTION:" + e.getMessage());
            }
    }


    /**
     * @param skuIdsList                        : List of types items
     * @param userOwnedInventoryListener : Callback for QueryInventory
     */


    public void getPurchasedList(final ArrayList<String> skuIdsList, final SubscriptionUserOwnedInventoryListener userOwnedInventoryListener) {
        if (iabHelper != null)
            try {
                // This overload asks only for owned purchases, not product details; skuIdsList
                // serves only to filter what comes back.
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result,
                                                         Inventory inventory) {

                        if (result.isFailure()) {
                            Log.d("TEST", "Problem querying inventory: " + result);
                            dispose();
                            return;
                        }
                        ArrayList<Purchase> skuDetailsList = new ArrayList<>();
                        // Each requested ID the user owns yields one Purchase, in list order;
                        // unowned IDs are left out, so an empty list means none of them are owned.
                        for (String skuID : skuIdsList) {
                            Purchase skuDetails = inventory.getPurchase(skuID);
                            if (skuDetails != null && skuDetails.getSku().equals(skuID)) {
                                skuDetailsList.add(skuDetails);
                            }
                        }
                        if (userOwnedInventoryListener != null) {
                            userOwnedInventoryListener.onQueryInventoryFinished(skuDetailsList);
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e("TEST", "EXCEPTION:" + e.getMessage());
            }
    }


    /**
     * Destroy the Resource
     */
    public void dispose() {
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            // The field is nulled even when dispose throws, so a second call does nothing.
            iabHelper = null;
        }

    }

    public IabHelper getIabHelper() {
        // A helper rebuilt here after dispose has not had startSetup called on it.
        if (iabHelper == null) {
            iabHelper = new IabHelper(context,
                    base64EncodedPublicKey);
        }
        return iabHelper;
    }

    public interface IABSetupListener {
        void onSetupCompleted();

        void onSetupError();
    }

    public interface SubscriptionFinishedListener {
        void onSuccess(Purchase purchase);

        void onError(IabResult result);
    }

    public interface SubscriptionInventoryListener {
        void onQueryInventoryFinished(ArrayList<SkuDetails> skuDetailsList);
    }

    public interface SubscriptionUserOwnedInventoryListener {
        void onQueryInventoryFinished(ArrayList<Purchase> purchases);
    }
}
