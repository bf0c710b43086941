/*
 * Tests the daily reminder screen, reached through the More tab's row 4 with MoreJobsTest's
 * helpers. It checks the toggle and the time picker against the alarms the shadow AlarmManager
 * holds, the notification an alarm posts when fired, and whether the boot receiver is enabled.
 * reminders() keeps only alarms whose intent targets AlarmReceiver with the reminder action.
 * assertAt checks an alarm's clock time and that it lies within the next day. reboot() clears all
 * alarms before sending the boot broadcast, so any alarm found afterwards was set by that
 * broadcast.
 */
package com.daltetia.aware.ui.more.dailyreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.receiver.AlarmReceiver;
import com.daltetia.aware.receiver.DeviceBootCompleteReceiver;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.SplashActivity;
import com.daltetia.aware.ui.more.MoreJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The daily reminder: on / off, its time, the alarm and its notification, and the re-arm after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {
    /**
     * Reminder alarms are recognised by this action together with the AlarmReceiver component.
     */
    private static final String ACTION = "com.daltetia.aware.DAILY_REMINDERS";

    private Context app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
        // Both are set afresh in setUp for each test.
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    @Test
    public void theReminderGoesOffAndOnAndItsNotificationOpensTheApp() throws Exception {
        Activity screen = reminderScreen();
        ToggleButton toggle = screen.findViewById(R.id.reminders_set_toggle);
        // "Remind me later" in onboarding left the default reminder at 8:00
        assertTrue(toggle.isChecked());
        assertEquals("08", ((TextView) screen.findViewById(R.id.reminders_set_hour)).getText().toString());
        // Exactly one reminder alarm exists before any tap, matching the toggle's checked state.
        assertEquals(1, reminders().size());

        AppDriver.tap(toggle);
        assertEquals(0, reminders().size());

        AppDriver.tap(toggle);
        List<ScheduledAlarm> set = reminders();
        assertEquals(1, set.size());
        ScheduledAlarm alarm = set.get(0);
        // The reminder repeats daily as an RTC_WAKEUP alarm. Its request code 10003 is also the id
        // of the notification posted when it fires.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertAt(alarm, 8, 0);
        assertEquals(10003, shadowOf(alarm.operation).getRequestCode());

        // Firing runs the alarm's pending intent; settle lets the receiver post the notification,
        // whose content intent opens Splash.
        shadowOf(alarms).fireAlarm(alarm);
        LaunchApp.settle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10003);
        assertNotNull(shown);
        assertTrue(shadowOf(shown).getContentTitle().toString().endsWith(" - Daily Reminder"));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aNewTimeMovesTheOneAlarmAndOffCancelsIt() throws Exception {
        Activity screen = reminderScreen();
        AppDriver.tap(screen.findViewById(R.id.reminders_set_btn_edit));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button acts as picking 21:30. The time is stored in
        // 24-hour form and labelled PM, and there is still only one alarm, so the 8:00 one was
        // replaced.
        picker.updateTime(21, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();

        assertEquals("21:30", PreferenceManager.getDefaultSharedPreferences(app).getString("daily_reminders_time", ""));
        assertEquals("PM", ((TextView) screen.findViewById(R.id.reminders_set_label_pm)).getText().toString());
        List<ScheduledAlarm> set = reminders();
        assertEquals(1, set.size());
        assertAt(set.get(0), 21, 30);

        AppDriver.tap(screen.findViewById(R.id.reminders_set_toggle));
        assertEquals(0, reminders().size());
    }

    @Test
    public void aRebootSetsTheReminderAgainOnlyWhileItIsOn() throws Exception {
        Activity screen = reminderScreen();
        ToggleButton toggle = screen.findViewById(R.id.reminders_set_toggle);
        ComponentName bootReceiver = new ComponentName(app, DeviceBootCompleteReceiver.class);

        // While the reminder is on, the boot receiver is enabled, so the boot broadcast sets the
        // 8:00 alarm again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(bootReceiver));
        reboot();
        assertEquals(1, reminders().size());
        assertAt(reminders().get(0), 8, 0);

        AppDriver.tap(toggle);
        // Turning the reminder off disables the receiver, so the next boot broadcast schedules
        // nothing.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(bootReceiver));
        reboot();
        assertEquals(0, reminders().size());
        // A null next alarm means no alarm of any kind is scheduled, not just no reminder.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    private Activity reminderScreen() throws Exception {
        Activity main = MoreJobsTest.more(AppDriver.signedInMain("Ann", "ann@example.com", "secret12"));
        AppDriver.tap(MoreJobsTest.row((RecyclerView) main.findViewById(R.id.rv_more), 4));
        return AppDriver.follow(main);
    }

    /** Alarms do not outlive a reboot; then the system sends BOOT_COMPLETED. */
    private void reboot() throws Exception {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each alarm is cancelled through its own PendingIntent, so the list starts empty
            // before the boot broadcast.
            alarms.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        LaunchApp.settle();
    }

    private List<ScheduledAlarm> reminders() {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The saved intent is read back from each PendingIntent, and both its action and its
            // target class must match.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (ACTION.equals(intent.getAction())
                    && AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private static void assertAt(ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the default time zone. The alarm must also be in the future
        // and at most a day ahead: at 22:00, an 8:00 reminder is 10 hours away, next morning,
        // never earlier today.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
    }
}
