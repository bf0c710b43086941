/*
 * Exercises the Home tab's course timeline from start to finish. It covers which days show as
 * done, current or locked, pull to refresh, the upgrade dialog for free users, the course-complete
 * and rating dialogs, and the app bar's message and download indicators. Each test starts from a
 * fresh back end, writes the user's state into the Realtime Database through db and userOnDay, and
 * then launches the app again so it reads that state. The public static helpers find views by id
 * or text, read the latest dialog and start the session service. serveMediaHere must run before
 * any session plays so the track URLs reach this run's server.
 */
package com.daltetia.aware.ui.home.timeline;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.api.AppApiServer;

/** Home tab timeline: days shown, refresh, paywall, course completion, rating prompt, app-bar indicators. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTimelineTest {
    /**
     * The user's email; KEY is the same address with the dot replaced by a comma, the form every
     * database path below uses, because Realtime Database keys cannot contain a dot.
     */
    public static final String EMAIL = "ann@example.com";
    public static final String KEY = "ann@example,com";

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
        // A device creates the manifest's providers at start; the Discover tab's images need Picasso's.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.daltetia.aware.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    // ------------------------------------------------------------------ helpers (also used by SessionPlayerTest)

    /** The shipped tracks point at the default API port; this run's stand-in may listen on another. */
    public static void serveMediaHere() {
        // Eight tracks, indices 0 to 7, mapped to files day_1 to day_8: track index d is day d+1,
        // which is why the refresh test edits index 3 to change Day 4.
        for (int d = 0; d < 8; d++) {
            db("v3/course/tracks/foundation/" + d + "/url").setValue(AppApiServer.baseUrl()
                    + "media/audio/courses/foundation/day_" + (d + 1) + ".mp3");
        }
    }

    /**
     * Path is relative to the database root, e.g. db("users/" + KEY + "/paidUser").
     */
    public static com.google.firebase.database.DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }


    /** A new user, then (as the back end would hold it) at {@code day} of foundation; the app started again. */
    public static MainActivity userOnDay(int day, String percentage, boolean paid) throws Exception {
        // Track URLs are rewritten before sign-in, so the sessions the app loads point at this
        // run's server.
        serveMediaHere();
        AppDriver.signedInMain("Ann", EMAIL, "secret12");
        // current_day is stored as a string, so day 3 becomes "3"; percentage is likewise a string
        // such as "25".
        db("currents/" + KEY + "/timeline/current_day").setValue("" + day);
        db("modulesMappings/" + KEY + "/foundation/complete_percentage").setValue(percentage);
        // Only a paid user gets the flag written; for a free user the field is left as the back
        // end holds it.
        if (paid) {
            db("users/" + KEY + "/paidUser").setValue(true);
        }
        // The launcher is started again so the app reads the state just written rather than what
        // it loaded at sign-in.
        MainActivity main = (MainActivity) AppDriver.follow(LaunchApp.startLauncher());
        LaunchApp.settle();
        return main;
    }

    /** The shown view with this id (a switched course leaves the earlier Home tab hidden behind). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(Activity activity, int id) {
        // Breadth-first walk from the window's decor view: the list serves as a queue, so a match
        // nearer the root wins, and hidden copies of an id are skipped by isShown.
        java.util.ArrayList<View> all = new java.util.ArrayList<>();
        all.add(activity.getWindow().getDecorView());
        while (!all.isEmpty()) {
            View v = all.remove(0);
            if (v.getId() == id && v.isShown()) {
                return (T) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    all.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        // Null when no shown view has the id; the unchecked cast means a wrong T fails only at the
        // caller.
        return null;
    }

    /** The timeline row that shows {@code text} (a day name), scrolled into view. */
    public static View row(Activity main, String text) throws InterruptedException {
        android.support.v7.widget.RecyclerView list = shown(main, R.id.list);
        // Only attached children have views, so each adapter position is scrolled in and the main
        // looper is run for 100 ms before the children on screen are searched.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int c = 0; c < list.getChildCount(); c++) {
                if (find(list.getChildAt(c), text) != null) {
                    return list.getChildAt(c);
                }
            }
        }
        // Reached when no position showed the text, an empty adapter included.
        throw new AssertionError("no row " + text);
    }

    /** The shown TextView (or Button) under {@code root} whose text is {@code text}, or null. */
    public static TextView find(View root, String text) {
        // A view that is INVISIBLE or GONE cuts off its whole subtree, so text inside a hidden
        // view never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters only, so styled text still matches, and a Button is
        // found too because it is a TextView.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Dialog dialog() {
        // Only the latest dialog is considered; the test fails if none was shown or if it has been
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    public static View inDialog(String text) {
        // Searches only the latest dialog, so a dialog shown behind it cannot be reached.
        TextView view = find(dialog().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        return view;
    }

    /** Starts the session service the player asked for, as the system would. */
    public static SessionPlayService startPlayService() {
        Intent intent;
        // Drains the queue of started services. Intents for other services are consumed and
        // dropped, and the first one naming SessionPlayService is run with flags 0 and start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SessionPlayService.class.getName())) {
                return AppDriver.createService(SessionPlayService.class, intent).startCommand(0, 1).get();
            }
        }
        throw new AssertionError("SessionPlayService was not started");
    }

    /** Lets the session (two minutes of the placeholder tone) play to its end. */
    public static void playToEnd() throws InterruptedException {
        // 125 seconds covers the two-minute session plus five seconds of margin; the two settles
        // that follow let the work queued at the end run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        LaunchApp.settle();
        LaunchApp.settle();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void theTimelineShowsDoneTodayAndLockedDaysAndPullToRefreshReloadsIt() throws Exception {
        // Day 3 at 25 %: days 1 and 2 show the replay icon, day 3 shows the current play icon and
        // day 4 shows a lock, and a free user is shown the free banner page.
        MainActivity main = userOnDay(3, "25", false);

        assertEquals("Foundation", ((TextView) main.findViewById(R.id.app_bar_title)).getText().toString());
        assertNotNull(find(shown(main, R.id.list), "25% Completed"));
        assertNotNull(find(shown(main, R.id.list), "8 Sessions"));
        assertNotNull(row(main, "Day 1").findViewById(R.id.icon_play_previous));
        assertNotNull(row(main, "Day 2").findViewById(R.id.icon_play_previous));
        assertNotNull(row(main, "Day 3").findViewById(R.id.icon_play_current));
        assertNotNull(row(main, "Day 4").findViewById(R.id.future_session_lock));
        assertTrue(shadowOf((android.webkit.WebView) main.findViewById(R.id.aware_banner_web_view))
                .getLastLoadedUrl().contains("aware-free-user-banner.html"));

        // Index 3 is Day 4 (see serveMediaHere); the new text should appear only after a refresh
        // reloads the tracks.
        db("v3/course/tracks/foundation/3/description").setValue("Foundation, day 4, renewed.");
        ((android.support.v7.widget.RecyclerView) shown(main, R.id.list)).scrollToPosition(0);
        LaunchApp.settle();
        pull(main.findViewById(R.id.timeline_swipe_refresh));

        assertNotNull(find(row(main, "Day 4"), "Foundation, day 4, renewed."));
        // Once the reload has settled, the spinner must have stopped.
        assertTrue(!((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.timeline_swipe_refresh)).isRefreshing());
    }

    @Test
    public void aFreeUserMayPlayThe7thSessionButGetsTheUpgradeDialogFromThe8thOn() throws Exception {
        // Day 7 is still free: the play icon opens the audio player.
        MainActivity main = userOnDay(7, "75", false);
        AppDriver.tap(shown(main, R.id.icon_play_current));
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Moving to day 8 and launching again puts the free user at the first session that needs
        // an upgrade.
        db("currents/" + KEY + "/timeline/current_day").setValue("8");
        main = (MainActivity) AppDriver.follow(LaunchApp.startLauncher());
        LaunchApp.settle();
        AppDriver.tap(shown(main, R.id.icon_play_current));
        assertNotNull(inDialog("Unlock the world of Aware"));
        // Later only closes the dialog; a second tap shows it again, and Upgrade opens the
        // subscriptions screen.
        AppDriver.tap(inDialog("Later"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        AppDriver.tap(shown(main, R.id.icon_play_current));
        AppDriver.tap(inDialog("Upgrade"));

        assertEquals(SubscriptionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started, so no player opened at day 8, and the refused day was not
        // advanced.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("8", read("currents/" + KEY + "/timeline/current_day"));
    }

    @Test
    public void completingTheLastSessionOffersTheDailyGuideAndGetStartedSwitchesTheTimelineToIt() throws Exception {
        // Day 8, the last of the eight sessions, for a paid user at 87 %, so the session may be
        // played.
        MainActivity main = userOnDay(8, "87", true);
        AppDriver.tap(shown(main, R.id.icon_play_current));
        Activity player = AppDriver.follow(main);
        startPlayService();
        playToEnd();

        // Finishing the last session raises the percentage to 100 but leaves current_day at 8.
        assertEquals("100", read("modulesMappings/" + KEY + "/foundation/complete_percentage"));
        assertEquals("8", read("currents/" + KEY + "/timeline/current_day"));
        // Back on the main screen, the recommendation dialog appears; Get Started writes the new
        // current_module and redraws Home with Day 1 of the daily guide as the current day.
        main = (MainActivity) AppDriver.follow(player);
        LaunchApp.settle();
        assertNotNull(inDialog("Recommended Course\nDaily Guide - Foundation"));
        AppDriver.tap(inDialog("Get Started"));
        LaunchApp.settle();

        assertEquals("foundation_daily_guide", read("currents/" + KEY + "/timeline/current_module"));
        assertEquals("Foundation Daily Guide", ((TextView) main.findViewById(R.id.app_bar_title)).getText().toString());
        assertNotNull(row(main, "Day 1").findViewById(R.id.icon_play_current));
        assertNotNull(find(row(main, "Day 1"), "Foundation Daily Guide, day 1."));
    }

    @Test
    public void aCompletedCourseOffersOtherCoursesOnTheDiscoverTab() throws Exception {
        // A free user at 100 % has no current session to play, and the completion dialog sends
        // them to the Discover tab.
        MainActivity main = userOnDay(8, "100", false);
        assertNull(shown(main, R.id.icon_play_current));
        AppDriver.tap(inDialog("View Other Courses"));

        assertEquals("Discover", ((TextView) main.findViewById(R.id.app_bar_title)).getText().toString());
        android.support.v4.app.Fragment discover = main.getSupportFragmentManager().findFragmentByTag("DiscoverFragment");
        assertTrue(discover != null && discover.isVisible());
    }

    @Test
    public void theRatingPromptFollowsThe6thFoundationSessionOnlyOnce() throws Exception {
        MainActivity main = userOnDay(7, "75", false);
        // Day 7 at 75 % brings the rating prompt; Yes and then the second answer open the store
        // page with ACTION_VIEW.
        assertNotNull(inDialog("You're off to a great start. Are you enjoying Aware?"));
        AppDriver.tap(inDialog("Yes"));
        AppDriver.tap(inDialog("Ok, sure"));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.daltetia.aware", store.getDataString());

        // If the same dialog object is still the latest after a relaunch, no new prompt was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.follow(LaunchApp.startLauncher());
        LaunchApp.settle();
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void theMindyIndicatorShowsWhileMessagesAreUnread() throws Exception {
        // No message state is written, so the indicator is visible after sign-in; writing
        // last_message_read_id 2 hides it.
        MainActivity main = (MainActivity) AppDriver.signedInMain("Ann", EMAIL, "secret12");
        LaunchApp.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mindy_indicator).getVisibility());

        db("user_mindy_messages/" + KEY + "/messages_status/last_message_read_id").setValue(2);
        LaunchApp.settle();
        assertEquals(View.GONE, main.findViewById(R.id.mindy_indicator).getVisibility());
    }

    @Test
    public void theDownloadsBarShowsWhileADownloadRuns() throws Exception {
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, which is read back from getAddress to
        // build the request URL.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                try {
                    // Holds every response until release is counted down, for at most 20 seconds,
                    // so the download is still running while the bar is checked; an interrupt is
                    // ignored and the reply is still sent.
                    release.await(20, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // A three-byte body is enough to finish the download once it is released.
                byte[] body = "zip".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            MainActivity main = (MainActivity) AppDriver.signedInMain("Ann", EMAIL, "secret12");
            // Enqueued straight into the activity's download manager; the app is then launched
            // again and its bar should count this running download.
            main.downloadManager.enqueue(new com.novoda.downloadmanager.lib.Request(java.net.URI.create(
                    "http://localhost:" + server.getAddress().getPort() + "/foundation.zip"))
                    .setTitle("Foundation").setDestinationInInternalFilesDir("Download/courses/foundation", "foundation.zip"));
            main = (MainActivity) AppDriver.follow(LaunchApp.startLauncher());
            LaunchApp.settle();
            assertEquals(View.VISIBLE, main.findViewById(R.id.base_downloads_progress).getVisibility());
            assertNotNull(find(main.findViewById(R.id.base_downloads_progress), "Downloading 1 item"));

            // Releasing the handler lets the download finish; the two settles give the bar time to
            // hide.
            release.countDown();
            LaunchApp.settle();
            LaunchApp.settle();
            assertEquals(View.GONE, main.findViewById(R.id.base_downloads_progress).getVisibility());
        } finally {
            // Counting down again does nothing after success; after a failed assertion it frees
            // the blocked handler before the server stops with no delay.
            release.countDown();
            server.stop(0);
        }
    }

    /**
     * A pull to refresh: the layout calls its listener once the pulled spinner has settled, which
     * needs drawn frames that this host doesn't run, so the call is made as the layout makes it.
     */
    static void pull(View swipe) throws InterruptedException {
        // Reads the layout's private listener field by reflection, so this depends on the support
        // library keeping the name mListener.
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener listener =
                org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        // The layout's own pull handling was bypassed, so refreshing is true here only if the
        // app's listener turned it on itself.
        assertTrue(((android.support.v4.widget.SwipeRefreshLayout) swipe).isRefreshing());
        LaunchApp.settle();
    }
}
