/*
 * Wraps the store's in-app billing service behind listener callbacks and one blocking query.
 * startSetup binds the service and, once connected, probes in-app and subscription support; only
 * then do the purchase and inventory calls pass checkSetupDone. A purchase starts in
 * launchPurchaseFlow, which stores the request code, listener and item type, and ends in
 * handleActivityResult, which matches that code, parses the purchase and verifies its signature.
 * queryInventory pages through owned purchases per item type, verifying each one, and can fetch
 * SKU details in batches. A lock-guarded flag pair (flagStartAsync, flagEndAsync) marks the
 * running operation, and a dispose requested during one is carried out when flagEndAsync runs.
 */
package com.daltetia.aware.utils.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store's billing service (API version 3): binds the service, launches
 * purchase flows and queries owned purchases and product details. Purchases whose signature does
 * not verify with the public key are refused. Only one asynchronous operation runs at a time.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * The helper's own codes count down from this base, so getResponseDesc turns a code into a
     * table index as -1000 minus the code; billing service codes run from 0 to 8.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Keys of the bundles and intent extras the billing service returns; ITEM_ID_LIST is the key
     * of the bundle sent to getSkuDetails.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Passed as the version argument of every service call, including the support checks in
     * startSetup.
     */
    private static final int API_VERSION = 3;
    // the billing service answers at most this many SKUs per details request
    private static final int SKU_DETAILS_BATCH = 20;
    /**
     * startSetup pins the bind intent to VENDING_PACKAGE with setPackage, so only that package can
     * resolve it.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    /**
     * Set true only in onServiceConnected after in-app support is confirmed; cleared by
     * disposeNow. checkSetupDone throws while it is false.
     */
    private boolean mSetupDone = false;
    /**
     * Never reset once set, so a disposed helper cannot be set up again; public entry points call
     * checkNotDisposed, and posted callbacks check it before running.
     */
    private boolean mDisposed = false;
    /**
     * Set by dispose when an operation is running, read and cleared by flagEndAsync, which then
     * disposes.
     */
    private boolean mDisposeAfterAsync = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * mAsyncInProgress and mAsyncOperation are read and written only under mAsyncLock;
     * mAsyncOperation names the running operation for log and exception messages.
     */
    private boolean mAsyncInProgress = false;
    private final Object mAsyncLock = new Object();
    private String mAsyncOperation = "";

    private Context mContext;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mBound = false;
    private String mSignatureBase64;
    /**
     * Tied to the main looper, so posts from worker threads (inventory results, deferred disposal)
     * run on the main thread in the order they were posted.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 when no purchase flow is pending; handleActivityResult only accepts a result whose
     * request code equals it.
     */
    private int mRequestCode = -1;
    /**
     * Item type of the pending flow, needed to build the Purchase in handleActivityResult, since
     * the activity result does not carry it.
     */
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no reference to a passed
        // activity; the key is stored as given and passed to Security.verifyPurchase for each
        // purchase.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * info is null on every failure except signature verification failure, where the parsed
     * purchase is passed along with the failing result.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * inv is null whenever queryInventoryAsync reports a failure, and non-null on success.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Thrown when an operation is asked for while another asynchronous one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds the billing service and checks that it supports in-app products (and subscriptions).
     * The listener hears once, on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup can run only once per helper; a second call after success throws instead of
        // binding again.
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so the listener never hears
                // for a disposed helper.
                if (mDisposed) {
                    return;
                }
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is the gate: any other response ends setup with that code and
                    // leaves mSetupDone false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        mSubscriptionsSupported = false;
                        if (listener != null) {
                            listener.onIabSetupFinished(new IabResult(response,
                                    "Error checking for billing v3 support."));
                        }
                        return;
                    }
                    response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    // Subscription support is optional; a non-OK answer only leaves
                    // mSubscriptionsSupported false, and setup still succeeds.
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Subscriptions " + (mSubscriptionsSupported ? "" : "NOT ") + "available.");
                    // Set before the success callback, so the listener may start purchases or
                    // queries at once.
                    mSetupDone = true;
                } catch (RemoteException e) {
                    if (listener != null) {
                        listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing."));
                    }
                    e.printStackTrace();
                    return;
                }
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder reference is cleared here; the setup and binding flags keep
                // their values.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(VENDING_PACKAGE);
        try {
            // bindService returns false when nothing answers the intent; a SecurityException is
            // treated the same way.
            mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            mBound = false;
        }
        // A bind failure is reported before startSetup returns, on the caller's thread; on a
        // successful bind the listener hears later, from onServiceConnected.
        if (!mBound && listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service. While an asynchronous operation runs this throws, and the helper is
     * disposed as soon as that operation ends.
     */
    public void dispose() throws IabAsyncInProgressException {
        // The check and the deferral flag are set under the lock, so flagEndAsync cannot run
        // between them and miss the request.
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                mDisposeAfterAsync = true;
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + mAsyncOperation + ") is in progress.");
            }
        }
        disposeNow();
    }

    private void disposeNow() {
        logDebug("Disposing.");
        mSetupDone = false;
        // Unbinds only when the bind succeeded; an IllegalArgumentException from unbindService
        // (connection not registered) is logged and ignored so the rest of the state is still
        // cleared.
        if (mServiceConn != null && mBound && mContext != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mBound = false;
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        // With the listener and mDisposed cleared, a later activity result makes
        // handleActivityResult return false.
        mPurchaseListener = null;
    }

    /**
     * False before setup completes, because only onServiceConnected sets it.
     */
    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return mSubscriptionsSupported;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the service for a buy intent and starts it for a result under requestCode; the result
     * must be passed to handleActivityResult. Failures reach the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The operation is marked before any early return, so every failure path below calls
        // flagEndAsync; on success the mark stays until handleActivityResult clears it.
        flagStartAsync("launchPurchaseFlow");

        // Subscription purchases are refused locally when setup found no subscription support,
        // without asking the service.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                        "Subscriptions are not available."), null);
            }
            return;
        }

        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, itemType, extraData);
            // A bundle with no RESPONSE_CODE counts as OK here (see getResponseCodeFromBundle).
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                flagEndAsync();
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                }
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Request code, listener and item type are stored before the intent starts, so
            // handleActivityResult can match the result and build the Purchase.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            e.printStackTrace();
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                        "Failed to send intent."), null);
            }
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            e.printStackTrace();
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                        "Remote exception while starting purchase flow"), null);
            }
        }
    }

    /**
     * Takes the activity result of a purchase flow started with the same request code. Returns
     * false when the result is not one of ours, so the caller handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any mismatch returns false without touching state, so results for other request codes
        // pass through to the caller's own handling.
        if (requestCode != mRequestCode || mPurchaseListener == null || mDisposed) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // State is cleared before any callback, so a repeated result for the same code is ignored
        // and the listener may start a new operation from inside its callback. If dispose was
        // requested during the flow, flagEndAsync disposes here, but the captured listener is
        // still called.
        mPurchaseListener = null;
        mRequestCode = -1;
        flagEndAsync();

        if (data == null) {
            logError("Null data in IAB activity result.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }

        // Read from the intent extras; missing extras or a missing code give OK.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Both codes must be OK for a purchase; for example RESULT_OK with response 7 (item
        // already owned) gives the listener IabResult(7, "Problem purchasing item.") and no
        // purchase.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                logError("IAB returned null purchaseData or dataSignature");
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsed before verification so the failure message can name the SKU; a parse
                // failure is reported as a bad response and skips verification.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                logError("Failed to parse purchase data.");
                e.printStackTrace();
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            // On verification failure the listener still gets the parsed Purchase, paired with a
            // failure code, so callers must check the result code, not just whether a purchase is
            // present.
            if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                logError("Purchase signature verification FAILED for sku " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            logDebug("Purchase signature successfully verified.");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            logError("Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Owned purchases of both kinds and, when querySkuDetails, the details of the owned SKUs plus
     * moreItemSkus (one-time products) and moreSubsSkus (subscriptions). Blocks: call it off the
     * main thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus) throws IabException {
        // Being disposed or not set up throws an unchecked IllegalStateException, not
        // IabException.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            // Order is in-app purchases, in-app details, then subscription purchases and details.
            // The first non-OK code throws with that code and the partly filled inventory is
            // dropped; one purchase failing verification is enough, because queryPurchases then
            // returns IABHELPER_VERIFICATION_FAILED.
            int r = queryPurchases(inv, ITEM_TYPE_INAPP);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                // Details come after owned purchases because querySkuDetails reads the owned SKUs
                // from inv.
                r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
            // Without subscription support, owned subscriptions are not queried and moreSubsSkus
            // is ignored.
            if (mSubscriptionsSupported) {
                r = queryPurchases(inv, ITEM_TYPE_SUBS);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                    if (r != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Runs queryInventory on a worker thread; the listener hears on the main thread, unless the
     * helper has been disposed meanwhile.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Marked only after the checks pass; if another operation runs, this throws and no thread
        // is started.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException ex) {
                    result = ex.getResult();
                } catch (IllegalStateException ex) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, ex.getMessage());
                }
                // Cleared on the worker thread before the result is posted. If dispose was
                // requested meanwhile, flagEndAsync posts the disposal first, so when the
                // listener's runnable runs mDisposed is already true and the listener is skipped.
                flagEndAsync();
                final IabResult resultF = result;
                final Inventory invF = inv;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(resultF, invF);
                        }
                    }
                });
            }
        }).start();
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Fetches owned purchases only, with no SKU details.
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Clears the async-in-progress mark. Safe to call when no operation runs.
     */
    public void flagEndAsync() {
        boolean disposeNow;
        // Reading and resetting happen in one locked block so a deferred dispose is taken exactly
        // once; the disposal itself runs outside the lock.
        synchronized (mAsyncLock) {
            logDebug("Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
            disposeNow = mDisposeAfterAsync;
            mDisposeAfterAsync = false;
        }
        if (disposeNow && !mDisposed) {
            // Disposal always happens on the main thread: directly when already there, otherwise
            // posted. The posted runnable checks mDisposed again because another path may dispose
            // first.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                disposeNow();
            } else {
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed) {
                            disposeNow();
                        }
                    }
                });
            }
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Check and set share one locked block, so two threads cannot both start an operation.
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    private int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        logDebug("Querying owned items, item type: " + itemType);
        boolean verificationFailed = false;
        // A null token asks for the first page; each page may carry INAPP_CONTINUATION_TOKEN for
        // the next, and the loop ends on a null or empty token.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(),
                    itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // A failed page returns at once; purchases added from earlier pages stay in inv.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getPurchases() failed: " + getResponseDesc(response));
                return response;
            }
            // All three lists must be present, though the item list itself is not read here.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                // A signature list shorter than the data list gives null for the extra entries,
                // and that null is passed to verifyPurchase as it is.
                String signature = i < signatureList.size() ? signatureList.get(i) : null;
                if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    Purchase purchase = new Purchase(itemType, purchaseData, signature);
                    // A null or empty token is only logged; the purchase is still added.
                    if (purchase.getToken() == null || purchase.getToken().length() == 0) {
                        logError("BUG: empty/null token!");
                    }
                    inv.addPurchase(purchase);
                } else {
                    logError("Purchase signature verification FAILED, not adding item.");
                    // The loop goes on, so other purchases are still added, and the flag turns the
                    // final result into IABHELPER_VERIFICATION_FAILED.
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);

        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first, then each SKU from moreSkus not yet in the list, so duplicates
        // within moreSkus are also dropped and order is kept.
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // Nothing to look up returns OK without a service call.
        if (skuList.size() == 0) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // The list goes out in batches of SKU_DETAILS_BATCH; for example 45 SKUs give the ranges 0
        // to 19, 20 to 39 and 40 to 44, three calls.
        for (int start = 0; start < skuList.size(); start += SKU_DETAILS_BATCH) {
            ArrayList<String> batch = new ArrayList<>(skuList.subList(start,
                    Math.min(start + SKU_DETAILS_BATCH, skuList.size())));
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, batch);
            Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(),
                    itemType, querySkus);
            // The detail list's presence decides success; only when it is missing is the response
            // code read, and a missing list with an OK or absent code counts as a bad response.
            if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
                int response = getResponseCodeFromBundle(skuDetails);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    logDebug("getSkuDetails() failed: " + getResponseDesc(response));
                    // A failing later batch returns while details from earlier batches are already
                    // in inv.
                    return response;
                }
                logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                // A JSONException here propagates to queryInventory, which reports
                // IABHELPER_BAD_RESPONSE.
                SkuDetails d = new SkuDetails(itemType, json);
                logDebug("Got sku details: " + d);
                inv.addSkuDetails(d);
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    int getResponseCodeFromBundle(Bundle b) {
        // A null bundle is handled like a missing key and gives OK.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            // no code means OK
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // Some responses carry the code as a Long; the cast keeps its low 32 bits.
            return (int) ((Long) o).longValue();
        }
        logError("Unexpected type for bundle response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    int getResponseCodeFromIntent(Intent i) {
        // getExtras returns null for an intent without extras, which getResponseCodeFromBundle
        // turns into OK.
        return getResponseCodeFromBundle(i.getExtras());
    }

    /**
     * A readable text for a billing response code or one of the helper's own codes.
     */
    public static String getResponseDesc(int code) {
        // Each entry is "code:text" and the entry's position in the array equals its index, so the
        // returned text includes the numeric code.
        String[] billingMsgs = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/"
                + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available").split("/");
        // Example: -1003 gives index -1000 - (-1003) = 3, "-1003:Purchase signature verification
        // failed"; -1010 gives index 10, past the ten entries, so "-1010:Unknown IAB Helper
        // Error". -1000 itself lands on "0:OK".
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index >= 0 && index < helperMsgs.length) {
                return helperMsgs[index];
            }
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= billingMsgs.length) {
            return code + ":Unknown";
        }
        return billingMsgs[code];
    }

    private void logDebug(String msg) {
        // Debug lines are written only after enableDebugLogging(true, ...); logError below always
        // writes.
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    private void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }
}
