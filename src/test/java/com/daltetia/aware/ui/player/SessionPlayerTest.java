/*
 * Plays course sessions through AudioPlayerActivity and SessionPlayService and checks what each
 * ending writes to the database and shows on the Home timeline. The helpers come from
 * HomeTimelineTest: userOnDay opens MainActivity for a user on a given day of the course, db and
 * read set and fetch database values under KEY, and startPlayService, playToEnd, row, find, shown
 * and inDialog drive the player and locate views. The first case plays today's session to its end.
 * The second stops the first session reached from the onboarding stories. The third replays an
 * earlier day and stops it from the notification.
 */
package com.daltetia.aware.ui.player;

import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.EMAIL;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.KEY;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.db;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.find;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.inDialog;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.playToEnd;
import static com.daltetia.aware.testing.AppDriver.read;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.row;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.serveMediaHere;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.shown;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.startPlayService;
import static com.daltetia.aware.ui.home.timeline.HomeTimelineTest.userOnDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;

/** Playing a day of the current course from the Home timeline, and what the end of a session records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SessionPlayerTest {

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    @Test
    public void todaysSessionIsFetchedPlayedWithItsNotificationAndItsEndMovesTheTimelineOn() throws Exception {
        // Day 3 with 25 percent done. Finishing the session should move this to day 4 and 37
        // percent.
        MainActivity main = userOnDay(3, "25", false);
        // Set after the app cached the profile: the session's minutes (none here, as the player's
        // progress ticks run on real time) are added to the stored total, not to the cached one.
        db("profile/" + KEY + "/total_mins_listened").setValue(27);
        AppDriver.tap(shown(main, R.id.icon_play_current));
        Activity player = AppDriver.follow(main);
        LaunchApp.settle();

        // Before playback, the tapped day's audio is downloaded into the app's files directory
        // under a name ending in Day_3.
        assertTrue(new File(player.getFilesDir(), "foundation_ej_recording_v1_Day_3").length() > 0);
        assertNotNull(find(player.findViewById(android.R.id.content), "Day 3"));
        startPlayService();
        LaunchApp.settle();
        NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the service's notification under id 1111, with the session name as its
        // title.
        Notification notification = shadowOf(nm).getNotification(1111);
        assertEquals("Day 3", shadowOf(notification).getContentTitle().toString());
        assertTrue(SessionPlayService.mp.isPlaying());
        assertEquals("02:00", ((TextView) player.findViewById(R.id.session_duration)).getText().toString());

        // A NOTIFY_PAUSE broadcast from outside the activity stops SessionPlayService.mp, and the
        // on-screen toggle follows it.
        player.sendBroadcast(new Intent(SessionPlayService.NOTIFY_PAUSE));
        LaunchApp.settle();
        assertFalse(SessionPlayService.mp.isPlaying());
        ToggleButton toggle = player.findViewById(R.id.player_control);
        // Checked goes with the Play label. Tapping the toggle resumes playback and the label
        // turns to Pause.
        assertTrue(toggle.isChecked());
        assertEquals("Play", toggle.getText().toString());
        AppDriver.tap(toggle);
        assertTrue(SessionPlayService.mp.isPlaying());
        assertEquals("Pause", toggle.getText().toString());
        // One back arrow: the energizer player's icon stays empty here.
        assertNull(((ImageButton) player.findViewById(R.id.app_bar_left_icon)).getDrawable());
        // The comparison treats the seek bar's progress as milliseconds, like getCurrentPosition,
        // so skip_forward must move at least 30,000 ms past it.
        int from = ((android.widget.SeekBar) player.findViewById(R.id.seekbar)).getProgress();
        AppDriver.tap(player.findViewById(R.id.skip_forward));
        assertTrue(SessionPlayService.mp.getCurrentPosition() >= from + 30000);

        playToEnd();
        // Finishing day 3 moves current_day from 3 to 4 and the foundation percentage from 25 to
        // 37. total_sessions reads 1, and total_mins_listened stays at the 27 written above
        // because no whole minute was played.
        assertEquals("4", read("currents/" + KEY + "/timeline/current_day"));
        assertEquals("37", read("modulesMappings/" + KEY + "/foundation/complete_percentage"));
        assertEquals(1L, read("profile/" + KEY + "/total_sessions"));
        assertEquals(27L, read("profile/" + KEY + "/total_mins_listened"));
        main = (MainActivity) AppDriver.follow(player);
        LaunchApp.settle();
        // Day 3's row now carries the previous-day play icon and Day 4's row the current one.
        assertNotNull(row(main, "Day 3").findViewById(R.id.icon_play_previous));
        assertNotNull(row(main, "Day 4").findViewById(R.id.icon_play_current));
        assertNotNull(find(shown(main, R.id.list), "37% Completed"));
    }

    @Test
    public void stoppingTheFirstSessionWithFeedbackCountsItAndOffersTheDailyReminder() throws Exception {
        serveMediaHere();
        Activity stories = AppDriver.signUp("Ann", EMAIL, "secret12");
        View play = stories.findViewById(R.id.onboarding_play_icon);
        // Same wait as the onboarding tests: up to 20 settles until the last story's play icon
        // shows.
        for (int i = 0; i < 20 && !play.isShown(); i++) {
            LaunchApp.settle();
        }
        AppDriver.tap(play);
        Activity player = AppDriver.follow(stories);
        LaunchApp.settle();
        startPlayService();
        LaunchApp.settle();

        // The toolbar's left icon pauses playback and raises a Stop Session dialog, and the
        // session only ends when Stop is tapped.
        AppDriver.tap(player.findViewById(R.id.img_icon_toolbar_left));
        assertFalse(SessionPlayService.mp.isPlaying());
        assertNotNull(inDialog("Stop Session"));
        AppDriver.tap(inDialog("Stop"));

        // Stopping the first session still counts it: day 1 becomes day 2, completion is 12
        // percent and total_sessions is 1.
        assertEquals("2", read("currents/" + KEY + "/timeline/current_day"));
        assertEquals("12", read("modulesMappings/" + KEY + "/foundation/complete_percentage"));
        assertEquals(1L, read("profile/" + KEY + "/total_sessions"));
        MainActivity main = (MainActivity) AppDriver.follow(player);
        LaunchApp.settle();
        // Back on the main screen a feedback dialog appears, and the daily reminder is already
        // scheduled for 08:00 local time.
        assertNotNull(inDialog("Beginnings are difficult"));
        assertTrue(inDialog("Edit").isShown());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        // Unlike peekNextScheduledAlarm, getNextScheduledAlarm also removes the alarm from the
        // shadow's list.
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        AppDriver.tap(inDialog("Edit"));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), edit.getComponent().getClassName());
        // Edit opens BaseFragmentActivity with fragment_id 1. The -1 is only the fallback if the
        // extra is missing.
        assertEquals(1, edit.getIntExtra("fragment_id", -1));
    }

    @Test
    public void replayingAnEarlierDayAndStoppingItFromTheNotificationChangesNoProgress() throws Exception {
        // Two days before now: 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. This is stored as a taken
        // Pause energizer for Day 1, with a count of 2.
        long taken = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        java.util.Map<String, Object> set = new java.util.HashMap<>();
        set.put("name", "Pause");
        set.put("time", taken);
        set.put("taken", true);
        set.put("day", "Day 1");
        db("energizer_reminders_by_user/" + KEY + "/foundation/ej_recording_v1/Day 1/Pause/set").setValue(set);
        db("energizer_reminders_by_user/" + KEY + "/foundation/ej_recording_v1/Day 1/Pause/count").setValue(2);
        MainActivity main = userOnDay(3, "25", false);

        View day1 = row(main, "Day 1");
        assertNotNull(find(day1, "Tap to see Energizers taken"));
        // Tapping a past day's row expands its reminders_layout, which lists each energizer with
        // its count: here one line for Pause taken twice.
        AppDriver.tap(day1);
        assertEquals(View.VISIBLE, day1.findViewById(R.id.reminders_layout).getVisibility());
        assertNotNull(find(day1.findViewById(R.id.reminders_layout), "- Pause 2 times"));

        AppDriver.tap(day1.findViewById(R.id.icon_play_previous));
        Activity player = AppDriver.follow(main);
        LaunchApp.settle();
        assertNotNull(find(player.findViewById(android.R.id.content), "Day 1"));
        startPlayService();
        LaunchApp.settle();

        // NOTIFY_DELETE stops playback. Two started activities later the test reaches an
        // AudioPlayerActivity that asks to confirm the stop.
        player.sendBroadcast(new Intent(SessionPlayService.NOTIFY_DELETE));
        LaunchApp.settle();
        assertFalse(SessionPlayService.mp.isPlaying());
        Activity stopper = AppDriver.follow(AppDriver.follow(player));
        assertTrue(stopper instanceof AudioPlayerActivity);
        AppDriver.tap(inDialog("Stop"));

        // After the replayed day 1 is stopped, current_day and the percentage are still 3 and 25,
        // total_sessions reads 1, and day 3 stays the current row.
        assertEquals("3", read("currents/" + KEY + "/timeline/current_day"));
        assertEquals("25", read("modulesMappings/" + KEY + "/foundation/complete_percentage"));
        assertEquals(1L, read("profile/" + KEY + "/total_sessions"));
        main = (MainActivity) AppDriver.follow(stopper);
        LaunchApp.settle();
        assertNotNull(row(main, "Day 3").findViewById(R.id.icon_play_current));
    }
}
