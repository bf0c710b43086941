/*
 * Signs up a new account, which lands on the onboarding stories, and checks how the stories move.
 * Tapping skip or reverse steps forward or back, looper time advances them on their own, and
 * holding a finger down pauses them. The last story shows a play icon and a remind-later button.
 * The other two tests reach it through lastStory: play must start the first-day session in
 * AudioPlayerActivity, and remind later must open MainActivity and set a daily alarm at 08:00.
 * touch and idle supply the finger events and the passing time.
 */
package com.daltetia.aware.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.player.AudioPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

/** The onboarding stories a new account is shown after sign-up, and their two ways out. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingStoriesTest {

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    @Test
    public void theStoriesRunOnTheirOwnGoBackOrOnWhenTappedAndPauseWhileHeld() throws Exception {
        Activity stories = AppDriver.signUp("Ann Lee", "ann@example.com", "secret12");
        TextView text = stories.findViewById(R.id.onboarding_story_text);
        View skip = stories.findViewById(R.id.skip);
        // The greeting uses only the first word of the sign-up name.
        assertEquals("Hi Ann, welcome.", text.getText().toString());

        AppDriver.tap(skip);
        assertEquals("A few minutes a day is enough.", text.getText().toString());
        AppDriver.tap(stories.findViewById(R.id.reverse));
        assertEquals("Hi Ann, welcome.", text.getText().toString());

        // Holds skip down through ten seconds of looper time, and the story must not move, so
        // holding pauses the automatic advance.
        touch(skip, MotionEvent.ACTION_DOWN);
        idle(10_000);
        Thread.sleep(600); // the hold is timed by the wall clock
        // Lifting the finger after the long hold does not step forward, unlike the short tap on
        // skip above.
        touch(skip, MotionEvent.ACTION_UP);
        assertEquals("Hi Ann, welcome.", text.getText().toString());

        // Six seconds of looper time advance one story on their own, and twelve more reach the
        // last one. The play icon only shows there.
        idle(6_000);
        assertEquals("A few minutes a day is enough.", text.getText().toString());
        assertFalse(stories.findViewById(R.id.onboarding_play_icon).isShown());
        idle(12_000);
        assertEquals("Your first session is ready.", text.getText().toString());
        assertTrue(stories.findViewById(R.id.onboarding_play_icon).isShown());
        assertTrue(stories.findViewById(R.id.onboarding_stories_remind_later).isShown());
    }

    @Test
    public void playOnTheLastStoryStartsDayOneInTheSessionPlayer() throws Exception {
        Activity stories = lastStory();

        AppDriver.tap(stories.findViewById(R.id.onboarding_play_icon));

        // The play tap must start AudioPlayerActivity with a session_bundle for the first day and
        // also finish the stories activity.
        Intent next = shadowOf(stories).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        Bundle session = next.getBundleExtra("session_bundle");
        assertEquals("Day 1", session.getString("name"));
        assertEquals("foundation_ej_recording_v1_Day_1", session.getString("file_name"));
        assertTrue(session.getBoolean("flag_onboarding_day_1"));
        assertTrue(stories.isFinishing());
    }

    @Test
    public void remindMeLaterOpensTheMainScreenAndSetsTheDailyReminderAtEight() throws Exception {
        Activity stories = lastStory();

        AppDriver.tap(stories.findViewById(R.id.onboarding_stories_remind_later));
        Activity main = AppDriver.follow(stories);

        assertTrue(main instanceof MainActivity);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm queued. The trigger time is read through
        // Calendar in the default time zone, so the check is 08:00 local time, repeating every
        // day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The default shared preferences also record that the daily reminder has been set.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("daily_reminders_set", false));
    }

    /** A new account's stories, run through to the last one. */
    private static Activity lastStory() throws Exception {
        Activity stories = AppDriver.signUp("Ann Lee", "ann@example.com", "secret12");
        View play = stories.findViewById(R.id.onboarding_play_icon);
        // Settles up to 20 times and stops as soon as the play icon shows. If it never shows, the
        // loop just ends and the caller's checks fail.
        for (int i = 0; i < 20 && !play.isShown(); i++) {
            LaunchApp.settle();
        }
        return stories;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Dispatches straight to this view at its centre, with uptimeMillis as both the down time
        // and the event time, so only this view and its children see the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static void idle(long ms) throws InterruptedException {
        // idleFor advances the main looper's clock and runs each task due by then. The 50 ms sleep
        // also lets wall-clock time pass for code timed by the wall clock rather than the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(50);
    }
}
