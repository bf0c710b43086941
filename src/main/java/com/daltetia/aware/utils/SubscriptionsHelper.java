/*
 * Checks and records a user's subscription state through a remote endpoint, the Firebase Realtime
 * Database and in-app billing. start() posts the user's email to one endpoint and stores either an
 * expiry time or a lifetime flag in the default shared preferences. getLatestSubscriptions()
 * starts a chain of callbacks: it reads the offered SKUs from Firebase, sets up billing, queries
 * owned purchases, then reads the user's stored active subscription. If that subscription's
 * expiration has passed, it re-validates the receipt with the server and either writes the
 * validated details back or logs the failure. Network callbacks switch to the UI thread by casting
 * the context to Activity, so the helper must be built with an Activity.
 */
package com.daltetia.aware.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.model.Subscriptions;
import com.daltetia.aware.ui.subscribe.SubscriptionUtil;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.util.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * SubscriptionsHelper.java
 * Get Purchase and Subscription Details
 */
public class SubscriptionsHelper {
    /**
     * noValidSubscriptionsFound fires when the server still reports an expiration before the
     * timestamp taken ahead of validation. onFailed fires when there is no email or when billing
     * subscriptions are unsupported.
     */
    public interface SubscriptionsListener {
        void noValidSubscriptionsFound();

        void onFailed(String reason);
    }

    private SubscriptionUtil subscriptionUtil;
    /**
     * Filled from the Firebase product list and passed to the owned-purchase query; entries are
     * appended on each read and never cleared.
     */
    private ArrayList<String> skuList = new ArrayList<>();
    /**
     * Replaced on each inventory result and searched by purchase token during validation.
     */
    private ArrayList<Purchase> userPurchaseList = new ArrayList<>();
    /**
     * Appended to on each inventory result without being cleared, so repeated queries add the same
     * SKUs again.
     */
    private ArrayList<String> purchasedSkuList = new ArrayList<>();
    /**
     * Holds only the auto-renewing purchases from the latest inventory result.
     */
    private ArrayList<Purchase> activeSubscriptionsList = new ArrayList<>();
    /**
     * Keyed by SKU, so a later product entry with the same SKU replaces an earlier one.
     */
    private Map<String, Subscriptions> subscriptionsMap = new HashMap<>();
    private SubscriptionsListener listener;
    /**
     * Sent as the x-api-key header on both server requests; it is empty when the "uid" preference
     * is missing.
     */
    private String Uid;
    private Context context;
    private String mEncodedEmail;
    private DatabaseReference mFirebaseRef;
    private SharedPreferences sp;
    /**
     * @param mContext     Context object
     * @param encodedEmail email id of user
     * @param mListener    Subscription Listener object
     */
    public SubscriptionsHelper(Context mContext, String encodedEmail, SubscriptionsListener mListener) {
        this.context = mContext;
        this.listener = mListener;
        this.mEncodedEmail = encodedEmail;
        mFirebaseRef = FirebaseDatabase.getInstance().getReference();
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once, so a uid stored after construction is not picked up by this helper.
        this.Uid = sp.getString("uid", "");
    }

    /**
     * Fire-and-forget request: results only update preferences and never reach the listener.
     */
    public void start() {
        try {
            final OkHttpClient client = new OkHttpClient();
            final String JSON = "application/json";
            // String concatenation turns a null email into the text "null" instead of failing.
            JSONObject json = new JSONObject().put("email", "" + mEncodedEmail);
            RequestBody body = RequestBody.create(MediaType.parse(JSON), json.toString());
            Request request = new Request.Builder()
                    .url(Constants.VALIDATE_RECEIPT_REMOTE)
                    .post(body)
                    .addHeader("x-api-key", Uid)
                    .build();
            // enqueue returns at once and the callbacks run on an OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On network failure the preferences are left as they were.
                    LogMe.i("", "Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (response.code() == 200) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
                                    try {
                                        // The response body can be read only once, so it is parsed
                                        // here exactly once.
                                        JSONObject reportObj = new JSONObject(response.body().string());
                                        if (reportObj.has("subscription_type")) {
                                            if (!reportObj.getString("subscription_type").equals("lifetime")) {
                                                if (reportObj.has("expiry_date")) {
                                                    // expiry_date must be a decimal string such as
                                                    // "12345", stored as 12345L; any other text throws,
                                                    // and the exception is reported below.
                                                    Long expirationDate = Long.valueOf(reportObj.getString("expiry_date"));
                                                    prefs.edit().putLong("expiry_date", expirationDate).apply();
                                                }
                                            } else {
                                                // Neither branch removes the other key, so a stored
                                                // lifetime flag and an older expiry_date can both be
                                                // present.
                                                prefs.edit().putBoolean("lifetime", true).apply();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Crashlytics.logException(new Throwable("Subscriptions Error => " + e.getMessage()));
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Non-200 responses are only logged, and the body is consumed
                                    // by doing so.
                                    LogMe.i("", "" + response.body().string());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the app's available subscriptions from firebase, then set up in-app billing
     */
    public void getLatestSubscriptions() {
        // A single read of the offered Android subscriptions, with no ongoing listener.
        mFirebaseRef.child("app_subscriptions").child("android").child("active")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the node is missing, the chain stops here: billing is not set up and
                        // the listener is never called.
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                if (snapshot.getValue() != null) {
                                    // Each child maps to a Subscriptions object whose SKU is the
                                    // key in both collections.
                                    Subscriptions subscriptions = snapshot.getValue(Subscriptions.class);
                                    subscriptionsMap.put(subscriptions.getSku(), subscriptions);
                                    skuList.add(subscriptions.getSku());
                                }
                            }
                            // Billing setup starts only after every SKU is collected, because the
                            // purchase query filters by skuList.
                            setupIAPAndGetSubscriptions();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                    }
                });
    }

    /**
     * get active subscriptions from firebase
     */
    private void getActiveSubs() {
        // TextUtils.isEmpty also treats a null email as empty.
        if (TextUtils.isEmpty(mEncodedEmail)) {
            listener.onFailed("No email id provided");
        } else {
            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference()
                    .child("user_subscriptions").child(mEncodedEmail);
            // keepSynced keeps this user's node cached and refreshed locally, so the single read
            // below can be answered from an up-to-date copy.
            userRef.keepSynced(true);
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    checkValidationForSubscription(dataSnapshot);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * match purchaseList and validate with server
     *
     * @param dataSnapshot dataSnapshot object from firebase
     */
    private void checkValidationForSubscription(DataSnapshot dataSnapshot) {
        // The stored details are a JSON string; Gson parses JSON numbers into Double, which is why
        // expirationTime is cast to Double below.
        String detailsJson = dataSnapshot.child("subscriptions").child("active").child("details").getValue().toString();
        Map<String, Object> detailsMap = new Gson().fromJson(detailsJson, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        String originalJson = dataSnapshot.child("subscriptions").child("active").child("originalJson").getValue().toString();
        String signature = dataSnapshot.child("subscriptions").child("active").child("signature").getValue().toString();
        // When a purchase from the billing inventory carries the stored purchaseToken, its
        // originalJson and signature replace the stored ones; if several match, the last one wins.
        for (Purchase purchase : userPurchaseList) {
            if (detailsMap.containsKey("purchaseToken")) {
                if (purchase.getToken().equals(detailsMap.get("purchaseToken"))) {
                    originalJson = purchase.getOriginalJson();
                    signature = purchase.getSignature();
                }
            }
        }
        // The expiration is in epoch milliseconds; with expiration 1000 and now 2000 the receipt
        // is re-validated, and an unexpired subscription ends the chain with no callback.
        long expirationDate = ((Double) detailsMap.get("expirationTime")).longValue();
        long currentTimestampEpoch = System.currentTimeMillis();
        if (currentTimestampEpoch > expirationDate) {
            validateReceipt(detailsMap, currentTimestampEpoch, originalJson, signature);
        }
    }

    /**
     * validate receipt from Server
     *
     * @param purchaseMap Receipt details
     */
    public void validateReceipt(final Map<String, Object> purchaseMap, final long currentTimestamp, String originalJson, String signature) {
        // Shared by both outcomes: it becomes the failure log record or the saved
        // active-subscription node.
        final Map subscriptionMap = new HashMap();
        subscriptionMap.put("originalJson", "" + originalJson);
        subscriptionMap.put("signature", signature);
        try {
            final OkHttpClient client = new OkHttpClient();
            final String JSON = "application/json";
            JSONObject json = new JSONObject();
            json.put("email", "" + mEncodedEmail).toString();
            json.put("source", "android");
            json.put("originalJson", "" + originalJson);
            json.put("signature", "" + signature);
            RequestBody body = RequestBody.create(MediaType.parse(JSON), json.toString());
            Request request = new Request.Builder()
                    .url(Constants.VALIDATE_RECEIPT)
                    .post(body)
                    .addHeader("x-api-key", Uid)
                    .build();
            // Both callbacks switch to the UI thread before touching Firebase or the listener.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            LogMe.i("", "Failed");
                            e.printStackTrace();
                            // push() creates a new child with a unique key, so each failure is
                            // kept as its own record under the user's email.
                            final DatabaseReference mSaveRef = mFirebaseRef.child("log_android_failed_receipts")
                                    .child(mEncodedEmail).push();
                            // This adds a key to the caller's map, which is then nested as the
                            // record's details.
                            purchaseMap.put("failed_message", "" + e.getMessage().toString());
                            subscriptionMap.put("details", purchaseMap);
                            // onComplete runs whether or not the write succeeded, and the device
                            // details are added in either case.
                            mSaveRef.setValue(subscriptionMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    // Rebuilt from the pushed key so it points at the same record;
                                    // updateChildren adds device_details without overwriting the
                                    // receipt fields.
                                    final DatabaseReference failedReceiptsLogRef = mFirebaseRef.child("log_android_failed_receipts")
                                            .child(mEncodedEmail)
                                            .child(mSaveRef.getKey());
                                    HashMap<String, Object> deviceMap = new HashMap<>();
                                    deviceMap.put("device_details", Utils.getDeviceDump());
                                    failedReceiptsLogRef.updateChildren(deviceMap);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Non-200 responses and empty JSON objects are dropped without
                                // notifying the listener.
                                if (response.code() == 200) {
                                    JSONObject reportObj = new JSONObject(response.body().string());
                                    if (reportObj.length() > 0) {
                                        try {
                                            // Only the first element of the server's details array
                                            // is used.
                                            Map<String, Object> validSubscriptionMap = new Gson().fromJson(reportObj.getJSONArray("details").get(0).toString(), new TypeToken<HashMap<String, Object>>() {
                                            }.getType());
                                            if (validSubscriptionMap.containsKey("expirationDate")) {
                                                long expirationDate = ((Double) validSubscriptionMap.get("expirationTime")).longValue();
                                                // currentTimestamp was taken before the request, so
                                                // the server's expiration is compared against that
                                                // moment rather than the time of the response.
                                                if (currentTimestamp > expirationDate) {
                                                    listener.noValidSubscriptionsFound();
                                                } else {
                                                    saveRecurringSubscriptionDetails(subscriptionMap, validSubscriptionMap);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Parsing errors are swallowed, so the listener gets
                                            // no callback in that case.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save validated subscription details under the user's active and all subscriptions;
     * orderIds are formatted since they are used as firebase keys
     *
     * @param subscriptionMap      receipt data (originalJson and signature)
     * @param validSubscriptionMap validated subscription details
     */
    private void saveRecurringSubscriptionDetails(Map<String, Object> subscriptionMap, Map<String, Object> validSubscriptionMap) {
        // transactionId is used as the orderId when none is present; in both branches
        // formatted_orderId is derived, for example "A.1 2" becomes "A_1_2".
        if (!validSubscriptionMap.containsKey("orderId")) {
            validSubscriptionMap.put("orderId", validSubscriptionMap.get("transactionId").toString());
            validSubscriptionMap.put("formatted_orderId", getFormattedOrderId(validSubscriptionMap.get("transactionId").toString()));
        } else {
            validSubscriptionMap.put("formatted_orderId", getFormattedOrderId(validSubscriptionMap.get("orderId").toString()));
        }
        subscriptionMap.put("details", validSubscriptionMap);
        // updateChildren merges originalJson, signature and details into the active node and
        // leaves its other children in place.
        mFirebaseRef.child("user_subscriptions").child(mEncodedEmail).child("subscriptions/active").updateChildren(subscriptionMap);
        DatabaseReference allSubsRef = mFirebaseRef.child("user_subscriptions").child(mEncodedEmail).child("subscriptions/all");
        Map<String, Object> allSubs = new HashMap<>();
        // The full history is keyed by formatted order id, so validating the same order again
        // overwrites its entry.
        allSubs.put(validSubscriptionMap.get("formatted_orderId").toString(), subscriptionMap);
        allSubsRef.updateChildren(allSubs);
    }

    /**
     * format orderId
     *
     * @param orderId actual orderId
     * @return formatted orderId
     */
    private String getFormattedOrderId(String orderId) {
        // Each '.', '#', '$', '/', '[', ']' and space becomes '_', because Firebase keys may not
        // contain the first six; null or empty input returns "".
        return TextUtils.isEmpty(orderId) ? "" : orderId.replaceAll("[\\\\.#$/\\[\\] ]", "_");
    }

    /**
     * setup google In-App Billing
     */
    private void setupIAPAndGetSubscriptions() {
        subscriptionUtil = new SubscriptionUtil(context, new SubscriptionUtil.IABSetupListener() {
            @Override
            public void onSetupCompleted() {
                // After the toast and onFailed, execution still reaches the inventory query below.
                if (!subscriptionUtil.getIabHelper().subscriptionsSupported()) {
                    Utils.boastMe("Google Play Services is not supported on this device");
                    listener.onFailed("Google Play Services is not supported on this device");
                }
                // Owned purchases are queried only for the SKUs collected from Firebase.
                subscriptionUtil.getPurchasedList(skuList, new SubscriptionUtil.SubscriptionUserOwnedInventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(ArrayList<Purchase> purchaseList) {
                        // also checking for active and inactive subscriptions
                        userPurchaseList.clear();
                        // userPurchaseList must be filled before getActiveSubs, because validation
                        // matches stored tokens against it.
                        userPurchaseList.addAll(purchaseList);
                        activeSubscriptionsList.clear();
                        for (Purchase purchase : purchaseList) {
                            purchasedSkuList.add(purchase.getSku());
                            if (purchase.isAutoRenewing()) {
                                activeSubscriptionsList.add(purchase);
                            }
                        }
                        getActiveSubs();
                    }
                });
            }

            // A setup error ends the chain without notifying the listener.
            @Override
            public void onSetupError() {
            }
        });
    }
}
