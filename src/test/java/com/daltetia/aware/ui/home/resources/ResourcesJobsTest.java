/*
 * Drives the Home tab's Resources page for a user placed in the focus_basics course. Each test
 * works against a back end reset before it and stopped after it. Each test writes the user's
 * timeline, and for the lock test extra video documents, before resourcesTab launches the app
 * again, so the app reads that data at start. The tests then check the listed videos and reads,
 * which activity a tap starts and with which URL, and how the day's video takes over the session
 * start on the first page.
 */
package com.daltetia.aware.ui.home.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.VideoPlayerActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Home tab, second page "Resources" of a course that has resources (focus_basics). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesJobsTest {
    /**
     * Firestore collection that addVideo writes into, one document per video id; the Resources
     * page is expected to list these documents.
     */
    private static final String LIST = "listing/v4/resources/focus_basics/list";

    @Before
    public void setUp() {
        // Paired with stopBackEnd in tearDown, so this runs once around every test.
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    @Test
    public void aVideoOfTheWeekPlaysAndAReadOpensInTheApp() throws Exception {
        // Day 2 of focus_basics; the first video and the first read are already open on that day.
        Activity main = resourcesTab("2");
        RecyclerView videos = main.findViewById(R.id.resource_rv_videos);
        RecyclerView reads = main.findViewById(R.id.resource_rv_reads);
        assertEquals("Focus Basics: how to practise", text(videos.getChildAt(0), R.id.resource_video_title));
        assertEquals("Why focus basics works", text(reads.getChildAt(0), R.id.resource_read_title));

        // Tapping a video must start VideoPlayerActivity directly, checked by the suffix of the
        // video_url extra.
        AppDriver.tap(videos.getChildAt(0));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").endsWith("focus_basics_video_1.mp4"));

        // A read opens in FinestWebViewActivity inside the app, with the page URL in the library's
        // URL extra.
        AppDriver.tap(reads.getChildAt(0));
        Activity page = AppDriver.follow(main);
        assertTrue(page instanceof FinestWebViewActivity);
        assertTrue(page.getIntent().getStringExtra("com.thefinestartist.finestwebview.URL").endsWith("focus_basics_read_1.html"));
    }

    @Test
    public void resourcesStayLockedUntilTheirUnlockDay() throws Exception {
        // Added out of order (unlock days 2, 3, 0), so the expected order below shows the list
        // sorts by unlock day rather than by write order.
        addVideo("video_2", 2);
        addVideo("video_3", 3);
        addVideo("video_0", 0);
        Activity main = resourcesTab("2");
        RecyclerView videos = main.findViewById(R.id.resource_rv_videos);

        // Expected order by ascending unlock day, with the course's own video_1 placed between
        // unlock days 0 and 2.
        String[] order = {"video_0", "video_1", "video_2", "video_3"};
        for (int i = 0; i < order.length; i++) {
            // Rows off screen have no view, so each position is scrolled in and settled first;
            // otherwise findViewByPosition would return null.
            videos.scrollToPosition(i);
            LaunchApp.settle();
            View item = videos.getLayoutManager().findViewByPosition(i);
            // On day 2 only unlock day 3 lies ahead: video_2, with unlock day 2, counts as open,
            // so a video is open when its unlock day is not greater than the current day.
            boolean locked = order[i].equals("video_3");
            // Locked thumbnails are dimmed to exactly 0.5 alpha and open ones stay at 1.0; the
            // zero delta demands these exact values.
            assertEquals(order[i], locked ? 0.5f : 1.0f, item.findViewById(R.id.resource_video_thumbnail).getAlpha(), 0f);
            item.performClick();
            LaunchApp.settle();
            Intent started = shadowOf(main).getNextStartedActivity();
            // A tap on a locked row must start nothing, while an open row starts a player whose
            // URL ends with the id, as addVideo builds it.
            if (locked) {
                assertNull(started);
            } else {
                assertTrue(order[i], started.getStringExtra("video_url").endsWith(order[i] + ".mp4"));
            }
        }
    }

    @Test
    public void theDaysVideoTakesThePlaceOfTheSession() throws Exception {
        // Day 1 this time; the test then switches to the first page (index 0), where the current
        // session's play icon lives.
        Activity main = resourcesTab("1");
        ((ViewPager) main.findViewById(R.id.base_content_viewpager)).setCurrentItem(0);
        LaunchApp.settle();

        // On the video's unlock day, the play icon starts VideoPlayerActivity in place of a
        // session, and the extras ask the player to start the Day 1 session afterwards.
        AppDriver.tap(main.findViewById(R.id.icon_play_current));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").endsWith("focus_basics_video_1.mp4"));
        assertTrue(video.getBooleanExtra("start_session", false));
        assertEquals("Day 1", video.getBundleExtra("session_bundle").getString("name"));
    }

    /** A new user moved to focus_basics on the given day, back on Home's second page after a restart. */
    private static Activity resourcesTab(String day) throws Exception {
        // The day is written as a string, and the key path uses the email with its dot replaced by
        // a comma, because Realtime Database keys cannot hold a dot.
        AppDriver.signedInMain("Rae", "rae@example.com", "secret12");
        Map<String, Object> timeline = new HashMap<>();
        timeline.put("current_day", day);
        timeline.put("current_module", "focus_basics");
        timeline.put("current_voice", "ej_recording_v1");
        FirebaseDatabase.getInstance().getReference().child("currents/rae@example,com/timeline").setValue(timeline);
        // Launching again after the write lets the app load the new timeline; page index 1, the
        // second page, is Resources.
        Activity main = AppDriver.follow(LaunchApp.startLauncher());
        ((ViewPager) main.findViewById(R.id.base_content_viewpager)).setCurrentItem(1);
        LaunchApp.settle();
        return main;
    }

    private static void addVideo(String id, long unlockDay) {
        // Title equals the id so rows can be told apart; the url ends with focus_basics_<id>.mp4,
        // which the lock test checks by suffix.
        Map<String, Object> video = new HashMap<>();
        video.put("id", id);
        video.put("title", id);
        video.put("type", "video");
        video.put("unlock_day", unlockDay);
        video.put("url", "http://localhost/focus_basics_" + id + ".mp4");
        video.put("thumbnail", "http://localhost/" + id + ".png");
        FirebaseFirestore.getInstance().collection(LIST).document(id).set(video);
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // such view is under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
