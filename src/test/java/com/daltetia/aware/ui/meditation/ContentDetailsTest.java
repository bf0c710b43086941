/*
 * Covers the detail screens reached from Discover cards. These are a course's start and daily
 * guide gates, switching the timeline to another course, course and single downloads, and the
 * singles player with its notification. Setup, teardown, user creation (discover and restart, each
 * taking two flags), dialog reading and waiting all come from DiscoverTest. Each test begins with
 * discover and may launch again with restart to pick up new flags or data. Downloads are checked
 * on disk under the app's files directory. For the singles player, the test creates
 * SinglesPlayerService itself, registers its binder for binding and runs the start intents by
 * hand.
 */
package com.daltetia.aware.ui.meditation;

import static com.daltetia.aware.ui.meditation.DiscoverTest.USER;
import static com.daltetia.aware.ui.meditation.DiscoverTest.await;
import static com.daltetia.aware.ui.meditation.DiscoverTest.card;
import static com.daltetia.aware.ui.meditation.DiscoverTest.dialog;
import static com.daltetia.aware.ui.meditation.DiscoverTest.likedIds;
import static com.daltetia.aware.ui.meditation.DiscoverTest.discover;
import static com.daltetia.aware.ui.meditation.DiscoverTest.page;
import static com.daltetia.aware.ui.meditation.DiscoverTest.press;
import static com.daltetia.aware.testing.AppDriver.read;
import static com.daltetia.aware.ui.meditation.DiscoverTest.restart;
import static com.daltetia.aware.ui.meditation.DiscoverTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.MasterCourseDetailsActivity;
import com.daltetia.aware.ui.MasterProfileActivity;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerActivity;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerService;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.utils.DownloadsSharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Course, daily guide and single details: their gates, the course switch, downloads and the singles player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class ContentDetailsTest {

    @Before
    public void setUp() {
        DiscoverTest.setUpDiscover();
    }

    @After
    public void tearDown() {
        DiscoverTest.tearDownDiscover();
    }

    private static Activity open(Activity main, int tab, String title) throws Exception {
        // Taps the card with this title on Discover page index tab and returns the activity that
        // follow yields for that tap; these tests use tab 2 for courses and tab 4 for singles.
        AppDriver.tap(card(page(main, tab), title));
        return AppDriver.follow(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File files(String path) {
        // Relative to the app's internal files directory, where downloads are expected under
        // Download.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void startingACourseNeedsFoundationFirstAndThenAPaidUser() throws Exception {
        // With both flags false the start is refused with the locked dialog; after restart(false,
        // true) the gate becomes the upgrade dialog instead.
        Activity course = open(discover(false, false), 2, "Focus Basics");
        AppDriver.tap(course.findViewById(R.id.course_details_start_course));
        assertTrue(dialog(), dialog().contains("The course is locked"));
        press("Okay");

        course = open(restart(false, true), 2, "Focus Basics");
        AppDriver.tap(course.findViewById(R.id.course_details_start_course));
        assertTrue(dialog(), dialog().contains("Unlock the world of Aware"));
        press("Upgrade");
        assertEquals(SubscriptionsActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        // Going to the subscriptions screen does not switch courses: current_module stays
        // foundation.
        assertEquals("foundation", read("currents/" + USER + "/timeline/current_module"));
    }

    @Test
    public void aPaidUserSwitchesTheTimelineToTheCourseAndReturnsHome() throws Exception {
        Activity main = discover(true, true);
        AppDriver.tap(card(page(main, 2), "Focus Basics"));
        // peek leaves the request in the queue for follow, and the intent is kept so the course
        // screen's result can be handed back to main later.
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity course = AppDriver.follow(main);
        assertEquals("Mindfulness course on", text(course, R.id.course_details_top_label));
        assertEquals("3 Days", text(course, R.id.course_details_stats_days));
        AppDriver.tap(course.findViewById(R.id.course_details_know_more));
        // Know more lists 3 techniques and 2 energizers for this course.
        assertEquals(3, ((RecyclerView) course.findViewById(R.id.know_more_techniques_rvlist)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) course.findViewById(R.id.know_more_energizers_rvlist)).getAdapter().getItemCount());
        AppDriver.tap(course.findViewById(R.id.course_fav));
        assertEquals("Liked", text(course, R.id.course_fav_title));
        // Liking stores the course's numeric id, which is read back as a Long.
        assertEquals(Arrays.<Object>asList(3L), likedIds());
        AppDriver.tap(course.findViewById(R.id.course_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(course).getNextStartedActivity().getAction());

        // Confirming with Yes writes focus_basics as current_module and finishes the course screen
        // with RESULT_OK.
        AppDriver.tap(course.findViewById(R.id.course_details_start_course));
        assertTrue(dialog(), dialog().contains("Yes"));
        press("Yes");
        assertEquals("focus_basics", read("currents/" + USER + "/timeline/current_module"));
        assertTrue(course.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(course).getResultCode());

        // The result is handed to main by hand; main must then show Home with the new course's
        // title and the tabs.
        shadowOf(main).receiveResult(request, shadowOf(course).getResultCode(), shadowOf(course).getResultIntent());
        LaunchApp.settle();
        assertEquals("Focus Basics", text(main, R.id.app_bar_title));
        assertTrue(main.findViewById(R.id.base_content_tabs).isShown());
    }

    @Test
    public void theDailyGuideStartsOnlyOnceItsBaseCourseIsComplete() throws Exception {
        // With the first flag true and the second false, the daily guide is locked; after restart
        // with both flags true, Yes starts it.
        Activity course = open(discover(true, false), 2, "Foundation");
        assertEquals("Introduction to Mindfulness", text(course, R.id.course_details_top_label));
        AppDriver.tap(course.findViewById(R.id.course_details_start_daily_guide));
        assertTrue(dialog(), dialog().contains("locked"));
        press("Okay");

        course = open(restart(true, true), 2, "Foundation");
        AppDriver.tap(course.findViewById(R.id.course_details_start_daily_guide));
        press("Yes");
        assertEquals("foundation_daily_guide", read("currents/" + USER + "/timeline/current_module"));
    }

    @Test
    public void aPaidUsersCourseDownloadIsUnzippedAndStartsOffline() throws Exception {
        Activity course = open(discover(false, false), 2, "Focus Basics");
        // For a free user, the download button shows the upgrade dialog and nothing is written
        // under Download.
        AppDriver.tap(course.findViewById(R.id.course_download));
        assertTrue(dialog(), dialog().contains("Unlock the world of Aware"));
        assertFalse(files("Download").exists());

        Activity main = restart(true, true);
        course = open(main, 2, "Focus Basics");
        AppDriver.tap(course.findViewById(R.id.course_download));
        final Activity downloading = course;
        final List<String> tracks = Arrays.asList("sessions/day_1.mp3", "sessions/day_3.mp3", "energizers/pause.mp3");
        // The download runs in the background, so the test waits for the label and for all three
        // tracks; the archive is unpacked into a nested focus_basics folder.
        await(() -> text(downloading, R.id.course_download_label).equals("Downloaded") && unzipped(tracks));
        assertEquals("Downloaded", text(course, R.id.course_download_label));
        assertTrue(unzipped(tracks));
        // The downloaded track names are recorded in shared preferences under keys_focus_basics.
        assertTrue(DownloadsSharedPrefs.getDefaultSharedPprefs(course).getString("keys_focus_basics", "").contains("day_1.mp3"));

        // Offline, the downloaded course still reaches the Yes dialog to start.
        offline();
        AppDriver.tap(course.findViewById(R.id.course_details_start_course));
        assertTrue(dialog(), dialog().contains("Yes"));
        // A course that is not downloaded does not start offline.
        Activity other = open(main, 2, "Deep Sleep");
        AppDriver.tap(other.findViewById(R.id.master_course_start));
        assertEquals("Course is not available for offline play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCourseDownloadTheServerRefusesOffersARetry() throws Exception {
        discover(false, false);
        // Null is written over the course's tracks, daily guide tracks and energizers before the
        // relaunch; a download then requested must end with its label at Retry.
        for (String path : new String[]{"v3/course/tracks/focus_basics", "v3/course/tracks/focus_basics_daily_guide", "v3/course/energizers/focus_basics"}) {
            DiscoverTest.put(path, null);
        }
        final Activity course = open(restart(true, true), 2, "Focus Basics");
        AppDriver.tap(course.findViewById(R.id.course_download));
        await(() -> text(course, R.id.course_download_label).equals("Retry"));
        assertEquals("Retry", text(course, R.id.course_download_label));
    }

    @Test
    public void theDailyGuideOfAStartedCourseWithNoProgressEntryStaysLocked() throws Exception {
        discover(true, true);
        // A focus_basics entry under the user's courses, as for a started course, but with no
        // progress recorded for it; its daily guide must stay locked.
        Map<String, Object> timeline = new HashMap<>();
        timeline.put("current_day", "1");
        timeline.put("current_module", "focus_basics");
        timeline.put("current_voice", "ej_recording_v1");
        DiscoverTest.put("currents/" + USER + "/courses/focus_basics", timeline);
        Activity course = open(restart(true, false), 2, "Focus Basics");
        AppDriver.tap(course.findViewById(R.id.course_details_start_daily_guide));
        assertTrue(dialog(), dialog().contains("locked"));
    }

    @Test
    public void anotherMastersCourseShowsItsAuthorAndOpensTheirPage() throws Exception {
        // A course by another author opens MasterCourseDetailsActivity, whose profile link leads
        // to that author's page.
        Activity course = open(discover(false, false), 2, "Deep Sleep");
        assertTrue(course instanceof MasterCourseDetailsActivity);
        assertEquals("Deep Sleep", text(course, R.id.master_course_title));
        assertEquals("Maya Lind", text(course, R.id.master_course_author_name));
        AppDriver.tap(course.findViewById(R.id.master_course_view_profile));
        assertEquals("Maya Lind", text(AppDriver.follow(course), R.id.author_name));
    }

    @Test
    public void aPremiumSingleAsksAFreeUserToUpgradeAndLinksItsAuthor() throws Exception {
        Activity single = open(discover(false, false), 4, "Evening Unwind");
        RecyclerView tracks = single.findViewById(R.id.singles_exercise_list);
        // The two tracks are in the list, while the introduction sits in its own row outside it.
        assertEquals(Arrays.asList("5 minutes", "10 minutes"), texts(tracks, R.id.singles_exercise_name));
        View intro = single.findViewById(R.id.singles_exercise_list_item);
        assertEquals(Arrays.asList("Introduction"), texts(intro, R.id.singles_exercise_name));

        // The first track, the introduction row and both download icons must each show the upgrade
        // dialog to a free user; Later closes it before the next tap.
        for (View tap : Arrays.asList(tracks.getChildAt(0), intro, intro.findViewById(R.id.singles_exercise_download_icon),
                tracks.getChildAt(1).findViewById(R.id.singles_exercise_download_icon))) {
            AppDriver.tap(tap);
            assertTrue(dialog(), dialog().contains("Unlock the world of Aware"));
            press("Later");
        }
        // None of the four taps started an activity or created the download folder.
        assertNull(shadowOf(single).getNextStartedActivity());
        assertFalse(files("Download").exists());

        AppDriver.tap(single.findViewById(R.id.master_view_profile));
        Activity author = AppDriver.follow(single);
        assertTrue(author instanceof MasterProfileActivity);
        assertEquals("Maya Lind", text(author, R.id.author_name));
    }

    @Test
    public void aFreeSinglePlaysInThePlayerWithItsNotification() throws Exception {
        Activity single = open(discover(false, false), 4, "Morning Calm");
        // This single's author details stay hidden.
        assertFalse(single.findViewById(R.id.author_details).isShown());
        Application app = RuntimeEnvironment.getApplication();
        // The system runs the service that the player starts and binds.
        ServiceController<SinglesPlayerService> service = AppDriver.createService(SinglesPlayerService.class, null);
        // The binder is registered before the tap so the player's bind reaches this service; the
        // start intent the player sends is then run with start id 1.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinglesPlayerService.class), service.get().onBind(null));
        AppDriver.tap(((RecyclerView) single.findViewById(R.id.singles_exercise_list)).getChildAt(0));
        Activity player = AppDriver.follow(single);
        assertTrue(player instanceof SinglesPlayerActivity);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        LaunchApp.settle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification names the track, and its first action reads Pause while the track
        // plays.
        Notification playing = notifications.getAllNotifications().get(0);
        assertEquals("5 minutes", playing.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause", playing.actions[0].title.toString());
        assertEquals("5 minutes", text(player, R.id.player_session_title));
        // The player shows 02:00 as the end time of the two-minute track.
        assertEquals("02:00", text(player, R.id.player_end_time));
        SeekBar seekBar = player.findViewById(R.id.singles_seekbar);
        // Progress must reach at least 1 ms before the pause, which shows ticks are arriving.
        waitFor(seekBar, 1);

        AppDriver.tap(player.findViewById(R.id.singles_toggle));
        // Pausing turns the notification action into Resume.
        assertEquals("Resume", notifications.getAllNotifications().get(0).actions[0].title.toString());
        // The service's progress ticks come once a second of real time, and each settle() takes more than
        // half of one: after two, a tick has brought the position at which the player stopped.
        LaunchApp.settle();
        LaunchApp.settle();
        int paused = seekBar.getProgress();
        LaunchApp.settle();
        LaunchApp.settle();
        // Two more settles with no change show the position is frozen while paused.
        assertEquals(paused, seekBar.getProgress());
        AppDriver.tap(player.findViewById(R.id.singles_toggle));
        // After resuming, skip must move the position at least 30000 ms past the paused point.
        AppDriver.tap(player.findViewById(R.id.player_skip));
        waitFor(seekBar, paused + 30000);

        // The second notification action holds the stop intent; running it as start id 2 must
        // finish the player and remove the notification.
        Intent stop = shadowOf(notifications.getAllNotifications().get(0).actions[1].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        LaunchApp.settle();
        assertTrue(player.isFinishing());
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void anotherTrackOpenedWhileOnePlaysReplacesIt() throws Exception {
        Activity single = open(discover(false, false), 4, "Morning Calm");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SinglesPlayerService> service = AppDriver.createService(SinglesPlayerService.class, null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinglesPlayerService.class), service.get().onBind(null));
        RecyclerView tracks = single.findViewById(R.id.singles_exercise_list);
        AppDriver.tap(tracks.getChildAt(0));
        AppDriver.follow(single);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        LaunchApp.settle();

        AppDriver.tap(tracks.getChildAt(1));
        Activity second = AppDriver.follow(single);
        // The last start carries the new track; the first player's own starts come before it.
        Intent started, last = null;
        // Drains the queue and keeps the last intent; the earlier intents are skipped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            last = started;
        }
        service.withIntent(last).startCommand(0, 2);
        LaunchApp.settle();
        Notification playing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification now names the second track, and the second player shows the same title.
        assertEquals("10 minutes", playing.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("10 minutes", text(second, R.id.player_session_title));
    }

    @Test
    public void aPaidUserDownloadsTheIntroductionAndATrack() throws Exception {
        Activity single = open(discover(true, false), 4, "Evening Unwind");
        final View intro = single.findViewById(R.id.singles_exercise_list_item);
        // The introduction row's download icon; the download counts as done once the row's texts
        // include Available Offline.
        AppDriver.tap(intro.findViewById(R.id.singles_exercise_download_icon));
        await(() -> texts(intro, 0).contains("Available Offline"));
        assertEquals(Arrays.asList("Introduction", "Available Offline"), texts(intro, 0));
        // Audio is kept as it is; only course archives are unzipped.
        assertTrue(files("Download/singles/evening_unwind/evening_unwind_Introduction.mp3").isFile());

        final RecyclerView tracks = single.findViewById(R.id.singles_exercise_list);
        // The second track downloads into its own file, whose name ends in 10_minutes after the
        // track title.
        AppDriver.tap(tracks.getChildAt(1).findViewById(R.id.singles_exercise_download_icon));
        await(() -> texts(tracks.getChildAt(1), 0).contains("Available Offline"));
        assertEquals(Arrays.asList("10 minutes", "Available Offline"), texts(tracks.getChildAt(1), 0));
        assertTrue(files("Download/singles/evening_unwind/evening_unwind_10_minutes.mp3").isFile());
    }

    /** The player's progress, which the service sends once a second, reaches at least ms. */
    private static void waitFor(SeekBar seekBar, int ms) throws InterruptedException {
        // Up to ten settles, stopping as soon as progress reaches ms; the assert message then
        // shows both numbers if it never did.
        for (int i = 0; i < 10 && seekBar.getProgress() < ms; i++) {
            LaunchApp.settle();
        }
        assertTrue(seekBar.getProgress() + " < " + ms, seekBar.getProgress() >= ms);
    }

    private static boolean unzipped(List<String> tracks) {
        // True only when every track exists as a regular file; an empty list returns true.
        for (String track : tracks) {
            if (!files("Download/courses/focus_basics/focus_basics/" + track).isFile()) {
                return false;
            }
        }
        return true;
    }
}
