/*
 * Robolectric tests of the Energizers page on the Home tab. They cover its list, reminders set
 * through a time picker, the alarm and notification those reminders raise, snoozing, and the
 * energizer player with its play counts. Each test signs up a fresh user, writes the course day
 * and the audio URLs served by the API server into the database, and opens MainActivity on that
 * page. Robolectric does not run services on its own, so helpers pop the recorded start intents
 * and run SnoozeService and EnergizerPlayService by hand. Alarms are fired by sending their
 * pending intents. setUp shifts the default time zone so the local clock reads about noon, which
 * fixes which reminder times fall today and which fall tomorrow.
 */
package com.daltetia.aware.ui.home.energizers;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.services.EnergizerPlayService;
import com.daltetia.aware.services.SnoozeService;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.SplashActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.api.AppApiServer;

/** Energizers tab: the list, reminders (picker, alarm, notification, snooze) and the energizer player. */
@RunWith(RobolectricTestRunner.class)
public class EnergizerJobsTest {
    /**
     * The signed-in address with its dot replaced by a comma, the form the database uses for user
     * keys.
     */
    private static final String KEY = "eve@example,com";
    /**
     * Per-user reminder records of the foundation energizers; the paths below add the day and the
     * energizer name.
     */
    private static final String REMINDERS = "energizer_reminders_by_user/" + KEY + "/foundation/ej_recording_v1/";
    /**
     * Action carried both by the reminder alarms and by the intent that opens the player.
     */
    private static final String START_PLAY = "com.daltetia.audioplayer.energizer.start.play";
    /**
     * Set by playNow and kept static so a test can later check that the service stopped itself.
     */
    private static EnergizerPlayService service;
    /**
     * The JVM-wide default zone, saved here and restored in tearDown so the shifted zone does not
     * reach other tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
        // The app's clock is the real one: a zone where it is about noon keeps "today" and "tomorrow" apart.
        zone = TimeZone.getDefault();
        // This is the UTC minute of the day, 0 to 1439, and an offset of 720 minus it makes local
        // time noon. At 18:00 UTC, 1080 gives −360 minutes, which is UTC−6 with a local time of
        // 12:00. So 11:00 has passed and 13:00 is still ahead.
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) (720 - minuteOfDay) * 60000, "Noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppDriver.stopBackEnd();
    }

    @Test
    public void theEnergizersTabListsTheCourseEnergizers() throws Exception {
        RecyclerView list = energizersTab("1").findViewById(R.id.energizers_list);

        // Two foundation energizers; the second has no reminder yet, so its button carries the Set
        // Reminder tag.
        assertEquals(2, list.getChildCount());
        assertEquals("Pause", text(list.getChildAt(0), R.id.energizer_name));
        assertEquals("1 mins", text(list.getChildAt(0), R.id.energizer_length));
        assertEquals("Reset", text(list.getChildAt(1), R.id.energizer_name));
        assertEquals("Set Reminder", list.getChildAt(1).findViewById(R.id.energizer_set_reminder).getTag());
    }

    @Test
    public void theFirstRunHintStillWaitingWhenTheAppIsLeftIsDropped() throws Exception {
        // Leaving before settling destroys the activity while the 400 ms hint is still queued; the
        // settle that follows must complete with the activity destroyed.
        ActivityController<MainActivity> main = energizersTabBeforeItsHint("1");
        main.pause().stop().destroy();
        LaunchApp.settle();

        assertTrue(main.get().isDestroyed());
    }

    @Test
    public void aReminderRingsSnoozesAndOpensThePlayer() throws Exception {
        Activity main = energizersTab("1");
        // 13:00 is an hour after local noon, so the reminder falls today.
        pickReminder(main, 13, 0);

        View row = ((RecyclerView) main.findViewById(R.id.energizers_list)).getChildAt(0);
        assertEquals("Edit Reminder", row.findViewById(R.id.energizer_set_reminder).getTag());
        assertTrue(row.findViewById(R.id.energizer_reminder_details).isShown());
        Map<?, ?> set = (Map<?, ?>) read(REMINDERS + "Day 1/Pause/set");
        assertEquals(false, set.get("taken"));
        long time = (Long) set.get("time");
        // Compared in whole seconds because at() keeps the current milliseconds.
        assertEquals(at(0, 13, 0) / 1000, time / 1000);
        // The reminder's preferences entry is keyed by its time written as a decimal string.
        assertEquals(time, prefs().getLong("" + time, 0));

        // Setting the reminder started SnoozeService, which schedules the alarm for the reminder
        // time.
        runSnoozeService();
        ScheduledAlarm alarm = energizerAlarms().get(0);
        assertEquals(time, alarm.triggerAtTime);
        alarm.operation.send();
        LaunchApp.settle();
        Notification n = shadowOf(notifications()).getNotification(50001);
        assertEquals("Aware - Energizer Reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Pause"));
        // Ringing removes the entry; snoozing below stores the new trigger time under the original
        // key.
        assertFalse(prefs().contains("" + time));

        assertEquals("15 mins", n.actions[0].title);
        long tapped = System.currentTimeMillis();
        // The snooze action's intent runs the service again, which cancels notification 50001 and
        // schedules another alarm.
        runSnoozeService(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertNull(shadowOf(notifications()).getNotification(50001));
        ScheduledAlarm snoozed = energizerAlarms().get(0);
        // The list may still hold the alarm that already rang, so the other one is taken.
        if (snoozed.triggerAtTime == time) {
            snoozed = energizerAlarms().get(1);
        }
        assertEquals(snoozed.triggerAtTime, prefs().getLong("" + time, 0));
        long delay = snoozed.triggerAtTime - tapped;
        // Fifteen minutes from the tap, with five seconds of slack for the time the service takes.
        assertTrue("snoozed by " + delay, delay >= 15 * 60000 && delay < 15 * 60000 + 5000);

        snoozed.operation.send();
        LaunchApp.settle();
        n = shadowOf(notifications()).getNotification(50001);
        // Tapping the notification starts an activity with START_PLAY; passing that intent through
        // SplashActivity must end on the player for the same energizer.
        n.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(START_PLAY, open.getAction());
        Activity player = AppDriver.follow(start(SplashActivity.class, open));
        assertTrue(player instanceof EnergizerPlayerActivity);
        assertEquals("Pause", text(player, R.id.player_session_title));
    }

    @Test
    public void aPassedTimeRingsTomorrowAndAReplacedOrSignedOutReminderStaysSilent() throws Exception {
        Activity main = energizersTab("1");
        // 11:00 is before local noon, so the alarm lands tomorrow at 11:00.
        pickReminder(main, 11, 0);
        runSnoozeService();
        ScheduledAlarm first = energizerAlarms().get(0);
        assertEquals(at(1, 11, 0) / 1000, first.triggerAtTime / 1000);
        // Kept so the replaced alarm's broadcast can be replayed later.
        Intent firstRing = shadowOf(first.operation).getSavedIntent();

        // Picking again on the same row replaces the reminder, leaving one alarm, today at 13:30.
        pickReminder(main, 13, 30);
        runSnoozeService();
        List<ScheduledAlarm> alarms = energizerAlarms();
        assertEquals(1, alarms.size());
        assertEquals(at(0, 13, 30) / 1000, alarms.get(0).triggerAtTime / 1000);

        // The old alarm's intent, delivered by hand, must not notify because its reminder was
        // replaced.
        RuntimeEnvironment.getApplication().sendBroadcast(firstRing);
        LaunchApp.settle();
        assertNull(shadowOf(notifications()).getNotification(50001));

        // After sign-out even the current alarm rings without a notification.
        FirebaseAuth.getInstance().signOut();
        alarms.get(0).operation.send();
        LaunchApp.settle();
        assertNull(shadowOf(notifications()).getNotification(50001));
    }

    @Test
    public void anEnergizerPlaysNowIsCountedOncePerPlayAndClosesAtTheEnd() throws Exception {
        Activity main = energizersTab("3");
        EnergizerPlayerActivity player = playNow(main);
        assertEquals("Reset", text(player, R.id.player_session_title));
        assertTrue(EnergizerPlayService.mp.isPlaying());
        // One play is counted both in the profile total and in the Day 2 Reset record, which the
        // Day 2 timeline row then reflects.
        assertEquals(1L, read("profile/" + KEY + "/total_eng_taken"));
        assertEquals(1L, read(REMINDERS + "Day 2/Reset/count"));
        assertEquals("Tap to see Energizers taken", text(timelineRow(main, "Day 2"), R.id.previous_reminders_count));

        // With the seekbar at 10000 ms, skip lands at about 40000, 30 s on; below, with it at
        // 60000, rewind lands at about 50000, 10 s back.
        EnergizerPlayerActivity.mSeekbar.setProgress(10000);
        AppDriver.tap(player.findViewById(R.id.player_skip));
        assertPosition(40000);
        EnergizerPlayerActivity.mSeekbar.setProgress(60000);
        AppDriver.tap(player.findViewById(R.id.player_rewind));
        assertPosition(50000);
        AppDriver.tap(player.findViewById(R.id.player_control));
        assertFalse(EnergizerPlayService.mp.isPlaying());
        AppDriver.tap(player.findViewById(R.id.player_control));
        assertTrue(EnergizerPlayService.mp.isPlaying());
        // A NOTIFY_PAUSE broadcast also pauses playback, and the toggle then shows checked for
        // paused.
        player.sendBroadcast(new Intent(EnergizerPlayService.NOTIFY_PAUSE).setPackage(player.getPackageName()));
        LaunchApp.settle();
        assertFalse(EnergizerPlayService.mp.isPlaying());
        assertTrue(((ToggleButton) player.findViewById(R.id.player_control)).isChecked());

        AppDriver.tap(player.findViewById(R.id.player_control));
        // Three minutes of idle main looper runs playback to its end, after which the player
        // finishes and the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        LaunchApp.settle();
        assertTrue(player.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A second play counts again, so both counts track plays rather than distinct energizers.
        playNow(main);
        assertEquals(2L, read("profile/" + KEY + "/total_eng_taken"));
        assertEquals(2L, read(REMINDERS + "Day 2/Reset/count"));
    }

    /** A new user on the Home tab's "Energizers" page on the given day; the audio comes from this run's server. */
    private static ActivityController<MainActivity> energizersTabBeforeItsHint(String day) throws Exception {
        AppDriver.signedInMain("Eve", "eve@example.com", "secret12");
        // The server's base URL prefixes the two audio paths written below.
        String base = AppApiServer.start();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("v3/course/energizers/foundation/0/audioURL").setValue(base + "media/audio/pause.mp3");
        root.child("v3/course/energizers/foundation/1/audioURL").setValue(base + "media/audio/reset.mp3");
        root.child("currents/" + KEY + "/timeline/current_day").setValue(day);
        // Built from the intent the launcher started, then created, started and resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(LaunchApp.startLauncher()).getNextStartedActivity()).setup();
        LaunchApp.settle();
        // The page's first-run hint waits 400 ms for the list to lay out.
        ((ViewPager) main.get().findViewById(R.id.base_content_viewpager)).setCurrentItem(1);
        // Returned without settling, so the hint is still pending for the caller.
        return main;
    }

    private static Activity energizersTab(String day) throws Exception {
        Activity main = energizersTabBeforeItsHint(day).get();
        // Settling lets the hint run before the test touches the list.
        LaunchApp.settle();
        return main;
    }

    private static void pickReminder(Activity main, int hour, int minute) throws Exception {
        View row = ((RecyclerView) main.findViewById(R.id.energizers_list)).getChildAt(0);
        AppDriver.tap(row.findViewById(R.id.energizer_set_reminder));
        // Tapping the reminder button shows a TimePickerDialog as the latest dialog; setting a
        // time and pressing the positive button saves the reminder.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();
    }

    /** Taps the "Reset" row and runs the player service it starts. */
    private static EnergizerPlayerActivity playNow(Activity main) throws Exception {
        // Row 1 is Reset; tapping the row itself, not its reminder button, plays it now.
        AppDriver.tap(((RecyclerView) main.findViewById(R.id.energizers_list)).getChildAt(1));
        EnergizerPlayerActivity player = (EnergizerPlayerActivity) AppDriver.follow(main);
        LaunchApp.settle();
        Intent intent = nextService(EnergizerPlayService.class);
        // The start intent is only recorded, so the service is created here and onStartCommand is
        // run with flags 0 and start id 1.
        service = AppDriver.createService(EnergizerPlayService.class, intent).startCommand(0, 1).get();
        LaunchApp.settle();
        return player;
    }

    private static void runSnoozeService() throws Exception {
        runSnoozeService(nextService(SnoozeService.class));
    }

    private static void runSnoozeService(Intent intent) throws Exception {
        // onHandleIntent is protected; calling it by reflection runs the work on the test thread
        // at once rather than on IntentService's worker thread.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(SnoozeService.class, intent).create().get(), intent);
    }

    /**
     * Pops started-service intents in order, discarding those for other classes, until one for the
     * given class; fails once none are left.
     */
    private static Intent nextService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(service.getSimpleName() + " was not started", intent);
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private static Activity start(Class<? extends Activity> screen, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        LaunchApp.settle();
        return activity;
    }

    /**
     * Only alarms whose pending intent carries START_PLAY count, so any other alarms the app
     * schedules are ignored.
     */
    private static List<ScheduledAlarm> energizerAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (START_PLAY.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("energizers_pi_ids", Context.MODE_PRIVATE);
    }

    /** hour:minute:00 local time, the given number of days from today. */
    private static long at(int days, int hour, int minute) {
        // For example, at(1, 11, 0) is tomorrow at 11:00:00 plus the current milliseconds, since
        // MILLISECOND is never cleared.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /** The player is at the given position, give or take the few seconds that tapping lets it play on. */
    private static void assertPosition(int ms) {
        int at = EnergizerPlayService.mp.getCurrentPosition();
        // Accepted window is from ms up to, but not including, ms + 5000.
        assertTrue("at " + at + " ms", at >= ms && at < ms + 5000);
    }

    private static View timelineRow(Activity main, String day) {
        RecyclerView timeline = main.findViewById(R.id.list);
        for (int i = 0; i < timeline.getChildCount(); i++) {
            View name = timeline.getChildAt(i).findViewById(R.id.previous_session_day);
            // Rows without a day label are skipped; no match fails the test.
            if (name != null && day.equals(((TextView) name).getText().toString())) {
                return timeline.getChildAt(i);
            }
        }
        throw new AssertionError("no previous row " + day + " on the timeline");
    }

    private static String text(Object parent, int id) {
        // Accepts an Activity or any View as the parent.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
