/*
 * Robolectric tests of the subscription check that MainActivity runs at launch for a paid account.
 * Each test signs up a user and marks them paid in the database. It then sets their paid-until
 * time on the API server and relaunches through the launcher. Each test reads three outcomes: the
 * expiry stored in default shared preferences, any showing dialog titled "Subscription Expired",
 * and the label of the More tab's subscribe row. A fresh back end is made before each test, and
 * the server is reset and the back end stopped after it.
 */
package com.daltetia.aware.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.testing.Screens;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.api.AppApiServer;

/** MainActivity's subscription check for a paid user: SubscriptionsHelper, then the expiry and grace rules. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionExpiryTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        // Paid-until records and the back end are cleared after each test so no state reaches the
        // next one.
        AppApiServer.reset();
        AppDriver.stopBackEnd();
    }

    @Test
    public void anExpiredSubscriptionTurnsThePaidUserFreeWithTheExpiredDialog() throws Exception {
        long until = System.currentTimeMillis() - 3 * DAY;
        paidUser(until);

        // The first launch only stores the fetched expiry date and shows no dialog, so the check
        // acts on the stored value one launch later.
        relaunch();
        assertEquals(until, prefs().getLong("expiry_date", 0));
        assertTrue(expiredDialogs().isEmpty());

        // On the second launch the stored date is three days back, beyond the 48-hour grace that
        // the second test sees. So the app shows the expired dialog, drops the stored date and
        // shows the plain Subscribe row.
        Activity main = relaunch();
        List<Dialog> shown = expiredDialogs();
        assertEquals(1, shown.size());
        assertTrue(Screens.dump(shown.get(0).getWindow().getDecorView()).contains("Renew your subscription to continue"));
        assertFalse(prefs().contains("expiry_date"));
        assertEquals("Subscribe", subscribeRow(main));

        AppDriver.tap(findButton(shown.get(0).getWindow().getDecorView(), "Subscribe"));
        assertEquals(SubscriptionsActivity.class, AppDriver.follow(main).getClass());

        // With the stored date gone, a further launch stays free and shows no expired dialog
        // again.
        assertEquals("Subscribe", subscribeRow(relaunch()));
        assertTrue(expiredDialogs().isEmpty());
    }

    @Test
    public void aCurrentSubscriptionStaysPaidAndOneInGraceShowsRenewWithItsDialogOnce() throws Exception {
        // Ten days ahead: after the storing launch, the next launch hides the subscribe row and
        // shows no dialog.
        paidUser(System.currentTimeMillis() + 10 * DAY);
        relaunch();
        assertEquals(null, subscribeRow(relaunch()));
        assertTrue(expiredDialogs().isEmpty());

        // An hour past, this lapsed time falls inside the 48-hour grace named in the dialog.
        long lapsed = System.currentTimeMillis() - 3600000L;
        AppApiServer.setPaidUntil(EMAIL, lapsed);
        // Writing the lapsed date into preferences as well lets this very launch act on it,
        // instead of waiting one more launch for it to be stored.
        prefs().edit().putLong("expiry_date", lapsed).commit();
        Activity main = relaunch();
        assertEquals(1, expiredDialogs().size());
        assertTrue(Screens.dump(expiredDialogs().get(0).getWindow().getDecorView()).contains("48 hours"));
        assertTrue(prefs().getBoolean("is_on_grace", false));
        assertEquals("Renew Subscription", subscribeRow(main));

        // Still in grace on the next launch, the count of showing expiry dialogs stays at one and
        // the row keeps its Renew label.
        main = relaunch();
        assertEquals(1, expiredDialogs().size());
        assertEquals("Renew Subscription", subscribeRow(main));
    }

    /** A new account, then marked paid in the stand-in database with a subscription running until the given time. */
    private static void paidUser(long until) throws Exception {
        AppDriver.signedInMain("Ann", EMAIL, "secret12");
        // The database keys users by address with the dot replaced by a comma.
        FirebaseDatabase.getInstance().getReference().child("users/ann@example,com/paidUser").setValue(true);
        AppApiServer.setPaidUntil(EMAIL, until);
    }

    /**
     * Starts the launcher and follows the activities it starts; the assert fails the test unless
     * the chain ends on MainActivity.
     */
    private static Activity relaunch() throws Exception {
        Activity main = AppDriver.follow(LaunchApp.startLauncher());
        assertTrue(main instanceof MainActivity);
        return main;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The More tab's subscribe row label, or null when the row is hidden. */
    private static String subscribeRow(Activity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.base_bottom_tabs)).getTabAt(3).select();
        // Lets the tab switch and its layout finish before the row is read.
        LaunchApp.settle();
        View row = main.findViewById(R.id.more_item_subscribe);
        return row.isShown() ? ((TextView) row.findViewById(R.id.more_item_text)).getText().toString() : null;
    }

    /**
     * ShadowDialog lists every dialog shown so far, including those from earlier launches. So only
     * dialogs still showing and carrying the expiry title are counted.
     */
    private static List<Dialog> expiredDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Screens.dump(dialog.getWindow().getDecorView()).contains("Subscription Expired")) {
                found.add(dialog);
            }
        }
        return found;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly,
     * returning null when none matches. Button extends TextView, so dialog buttons match too.
     */
    private static View findButton(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
