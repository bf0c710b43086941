/*
 * Drives the signed-in app under Robolectric to check the More tab against a back end that is
 * reset for every test. It checks where each row leads, how the subscribe row follows the paid
 * flag and the grace preference, and the profile stats, fit switch and logout. It also covers the
 * settings pages, the do-not-disturb switch during a playing session, downloads and their
 * deletion, the invite link, support mail and the blog web view. Each test reaches a screen by
 * tapping a row and following the started intent. The helpers find rows, search view trees, start
 * downloads, count finished downloads and read default preferences.
 */
package com.daltetia.aware.ui.more;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.SplashActivity;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.download.AwareDownloadManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.Query;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The More tab and the screens its rows open: profile, settings, downloads, invite, support, blog. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * The email with its last dot turned into a comma: the tests expect this as the mEncodedEmail
     * extra and use it in the database paths.
     */
    private static final String KEY = "ann@example,com";
    /**
     * The extra under which the web-view activity receives its page; the settings test reads the
     * started intent with it.
     */
    private static final String WEB_URL = "com.thefinestartist.finestwebview.URL";

    @Before
    public void setUp() {
        // Every test starts on an empty back end, and tearDown stops it, so no user or database
        // node carries over between tests.
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    @Test
    public void theMoreRowsOpenTheirScreensAndAFreeUserSeesSubscribe() throws Exception {
        Activity main = more(AppDriver.signedInMain("Ann", EMAIL, "secret12"));

        RecyclerView rows = main.findViewById(R.id.rv_more);
        // Titles are checked by adapter position, and the other tests tap rows by these same
        // indexes: 0 profile, 1 invite, 2 blog, 3 downloads, 4 reminder, 5 support, 6 settings.
        String[] titles = {"My Profile", "Invite", "Blog", "Downloads", "Reminder", "Support", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(rows, i).findViewById(R.id.more_item_text)).getText().toString());
        }
        // Each pair is {row position, expected fragment_id}. For example, {3, 8} means tapping
        // Downloads starts BaseFragmentActivity with fragment_id 8. Invite, Blog and Support are
        // checked in their own tests.
        int[][] rowToFragment = {{0, 0}, {3, 8}, {4, 1}, {6, 3}};
        for (int[] pair : rowToFragment) {
            AppDriver.tap(row(rows, pair[0]));
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity its own tap started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(BaseFragmentActivity.class.getName(), next.getComponent().getClassName());
            // The -1 default makes a missing extra fail instead of passing as 0, which the profile
            // pair {0, 0} would otherwise do.
            assertEquals(pair[1], next.getIntExtra("fragment_id", -1));
            assertEquals(KEY, next.getStringExtra("mEncodedEmail"));
        }

        // A newly signed-up user is not paid, so the row is shown with the Subscribe label.
        View subscribe = main.findViewById(R.id.more_item_subscribe);
        assertTrue(subscribe.isShown());
        assertEquals("Subscribe", ((TextView) subscribe.findViewById(R.id.more_item_text)).getText().toString());
        AppDriver.tap(subscribe);
        assertEquals(SubscriptionsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidUserSeesRenewOnlyWhileInGrace() throws Exception {
        AppDriver.signedInMain("Ann", EMAIL, "secret12");
        // The paid flag is written straight into the Firebase database. commit() stores the grace
        // flag synchronously, before the relaunch reads it.
        FirebaseDatabase.getInstance().getReference().child("users/" + KEY + "/paidUser").setValue(true);
        prefs().edit().putBoolean("is_on_grace", true).commit();

        // The app is relaunched and followed to its main screen, so the More tab is built after
        // both values are in place.
        View subscribe = more(AppDriver.follow(LaunchApp.startLauncher())).findViewById(R.id.more_item_subscribe);
        assertTrue(subscribe.isShown());
        assertEquals("Renew Subscription", ((TextView) subscribe.findViewById(R.id.more_item_text)).getText().toString());

        prefs().edit().remove("is_on_grace").commit();
        subscribe = more(AppDriver.follow(LaunchApp.startLauncher())).findViewById(R.id.more_item_subscribe);
        // Without grace, a paid user gets no row at all: the view is GONE, not just relabelled.
        assertEquals(View.GONE, subscribe.getVisibility());
    }

    @Test
    public void theProfileShowsTheStatsKeepsTheFitSwitchAndLogsOut() throws Exception {
        Activity main = more(AppDriver.signedInMain("Ann", EMAIL, "secret12"));
        AppDriver.tap(row((RecyclerView) main.findViewById(R.id.rv_more), 0));
        Activity profile = AppDriver.follow(main);

        Map<String, Object> stats = new HashMap<>();
        stats.put("total_sessions", 3);
        stats.put("total_mins_listened", 27);
        stats.put("total_eng_taken", 2);
        // updateChildren merges the three counters into the profile node without dropping its
        // other children; settle lets the update reach the open screen.
        FirebaseDatabase.getInstance().getReference().child("profile/" + KEY).updateChildren(stats);
        LaunchApp.settle();

        assertEquals("Ann", text(profile, R.id.user_name));
        assertEquals(EMAIL, text(profile, R.id.user_email));
        assertEquals("Free", text(profile, R.id.user_badge));
        RecyclerView statRows = profile.findViewById(R.id.rv_profile_stats);
        // Stat rows are checked by position: 1 shows sessions, 2 shows the engagement count and 4
        // shows minutes; rows 0 and 3 are not asserted.
        assertEquals("3", ((TextView) row(statRows, 1).findViewById(R.id.profile_item_stat)).getText().toString());
        assertEquals("2", ((TextView) row(statRows, 2).findViewById(R.id.profile_item_stat)).getText().toString());
        assertEquals("27", ((TextView) row(statRows, 4).findViewById(R.id.profile_item_stat)).getText().toString());

        CheckBox fit = profile.findViewById(R.id.google_fit_checkbox);
        assertFalse(fit.isChecked());
        AppDriver.tap(fit);
        // A single tap both checks the box and stores enable_fit_integration as true.
        assertTrue(prefs().getBoolean("enable_fit_integration", false));

        AppDriver.tap(profile.findViewById(R.id.item_profile_logout));
        // Logout asks for confirmation first. button() finds "Yes" by its text in the dialog's
        // view tree, and only after that tap is the user signed out and Splash started.
        AppDriver.tap(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // With "" as the default, this passes whether the key was emptied or removed.
        assertEquals("", prefs().getString("ENCODED_EMAIL", ""));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenThePagesAndMindySettings() throws Exception {
        Activity settings = settings();
        RecyclerView rows = settings.findViewById(R.id.settings_rv);
        // Rows 0 to 2 open these pages in order in the web-view activity. Row 3 opens fragment 4
        // in BaseFragmentActivity instead.
        String[] pages = {"https://vendor.example/faq", "https://vendor.example/terms-conditions",
                "https://vendor.example/privacy-policy/"};
        for (int i = 0; i < pages.length; i++) {
            AppDriver.tap(row(rows, i));
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(FinestWebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(pages[i], next.getStringExtra(WEB_URL));
        }
        AppDriver.tap(row(rows, 3));
        Intent mindy = shadowOf(settings).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), mindy.getComponent().getClassName());
        assertEquals(4, mindy.getIntExtra("fragment_id", -1));
    }

    @Test
    public void doNotDisturbAsksForAccessThenSilencesTheSessionAndRestoresIt() throws Exception {
        Activity main = more(AppDriver.signedInMain("Ann", EMAIL, "secret12"));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The ringer is set to vibrate before do-not-disturb is enabled; the last assertion
        // expects this mode back once the session stops.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        AppDriver.tap(row((RecyclerView) main.findViewById(R.id.rv_more), 6));
        Activity settings = AppDriver.follow(main);
        CheckBox dnd = settings.findViewById(R.id.dnd_checkbox);

        // Without notification-policy access, the tap opens the access settings screen and the box
        // stays unchecked. The true default in the next check means silence_phone must actually be
        // stored as false.
        AppDriver.tap(dnd);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(dnd.isChecked());
        assertFalse(prefs().getBoolean("silence_phone", true));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Granting access in the shadow lets the second tap check the box and store silence_phone
        // as true.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        AppDriver.tap(dnd);
        assertTrue(dnd.isChecked());
        assertTrue(prefs().getBoolean("silence_phone", false));

        ((TabLayout) main.findViewById(R.id.base_bottom_tabs)).getTabAt(0).select();
        // Tab 0 holds the play button; settle lets that tab bind before it is tapped.
        LaunchApp.settle();
        // The ringer is switched to silent just before play, yet the final check expects vibrate,
        // the mode set earlier.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        AppDriver.tap(main.findViewById(R.id.icon_play_current));
        // Starting a session with silence_phone on moves the interruption filter to priority.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());

        Activity player = AppDriver.follow(main);
        // Leaving the player raises a dialog. Choosing Stop ends the session, puts the filter back
        // to ALL and restores the ringer mode.
        player.onBackPressed();
        LaunchApp.settle();
        AppDriver.tap(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stop"));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void downloadsListTheCourseAndTheSingleAndDeleteOne() throws Exception {
        Activity main = more(AppDriver.signedInMain("Ann", EMAIL, "secret12"));
        // Two downloads are started, a course (type "1") and a single (type "2"). The api constant
        // picks the request, and the body carries the names and the encoded email.
        download(main, "1", "Foundation", "foundation", Constants.DOWNLOAD_COURSE,
                new JSONObject().put("course_name", "foundation").put("email", KEY));
        download(main, "2", "Morning Calm - 5 minutes", "morning_calm_5 minutes", Constants.DOWNLOAD_SINGLE,
                new JSONObject().put("single_name", "morning_calm").put("track", "5").put("email", KEY));
        DownloadManager manager = ((BaseActivity) main).downloadManager;
        // Settles at most 20 times until both downloads report success; if they never do, the loop
        // gives up and the counts below fail.
        for (int i = 0; i < 20 && finished(manager) < 2; i++) {
            LaunchApp.settle();
        }

        AppDriver.tap(row((RecyclerView) main.findViewById(R.id.rv_more), 3));
        Activity downloads = AppDriver.follow(main);
        assertEquals("1", text(downloads, R.id.downloads_courses_count));
        assertEquals("1", text(downloads, R.id.downloads_singles_count));
        View course = row((RecyclerView) downloads.findViewById(R.id.downloads_courses_rv), 0);
        assertEquals("Foundation", ((TextView) course.findViewById(R.id.ambient_item_text)).getText().toString());
        RecyclerView singles = downloads.findViewById(R.id.downloads_singles_rv);
        assertEquals("Morning Calm - 5 minutes",
                ((TextView) row(singles, 0).findViewById(R.id.ambient_item_text)).getText().toString());

        // Deleting the single empties its list and counter. It also drops its download-manager
        // entry, which leaves only the course as finished.
        AppDriver.tap(row(singles, 0).findViewById(R.id.ambient_delete));
        LaunchApp.settle();
        assertEquals(0, singles.getAdapter().getItemCount());
        assertEquals("0", text(downloads, R.id.downloads_singles_count));
        assertEquals(1, finished(manager));
    }

    @Test
    public void inviteSharesTheApiTextAndMakesItsLinkOnceThenReusesIt() throws Exception {
        Activity main = more(AppDriver.signedInMain("Ann", EMAIL, "secret12"));
        AppDriver.tap(row((RecyclerView) main.findViewById(R.id.rv_more), 1));
        Activity invite = AppDriver.follow(main);
        assertEquals("Invite your friends", text(invite, R.id.invite_title));

        AppDriver.tap(invite.findViewById(R.id.invite_friend));
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have been using Aware"));

        Map<?, ?> urls = (Map<?, ?>) read("user_invites/referrals/urls/" + KEY);
        // The first share stores exactly one child under the user's referral node, holding the
        // generated dynamic_invite_url.
        assertEquals(1, urls.size());
        Map<?, ?> saved = (Map<?, ?>) urls.values().iterator().next();
        assertTrue(String.valueOf(saved.get("dynamic_invite_url")).startsWith("https://mindful-invite.example/"));

        AppDriver.tap(invite.findViewById(R.id.invite_friend));
        assertNotNull(shadowOf(invite).getNextStartedActivity());
        // A second share still opens a chooser, but the stored node is unchanged, so the saved
        // link is reused instead of made again.
        assertEquals(urls, read("user_invites/referrals/urls/" + KEY));
    }

    @Test
    public void supportMailsTheUsersDetailsAndTheBlogOpensInTheApp() throws Exception {
        Activity main = more(AppDriver.signedInMain("Ann", EMAIL, "secret12"));
        RecyclerView rows = main.findViewById(R.id.rv_more);

        AppDriver.tap(row(rows, 5));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The support row starts a chooser around a send intent; its body must include the
        // signed-in email.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Email: " + EMAIL));

        AppDriver.tap(row(rows, 2));
        Activity blog = AppDriver.follow(main);
        // find() returns the first WebView in the blog screen's view tree, and the shadow reports
        // the last URL it loaded.
        WebView page = find(blog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://company.example/blog/"));
    }

    /**
     * Public and static so DailyReminderTest can reuse it. Tab index 3 is More, and settle lets
     * the tab's list bind before rows are looked up.
     */
    public static Activity more(Activity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.base_bottom_tabs)).getTabAt(3).select();
        LaunchApp.settle();
        return main;
    }

    private Activity settings() throws Exception {
        Activity main = more(AppDriver.signedInMain("Ann", EMAIL, "secret12"));
        AppDriver.tap(row((RecyclerView) main.findViewById(R.id.rv_more), 6));
        return AppDriver.follow(main);
    }

    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws NullPointerException if the position is off screen or out of range.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View button(View root, String label) {
        // Depth-first, parent before children; returns the first TextView (buttons included) whose
        // text equals label exactly, or null if none does.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same pre-order walk as button(), matching by class: the first view that is an instance
     * of type wins, and null means none was found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void download(Activity main, String type, String title, String key, String api, JSONObject body)
            throws Exception {
        // model_values holds an empty JSON object in Base64. In the file name, spaces become
        // underscores, so "morning_calm_5 minutes" becomes "morning_calm_5_minutes".
        JSONObject extra = new JSONObject().put("type", type).put("key", key)
                .put("model_values", Base64.encodeToString("{}".getBytes("UTF-8"), Base64.NO_WRAP));
        AwareDownloadManager manager = new AwareDownloadManager.AwareDownloadBuilder()
                .setTitle(title).setDescription("").setDir(key).setExtraData(extra)
                .setFileName(key.replace(" ", "_")).setType(type).showNotification(true)
                .setdownloadManager(((BaseActivity) main).downloadManager).build();
        manager.setDownloadManagerListener(new AwareDownloadManager.IAwareDownloadManagerListener() {
            @Override
            public void onDownloadStarted(long downloadId) {
            }

            @Override
            public void onDownloadURLReceived() {
            }

            @Override
            public void onDownloadError(String error) {
                // Turning an error callback into an AssertionError makes a failed download request
                // fail the test at once.
                throw new AssertionError(error);
            }
        });
        manager.startDownload(main, api, body.toString());
        LaunchApp.settle();
    }

    /** Downloads the manager has completed. */
    private static int finished(DownloadManager manager) {
        int done = 0;
        // An empty Query matches every download in the manager; the cursor is closed before the
        // count is returned.
        Cursor cursor = manager.query(new Query());
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndexOrThrow("status")) == DownloadManager.STATUS_SUCCESSFUL) {
                done++;
            }
        }
        cursor.close();
        return done;
    }

    private static android.content.SharedPreferences prefs() {
        // The default preferences of the Robolectric application, the same store the app's screens
        // read and write.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
