/*
 * Drives the Mindy chat screen from a signed-in main screen. Each test shapes the user's chat node
 * in the Realtime Database, opens the chat through the app bar's right icon, and checks what the
 * list shows against what the app writes back. Covered are setting up an empty chat, a failed
 * setup, paging ten messages at a time with read flags and a last read id, a message arriving
 * while the chat is open, a thumbs vote, an image shared through a content provider, and link
 * previews cached under a hash of the URL. The map, list, message and text helpers build nodes in
 * the stored shape, and waitFor settles until a condition holds or fails the test.
 */
package com.daltetia.aware.ui.mindy;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.testing.Screens;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.api.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class MindyActivityTest {
    /**
     * The email in the comma form that serves as the chat's node key.
     */
    private static final String KEY = "ann@example,com";
    /**
     * All messages and messages_status for this user are stored under this path.
     */
    private static final String CHAT = "user_mindy_messages/" + KEY;

    /**
     * A fresh signed-in main screen for each test; the chat is opened from it, and its unread
     * indicator is read from it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackEnd();
        // Sign-in happens here, so each test starts with the chat the app start set up, and the
        // thumbs test uses that chat as it is.
        main = AppDriver.signedInMain("Ann", "ann@example.com", "secret12");
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void anEmptyChatIsSetUpThroughTheApiAndItsFirstMessagesAppear() throws Exception {
        // The app start set Mindy up; a chat that has no messages (yet) is set up from the chat itself.
        ref(CHAT).removeValue();
        Activity mindy = openMindy();

        // Waits for the later setup message rather than the first, so that both are there before
        // the checks run.
        waitFor(shows(mindy, "Here is your first one"));
        assertTrue(shown(mindy).contains("Hi, I'm Mindy"));
        // The progress dialog shown during setup must be closed once the messages arrive.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both setup messages count as read, so the last read id is 2, compared as a Long.
        assertEquals(2L, read(CHAT + "/messages_status/last_message_read_id"));
    }

    @Test
    public void aFailedSetUpCallClosesTheProgressDialog() throws Exception {
        ref(CHAT).removeValue();
        // With the API server stopped the setup call fails, and the test passes only if the
        // progress dialog is also dismissed on that path within waitFor's rounds.
        AppApiServer.stop();
        openMindy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void theConversationShowsTheLastTenMarksThemReadAndLoadsOlderOnes() throws Exception {
        // 25 unread messages; the main screen's unread indicator is visible before the chat opens.
        writeChat(25);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mindy_indicator).getVisibility());
        Activity mindy = openMindy();

        // The first page is the newest ten, 16 to 25. Opening marks exactly those read and sets
        // the last read id to 25.
        assertEquals(10, list(mindy).getAdapter().getItemCount());
        assertTrue(shown(mindy).contains("Message 25"));
        assertEquals(25L, read(CHAT + "/messages_status/last_message_read_id"));
        assertEquals(10, readFlags().size());
        assertEquals(View.GONE, main.findViewById(R.id.mindy_indicator).getVisibility());

        // Each load more adds ten older messages and marks them read, while the last read id stays
        // at the newest message.
        loadMore(mindy);
        assertEquals(20, list(mindy).getAdapter().getItemCount());
        assertEquals(20, readFlags().size());
        assertEquals(25L, read(CHAT + "/messages_status/last_message_read_id"));
        loadMore(mindy);
        // The third page holds only the five that are left, 1 to 5, so the count reaches 25 and
        // the load-more card is gone.
        assertEquals(25, list(mindy).getAdapter().getItemCount());
        list(mindy).scrollToPosition(0);
        LaunchApp.settle();
        // The closing quote keeps Message 1 from matching Message 10 to Message 19 in the dump.
        assertTrue(shown(mindy).contains("Message 1\""));
        assertFalse(mindy.findViewById(R.id.item_mindy_mindy_load_more).isShown());

        // Pull to refresh is triggered by calling the layout's private listener through
        // reflection, without a gesture. It brings the list back to the newest ten and ends the
        // refreshing state.
        SwipeRefreshLayout refresh = mindy.findViewById(R.id.mindy_swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        LaunchApp.settle();
        assertEquals(10, list(mindy).getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aChatThatStartsWithinTheFirstPageOffersNoLoadMore() throws Exception {
        // Seven messages fit on the first page of ten, so all of them show at once and no
        // load-more card is offered.
        writeChat(7);
        Activity mindy = openMindy();
        assertEquals(7, list(mindy).getAdapter().getItemCount());
        list(mindy).scrollToPosition(0);
        LaunchApp.settle();
        assertTrue(shown(mindy).contains("Message 1\""));
        assertFalse(mindy.findViewById(R.id.item_mindy_mindy_load_more).isShown());
    }

    @Test
    public void aMessageWrittenWhileTheChatIsOpenAppearsAndIsMarkedRead() throws Exception {
        writeChat(12);
        Activity mindy = openMindy();

        // A new message with id 13 is pushed, and last_message_id is raised to match it.
        ref(CHAT + "/messages").push().setValue(message(13, 2, text("Fresh from Mindy"), false));
        ref(CHAT + "/messages_status/last_message_id").setValue(13);
        waitFor(shows(mindy, "Fresh from Mindy"));
        // The list grows from 10 to 11 without a page reload, and the new message is marked read
        // at once.
        assertEquals(11, list(mindy).getAdapter().getItemCount());
        assertEquals(13L, read(CHAT + "/messages_status/last_message_read_id"));
    }

    @Test
    public void thumbsUpOnDailyContentIsSentAndShownAsTheReply() throws Exception {
        // Uses the chat the app start set up; its last row carries the thumbs buttons.
        Activity mindy = openMindy();
        View thumbs = lastRow(mindy).findViewById(R.id.mindy_message_thumbs);
        assertTrue(thumbs.isShown());

        // The tap hides the thumbs bar and adds a reply row right away, before the vote is read
        // back from the database.
        AppDriver.tap(lastRow(mindy).findViewById(R.id.mindy_message_thumbs_up));
        assertEquals(View.GONE, thumbs.getVisibility());
        assertEquals(3, list(mindy).getAdapter().getItemCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Exactly one stored message of type 3, the vote, is expected.
                return thumbsMessages().size() == 1;
            }
        });
        Map<?, ?> vote = (Map<?, ?>) thumbsMessages().get(0).get("thumbs");
        assertEquals(1L, vote.get("thumbs"));
        // The vote must point at the key of the message of type 1, found by dailyKey.
        assertEquals(dailyKey(), vote.get("for_message"));
        LaunchApp.settle();
        // After the write is read back the count is still 3, so the stored vote adds no second
        // row, and the reply shows thumbs up only.
        assertEquals(3, list(mindy).getAdapter().getItemCount());
        assertTrue(lastRow(mindy).findViewById(R.id.mindy_message_thumbs_up).isShown());
        assertFalse(lastRow(mindy).findViewById(R.id.mindy_message_thumbs_down).isShown());
    }

    @Test
    public void anImageOpensFullScreenWithItsCaptionAndIsSharedThroughTheFileProvider() throws Exception {
        // writeChat(0) empties the chat, so the image message is the only row.
        writeChat(0);
        Map<String, Object> content = text("A quiet lake");
        // content_type 5 on text content with an images entity; the caption checked below is the
        // text, not the image title Lake.
        content.put("content_type", 5);
        ((Map<String, Object>) content.get("content")).put("entities", map("images",
                list(map("path", AppApiServer.baseUrl() + "media/mindy/lake.png", "title", "Lake"))));
        ref(CHAT + "/messages").push().setValue(message(1, 2, content, false));
        Activity mindy = openMindy();
        // Waits until the image row has a click listener before tapping it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastRow(mindy).findViewById(R.id.mindy_image).hasOnClickListeners();
            }
        });

        AppDriver.tap(lastRow(mindy).findViewById(R.id.mindy_image));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.dump(dialog.getWindow().getDecorView()).contains("A quiet lake"));

        dialog.findViewById(R.id.dialog_button_right).performClick();
        // The chooser is started after the click has returned, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(mindy).peekNextStartedActivity() != null;
            }
        });
        Intent chooser = shadowOf(mindy).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; the image goes out as a
        // content URI under the cache, and the file behind it must not be empty.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A quiet lake", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.daltetia.aware.provider/cache/share_image.png", stream.toString());
        assertTrue(new File(mindy.getCacheDir(), "share_image.png").length() > 0);
    }

    @Test
    public void aLinkIsPreviewedSavedAndOpensInTheWebView() throws Exception {
        writeChat(0);
        final String url = AppApiServer.baseUrl() + "pages/calm-breathing.html";
        // content_type 2 with a urls entity makes a link message.
        Map<String, Object> content = map("content_type", 2, "day_id", 1, "day_index", "1",
                "content", map("entities", map("urls", list(map("path", url)))));
        ref(CHAT + "/messages").push().setValue(message(1, 2, content, false));
        Activity mindy = openMindy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "calm-breathing.html".equals(((TextView) lastRow(mindy).findViewById(R.id.mindy_link_title)).getText().toString());
            }
        });
        // Previews are stored under link_preview, keyed by the SHA1 of the full URL.
        String key = com.daltetia.aware.utils.Utils.SHA1(url);
        Map<?, ?> saved = (Map<?, ?>) read("mindy/messages/static/link_preview/" + key);
        assertNotNull(saved);
        assertEquals("calm-breathing.html", saved.get("title"));

        AppDriver.tap(lastRow(mindy).findViewById(R.id.mindy_links_layout));
        Intent web = shadowOf(mindy).getNextStartedActivity();
        assertEquals("com.thefinestartist.finestwebview.FinestWebViewActivity", web.getComponent().getClassName());
        // The web view gets the URL with a query string added, so only the prefix ending in ? is
        // checked.
        assertTrue(web.getStringExtra("com.thefinestartist.finestwebview.URL").startsWith(url + "?"));
    }

    @Test
    public void aCachedPreviewIsShownAndOnlyRecrawledOnceItIsOlderThanThirtyDays() throws Exception {
        writeChat(0);
        String fresh = AppApiServer.baseUrl() + "pages/fresh.html";
        String stale = AppApiServer.baseUrl() + "pages/stale.html";
        // One day in milliseconds, 86,400,000. It is a long because 31 days is 2,678,400,000,
        // which is above Integer.MAX_VALUE.
        long day = 24L * 3600 * 1000;
        // i 0 is the fresh preview, cached 29 days ago, for message 1; i 1 is the stale one,
        // cached 31 days ago, for message 2.
        for (int i = 0; i < 2; i++) {
            String url = i == 0 ? fresh : stale;
            ref("mindy/messages/static/link_preview/" + com.daltetia.aware.utils.Utils.SHA1(url)).setValue(map(
                    "title", "Cached " + i, "description", "", "image", "", "url", url,
                    "timestamp", System.currentTimeMillis() - (i == 0 ? 29 : 31) * day));
            ref(CHAT + "/messages").push().setValue(message(i + 1, 2, map("content_type", 2,
                    "content", map("entities", map("urls", list(map("path", url))))), false));
        }
        Activity mindy = openMindy();
        // An extra settle gives the stale preview's refetch time to finish.
        LaunchApp.settle();

        RecyclerView rv = list(mindy);
        // The fresh cached title is shown as it is and its node is left untouched, while the stale
        // one is replaced by the fetched title both on screen and in the database.
        assertEquals("Cached 0", ((TextView) rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.mindy_link_title)).getText().toString());
        assertEquals("stale.html", ((TextView) lastRow(mindy).findViewById(R.id.mindy_link_title)).getText().toString());
        assertEquals("Cached 0", ((Map<?, ?>) read("mindy/messages/static/link_preview/" + com.daltetia.aware.utils.Utils.SHA1(fresh))).get("title"));
        assertEquals("stale.html", ((Map<?, ?>) read("mindy/messages/static/link_preview/" + com.daltetia.aware.utils.Utils.SHA1(stale))).get("title"));
    }

    // ------------------------------------------------------------------ helpers

    private Activity openMindy() throws Exception {
        // The app bar's right icon on the signed-in main screen opens the chat.
        AppDriver.tap(main.findViewById(R.id.app_bar_right_icon));
        Activity mindy = AppDriver.follow(main);
        LaunchApp.settle();
        return mindy;
    }

    private void loadMore(Activity mindy) throws Exception {
        // The load-more card sits at position 0, and only laid-out rows are in the view tree, so
        // the list is scrolled to the top first.
        list(mindy).scrollToPosition(0);
        LaunchApp.settle();
        View card = mindy.findViewById(R.id.item_mindy_mindy_load_more);
        assertTrue(card.isShown());
        AppDriver.tap(card);
        LaunchApp.settle();
    }

    private static RecyclerView list(Activity mindy) {
        return mindy.findViewById(R.id.mindy_rv_messages_list);
    }

    private static View lastRow(Activity mindy) {
        RecyclerView rv = list(mindy);
        // findViewByPosition returns null when the last item is not laid out.
        return rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
    }

    private static String shown(Activity activity) {
        return Screens.dump(activity.getWindow().getDecorView());
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity).contains(text);
            }
        };
    }

    /**
     * Up to 10 settles, checking before each one, then an assertion, so a condition that never
     * holds fails with timed out.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 10 && !done.call(); i++) {
            LaunchApp.settle();
        }
        assertTrue("timed out", done.call());
    }

    /** A chat of n text messages from Mindy, ids 1..n, all unread. */
    private static void writeChat(int n) {
        // The push keys are made in loop order and sort by creation time, so key order matches ids
        // 1 to n.
        Map<String, Object> messages = new LinkedHashMap<>();
        for (int i = 1; i <= n; i++) {
            messages.put(ref(CHAT).push().getKey(), message(i, 2, text("Message " + i), false));
        }
        // setValue replaces the whole chat node, dropping what the app start put there. With n of
        // 0 the map is empty, and the database keeps no messages node.
        ref(CHAT).setValue(map("messages", messages, "messages_status",
                map("last_message_id", n, "last_message_read_id", 0)));
    }

    static Map<String, Object> message(int id, int type, Map<String, Object> content, boolean read) {
        long now = System.currentTimeMillis();
        // delivered_timestamp is now minus (100 - id) minutes, e.g. id 1 is 99 minutes ago and id
        // 25 is 75 minutes ago, so higher ids are later.
        return map("message_id", id, "message_type", type, "sender_id", "007", "content_details", content,
                "stats", map("read", map("read_status", read, "read_timestamp", 0L),
                        "delivery", map("delivered_timestamp", now - 60000L * (100 - id),
                                "delivered_timestamp_formatted", "")));
    }

    static Map<String, Object> text(String text) {
        // Returns mutable HashMaps, so a test can add keys such as images to the content.
        return map("content_type", 1, "day_id", 1, "day_index", "1",
                "content", map("texts", list(map("text", text))));
    }

    private static List<String> readFlags() throws Exception {
        List<String> out = new ArrayList<>();
        // Keys of the stored messages whose read_status is true.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) read(CHAT + "/messages")).entrySet()) {
            Map<?, ?> stats = (Map<?, ?>) ((Map<?, ?>) e.getValue()).get("stats");
            if (Boolean.TRUE.equals(((Map<?, ?>) stats.get("read")).get("read_status"))) {
                out.add((String) e.getKey());
            }
        }
        return out;
    }

    private static List<Map<?, ?>> thumbsMessages() throws Exception {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object m : ((Map<?, ?>) read(CHAT + "/messages")).values()) {
            // Numbers come back as Longs, so the comparison uses Long.valueOf(3); an Integer 3
            // would not be equal.
            if (Long.valueOf(3).equals(((Map<?, ?>) m).get("message_type"))) {
                out.add((Map<?, ?>) m);
            }
        }
        return out;
    }

    private static String dailyKey() throws Exception {
        for (Map.Entry<?, ?> e : ((Map<?, ?>) read(CHAT + "/messages")).entrySet()) {
            // The first message of type 1 in the map's iteration order, or null when there is
            // none.
            if (Long.valueOf(1).equals(((Map<?, ?>) e.getValue()).get("message_type"))) {
                return (String) e.getKey();
            }
        }
        return null;
    }

    static DatabaseReference ref(String path) {
        // child accepts a slash-separated path, so CHAT + "/messages" names a nested node.
        return FirebaseDatabase.getInstance().getReference().child(path);
    }


    static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only the fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads the arguments as key, value pairs; a later duplicate key replaces the earlier
        // value.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... items) {
        // A mutable list, so nested content can still be changed after it is built.
        List<Object> l = new ArrayList<>();
        for (Object o : items) {
            l.add(o);
        }
        return l;
    }
}
