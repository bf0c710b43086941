/*
 * Opens the subscriptions screen from the More tab and checks the plans it lists, the auto-turning
 * header pager, and where a purchase attempt ends. With no billing service bound, buying ends in a
 * Billing Unavailable toast. Store, a subclass of UnpaidBillingService bound in two tests, answers
 * a buy with a buy intent and can list the monthly plan as owned. Both of those paths carry a
 * purchase whose signature fails verification. Every case ends with paidUser false and the title
 * still Subscribe.
 */
package com.daltetia.aware.ui.subscribe;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.api.AppApiServer;

/** The subscriptions screen, reached from the More tab, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * The database key for EMAIL: the same address with its dot replaced by a comma.
     */
    private static final String KEY = "ann@example,com";
    /**
     * Product id of the first plan row, which the buy tests tap and Store lists when owned.
     */
    private static final String MONTHLY = "aware_premium_monthly";

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        // Resets AppApiServer, which one test gives a paid-until time, before the back end stops.
        AppApiServer.reset();
        AppDriver.stopBackEnd();
    }

    @Test
    public void theMoreTabOpensThePlansWithStorePricesUnderAPagerThatTurnsAndPausesOnTouch() throws Exception {
        Activity sub = openPlans();

        // Each title joins the plan name with its price and period. Monthly is first and yearly
        // second.
        assertEquals(Arrays.asList("Monthly - $4.99/month", "Yearly - $39.99/year"), planTexts(sub));
        ViewGroup plans = sub.findViewById(R.id.subscriptions_container);
        // The container's last child is the Restore Purchase text after the plan rows. It has no
        // subscription_title, so planTexts returns only the two plans.
        assertEquals("Restore Purchase", ((TextView) plans.getChildAt(plans.getChildCount() - 1)).getText().toString());
        assertFalse(plans.getChildAt(0).findViewById(R.id.popular_label).isShown());
        // Only the second, yearly, plan shows the popular label.
        assertTrue(plans.getChildAt(1).findViewById(R.id.popular_label).isShown());
        assertFalse(sub.findViewById(R.id.subscriptions_loading_progressbar).isShown());

        ViewPager pager = sub.findViewById(R.id.subscriptions_viewPager);
        List<Integer> pages = new ArrayList<>();
        // Samples the page after each of five settles. The check needs a 1, a 2, and a 0 after the
        // first 2. For example [1, 2, 0, 1, 2] passes: indexOf(2) is 1 and the sublist [2, 0, 1,
        // 2] contains 0.
        for (int i = 0; i < 5; i++) {
            LaunchApp.settle();
            pages.add(pager.getCurrentItem());
        }
        assertTrue("turns through every page and back: " + pages,
                pages.contains(1) && pages.indexOf(2) >= 0 && pages.subList(pages.indexOf(2), 5).contains(0));

        // A finger held on the pager stops the auto-turn for two settles. After it lifts, two more
        // settles must turn to a different page.
        touch(pager, MotionEvent.ACTION_DOWN);
        int held = pager.getCurrentItem();
        LaunchApp.settle();
        LaunchApp.settle();
        assertEquals(held, pager.getCurrentItem());
        touch(pager, MotionEvent.ACTION_UP);
        LaunchApp.settle();
        LaunchApp.settle();
        assertNotEquals(held, pager.getCurrentItem());
    }

    @Test
    public void buyingAPlanIsAnsweredUnpaidAndTheUserStaysFree() throws Exception {
        Activity sub = openPlans();

        // With nothing bound, the purchase fails and its error, response 3, reaches a toast. No
        // order is written and the plan row stays shown.
        AppDriver.tap(plan(sub, 0));

        assertEquals("Error occurred Unable to buy item (response: 3:Billing Unavailable)", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, read("users/" + KEY + "/paidUser"));
        assertNull(read("inapp_orders"));
        assertEquals("Subscribe", ((TextView) sub.findViewById(R.id.app_bar_title)).getText().toString());
        assertTrue(plan(sub, 0).isShown());
    }

    @Test
    public void aPurchaseTheStoreReportsPaidIsRefusedWhileItsSignatureCannotBeVerified() throws Exception {
        Store store = new Store();
        // Bind requests for this component now reach the Store instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // The server reports the user paid for 30 days, 30 × 86,400,000 = 2,592,000,000 ms from
        // now, and the screen still must not unlock.
        AppApiServer.setPaidUntil(EMAIL, System.currentTimeMillis() + 30 * 86400000L);
        Activity sub = openPlans();

        AppDriver.tap(plan(sub, 0));
        // Store records the SKU of the buy request, which shows the tap reached it.
        assertEquals(MONTHLY, store.bought);
        Intent result = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseJson())
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGJ5IG5vIGtleQ==");
        // Feeds onActivityResult directly with request code 10001, response 0, the purchase JSON
        // and a signature, in the shape the buy flow would return them.
        shadowOf(sub).callOnActivityResult(10001, Activity.RESULT_OK, result);
        LaunchApp.settle();

        // Verification fails, so the toast reports response -1003 and nothing is written to
        // paidUser or user_subscriptions.
        assertEquals("Error occurred Signature verification failed for sku " + MONTHLY
                + " (response: -1003:Purchase signature verification failed)", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, read("users/" + KEY + "/paidUser"));
        assertNull(read("user_subscriptions"));
        assertEquals("Subscribe", ((TextView) sub.findViewById(R.id.app_bar_title)).getText().toString());
    }

    @Test
    public void aPlanTheStoreReportsAlreadyOwnedUnlocksNothingWhileItsSignatureCannotBeVerified() throws Exception {
        Store store = new Store();
        store.owned = true;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        Activity sub = openPlans();

        // Opening the screen already queries purchases. With an owned plan that fails
        // verification, the container ends up with no children at all, not even Restore Purchase.
        assertTrue(store.askedForPurchases);
        assertEquals(0, ((ViewGroup) sub.findViewById(R.id.subscriptions_container)).getChildCount());
        assertEquals(Boolean.FALSE, read("users/" + KEY + "/paidUser"));
        assertEquals("Subscribe", ((TextView) sub.findViewById(R.id.app_bar_title)).getText().toString());
    }

    /** A store that hands out a buy intent and, when owned, lists the monthly plan as bought. */
    static class Store extends UnpaidBillingService {
        /**
         * Switches both answers: buy requests get response 7 instead of 0, and subs queries also
         * list the monthly plan.
         */
        boolean owned;
        boolean askedForPurchases;
        /**
         * SKU of the last buy request, null until one arrives.
         */
        String bought;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            bought = sku;
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", owned ? 7 : 0);
            // The pending intent wraps a plain test.BUY intent. The purchase result comes from the
            // test's own callOnActivityResult, not from this intent.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("test.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            askedForPurchases = true;
            // Appends to the parent's three lists in the same order, so the same index in the
            // item, data and signature lists describes one purchase. This needs the parent to
            // return mutable lists under those keys.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if (owned && "subs".equals(type)) {
                answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(MONTHLY);
                answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchaseJson());
                answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("c2lnbmVkIGJ5IG5vIGtleQ==");
            }
            return answer;
        }
    }

    /**
     * One purchase record for MONTHLY, shared by the buy result and the owned list. put declares
     * JSONException, which is turned into an AssertionError so callers need no catch.
     */
    static String purchaseJson() {
        try {
            return new JSONObject().put("orderId", "GPA.1234-5678").put("packageName", "com.daltetia.aware")
                    .put("productId", MONTHLY).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                    .put("purchaseToken", "token-1").put("autoRenewing", true).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Activity openPlans() throws Exception {
        Activity main = AppDriver.signedInMain("Ann", EMAIL, "secret12");
        TabLayout tabs = main.findViewById(R.id.base_bottom_tabs);
        tabs.getTabAt(3).select();
        LaunchApp.settle();
        AppDriver.tap(main.findViewById(R.id.more_item_subscribe));
        Activity sub = AppDriver.follow(main);
        assertTrue(sub instanceof SubscriptionsActivity);
        return sub;
    }

    private static View plan(Activity sub, int index) {
        // Plan rows are taken by child index: index 0 is the monthly plan, and the last child is
        // Restore Purchase.
        return ((ViewGroup) sub.findViewById(R.id.subscriptions_container)).getChildAt(index);
    }

    private static List<String> planTexts(Activity sub) {
        ViewGroup plans = sub.findViewById(R.id.subscriptions_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < plans.getChildCount(); i++) {
            TextView title = plans.getChildAt(i).findViewById(R.id.subscription_title);
            // Children without a subscription_title, such as Restore Purchase, are skipped.
            if (title != null) {
                texts.add(title.getText().toString());
            }
        }
        return texts;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }
}
