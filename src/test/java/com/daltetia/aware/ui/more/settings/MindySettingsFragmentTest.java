/*
 * Drives the app from a signed-in main screen through a row of the More list and a row of the
 * settings list to the Mindy settings screen. It turns off the daily-content switch, picks a new
 * time, and checks that pausing the screen writes both values to the in-memory preferences and to
 * the database. tapRow taps a list row and returns the same activity, so follow or open can pick
 * up the activity that tap started. open builds that activity itself so the test keeps its
 * controller and can pause it.
 */
package com.daltetia.aware.ui.more.settings;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.utils.preferences_models.MindyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MindySettingsFragmentTest {

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    @Test
    public void dailyContentOffAndANewTimeAreSavedToThePreferencesAndTheDatabase() throws Exception {
        Activity main = AppDriver.signedInMain("Ann", "ann@example.com", "secret12");
        TabLayout tabs = main.findViewById(R.id.base_bottom_tabs);
        // The fourth tab, index 3, holds the rv_more list tapped next; row 6 there leads to
        // settings and row 3 of settings_rv leads to the Mindy screen.
        tabs.getTabAt(3).select();
        LaunchApp.settle();
        Activity settings = AppDriver.follow(tapRow(main, R.id.rv_more, 6));
        // open is used instead of follow so the test keeps the ActivityController, because the
        // save checks below only run after the controller is paused.
        ActivityController<?> controller = open(tapRow(settings, R.id.settings_rv, 3));
        Activity mindy = controller.get();

        CompoundButton daily = mindy.findViewById(R.id.mindy_settings_notif_switch);
        TextView time = mindy.findViewById(R.id.settings_mindy_notif_time_set);
        // A new account starts with daily content on and the time 08:00.
        assertTrue(daily.isChecked());
        assertEquals("08:00", time.getText().toString());

        AppDriver.tap(daily);
        AppDriver.tap(mindy.findViewById(R.id.mindy_settings_notif_set_time));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:05 is shown as "21:05 PM": the label keeps the 24-hour hour and still adds the
        // marker, while the stored value below is plain "21:05".
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05 PM", time.getText().toString());

        // The preferences and database checks only hold after this pause; settle lets the database
        // write complete before it is read back.
        controller.pause();
        LaunchApp.settle();
        MindyPreferences prefs = AwareApplication.singleton.getMindyPrefs().getPrefs();
        assertFalse(prefs.getNotifications().isDaily_content());
        assertEquals("21:05", prefs.getTime());
        // The user key in the path is the email with its dot replaced by a comma.
        Map<?, ?> saved = (Map<?, ?>) read("user_preferences/ann@example,com/mindy");
        assertEquals(false, ((Map<?, ?>) saved.get("notifications")).get("daily_content"));
        assertEquals("21:05", saved.get("time"));
    }

    private static Activity tapRow(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // Scrolls first so the row at that position is laid out, since findViewByPosition returns
        // null for a position with no bound view.
        list.scrollToPosition(position);
        LaunchApp.settle();
        AppDriver.tap(list.getLayoutManager().findViewByPosition(position));
        // Returns the activity it was given, so the call chains into follow or open, which read
        // the intent the tap started.
        return activity;
    }

    private static ActivityController<?> open(Activity from) throws Exception {
        // Needs a tap to have just started an activity: with none, getNextStartedActivity returns
        // null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the returned controller
        // holds a fully shown activity.
        ActivityController<?> controller = Robolectric.buildActivity(cls, next).setup();
        LaunchApp.settle();
        return controller;
    }
}
