/*
 * Drives the Discover section end to end under Robolectric. Each test signs a new user in, moves
 * the main screen to Discover, and reads the visible view tree to check rows, cards, badges,
 * search results, the focus category screen, likes and an author's page. The shared helpers walk
 * the tree depth first and only through visible views. RecyclerViews hold only their laid-out
 * rows, and the tall screen qualifier gives them room to lay out more of those rows. setUpDiscover
 * must run before each test and tearDownDiscover after it, because both touch the back end and a
 * JVM-wide system property.
 */
package com.daltetia.aware.ui.meditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.MasterProfileActivity;
import com.daltetia.aware.ui.VideoPlayerActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Discover: its tabs, search, a focus category, likes and an author's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class DiscoverTest {

    /**
     * The account's email, used only to sign in.
     */
    static final String EMAIL = "ann@example.com";
    /**
     * The same address with the dot turned into a comma, used as the user's node key in the
     * Realtime Database paths below, since keys there may not contain a dot.
     */
    static final String USER = "ann@example,com";

    @Before
    public void setUp() {
        // Delegates to static, package-visible helpers, so other test classes in this package can
        // run the same setup and teardown.
        setUpDiscover();
    }

    @After
    public void tearDown() {
        tearDownDiscover();
    }

    /**
     * Must be paired with tearDownDiscover: a system property is shared by the whole JVM and would
     * otherwise stay set for later test classes.
     */
    static void setUpDiscover() {
        AppDriver.freshBackEnd();
        // A spinner reports its selection with the selected view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    static void tearDownDiscover() {
        // Removing the property, rather than setting it to false, leaves the spinner behaviour at
        // its default for whatever runs next.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppDriver.stopBackEnd();
    }

    // ------------------------------------------------------------------ helpers

    /** A new user on MainActivity; optionally paid and past Foundation (see restart); on Discover. */
    static Activity discover(boolean paid, boolean foundationDone) throws Exception {
        // This activity is used only on the plain path; the restart path drops it and works on the
        // activity the relaunch reaches.
        Activity main = AppDriver.signedInMain("Ann", EMAIL, "secret12");
        if (paid || foundationDone) {
            return restart(paid, foundationDone);
        }
        return onDiscover(main);
    }

    /** The signed-in user, set paid and / or past Foundation in the back end, starts the app again; on Discover. */
    static Activity restart(boolean paid, boolean foundationDone) throws Exception {
        // Nothing is written when a flag is off, so the back end keeps whatever it already held
        // for that part.
        if (paid) {
            put("users/" + USER + "/paidUser", true);
        }
        if (foundationDone) {
            // The timeline and the completion percentage are all written as strings, e.g. day "4"
            // and "100", not as numbers.
            Map<String, Object> timeline = new HashMap<>();
            timeline.put("current_day", "4");
            timeline.put("current_module", "foundation");
            timeline.put("current_voice", "ej_recording_v1");
            put("currents/" + USER + "/courses/foundation", timeline);
            put("modulesMappings/" + USER + "/foundation/complete_percentage", "100");
        }
        // Settling after the writes gives them a turn before the launcher starts again, so the new
        // start can see the paid and Foundation state.
        LaunchApp.settle();
        // The activity reached from the launcher, not the earlier main screen, is the one moved to
        // Discover and returned.
        return onDiscover(AppDriver.follow(LaunchApp.startLauncher()));
    }

    /** The Discover tab, once All shows the rows that the API stand-in adds. */
    private static Activity onDiscover(final Activity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.base_bottom_tabs)).getTabAt(1).select();
        LaunchApp.settle();
        // Each round of the check calls page, which selects the All tab and settles again; the
        // wait ends once a category row named Masters is shown.
        await(() -> texts(page(main, 1), R.id.category_name).contains("Masters"));
        return main;
    }

    /**
     * A condition for await that may throw, so a check can call helpers such as page that declare
     * checked exceptions.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** Lets the app run until the check holds (worker threads and the stand-ins may be slow), for up to 45 s of its clock. */
    static void await(Check check) throws Exception {
        // At most 15 rounds, and the check runs before each settle, so a check that already holds
        // costs no settle. After the last round it returns without failing, so the test's next
        // assertions report the state.
        for (int i = 0; i < 15 && !check.ok(); i++) {
            LaunchApp.settle();
        }
    }

    /** Discover tab i (0 Likes, 1 All, 2 Courses, 3 Masterclasses, 4 Singles), selected; its page. */
    static View page(Activity main, int i) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.discover_content_tabs)).getTabAt(i).select();
        // The settle lets the pager switch pages before the fragment's view is read.
        LaunchApp.settle();
        ViewPager pager = main.findViewById(R.id.discover_content_viewpager);
        // Takes the fragment at adapter position i and returns its view, so tab index and adapter
        // position are assumed to line up.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /**
     * Collects every view in the subtree whose id equals id (0 matches all), in depth-first
     * pre-order. A view that is not VISIBLE is skipped with its whole subtree, so the children of
     * a GONE or INVISIBLE parent are never found. The list is in tree order, e.g. rows top to
     * bottom, and the list equality checks in the tests depend on that order.
     */
    static void views(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id == 0 || v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** The texts of the shown TextViews with that id (0: all of them). */
    static List<String> texts(View root, int id) {
        List<View> found = new ArrayList<>();
        views(root, id, found);
        List<String> out = new ArrayList<>();
        for (View v : found) {
            // Matching views that are not TextViews are dropped; Buttons are TextViews, so their
            // labels are included.
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    static List<String> titles(View root) {
        // Card titles, in tree order, of the cards laid out under root.
        return texts(root, R.id.discover_content_item_title);
    }

    /** The first shown card with that title. */
    static View card(View root, String title) {
        List<View> found = new ArrayList<>();
        views(root, R.id.discover_content_item_title, found);
        for (View v : found) {
            // The cast assumes every view with the title id is a TextView.
            if (((TextView) v).getText().toString().equals(title)) {
                // Climbs from the title to the item view whose parent is the RecyclerView, so a
                // tap lands on the whole card and findViewById can reach its heart, badge or
                // progress.
                while (!(v.getParent() instanceof RecyclerView)) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError("no card " + title + " in " + titles(root));
    }

    /** The cards of the All page's row with that title. */
    static RecyclerView row(View all, String title) {
        List<View> found = new ArrayList<>();
        views(all, R.id.category_name, found);
        for (View v : found) {
            // The list is looked up under the row name's own parent, so the name and its list must
            // share that parent.
            if (((TextView) v).getText().toString().equals(title)) {
                return ((View) v.getParent()).findViewById(R.id.cat_courses_list_rv);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * First view of that type in pre-order among the visible views, v itself included.
     */
    static <T> T find(View v, Class<T> type) {
        List<View> all = new ArrayList<>();
        views(v, 0, all);
        for (View each : all) {
            if (type.isInstance(each)) {
                return type.cast(each);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives the list's toString, e.g. "[Title, OK]", which is used only in messages; a dialog
        // that exists but is dismissed also gives "".
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView(), 0).toString();
    }

    /** Taps the button with that text in the dialog shown last. */
    static void press(String text) throws InterruptedException {
        List<View> found = new ArrayList<>();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, found);
        for (View v : found) {
            // The first visible TextView with matching text is tapped whatever its role, so a
            // title with the same text as a button would be hit first.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                AppDriver.tap(v);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + dialog());
    }

    /**
     * Every extra as key=value followed by a space. The key order follows the Bundle, so callers
     * only check the result with contains.
     */
    static String extras(Intent intent) {
        StringBuilder sb = new StringBuilder();
        for (String key : intent.getExtras().keySet()) {
            sb.append(key).append('=').append(intent.getExtras().get(key)).append(' ');
        }
        return sb.toString();
    }

    static void put(String path, Object value) {
        // setValue starts the write without waiting for it; callers settle afterwards before
        // relying on the write.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }


    /** The ids of the user's user_favs documents. */
    static List<Object> likedIds() throws InterruptedException {
        // Reads the uid the app stored in default preferences and queries that user's collection
        // under user_favs/v4.
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", "");
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("user_favs").document("v4").collection(uid).get();
        // There is one settle before getResult, and Task.getResult throws if the query has not
        // finished by then.
        LaunchApp.settle();
        List<Object> ids = new ArrayList<>();
        for (DocumentSnapshot doc : task.getResult().getDocuments()) {
            // Firestore returns whole numbers as Long, which is why callers expect values such as
            // 4L.
            ids.add(doc.getData().get("id"));
        }
        return ids;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void theTabsListTheCatalogueWithItsBadges() throws Exception {
        // A fresh unpaid user with Foundation not done; nothing is liked yet, which the empty
        // Likes page at the end relies on.
        Activity main = discover(false, false);

        View all = page(main, 1);
        assertEquals(Arrays.asList("Recommended for you", "Start here", "Focus areas", "Masters", "Wind down"),
                texts(all, R.id.category_name));
        // Counts come from the adapter, so they include items that are not laid out on screen.
        assertEquals(4, row(all, "Start here").getAdapter().getItemCount());
        assertEquals(2, row(all, "Focus areas").getAdapter().getItemCount());
        assertEquals(1, row(all, "Masters").getAdapter().getItemCount());

        View courses = page(main, 2);
        // Titles read from views, by contrast, list only the laid-out cards, in tree order.
        assertEquals(Arrays.asList("Foundation", "Foundation Daily Guide", "Focus Basics", "Deep Sleep",
                "Focus Basics Daily Guide", "Deep Sleep Daily Guide"), titles(courses));
        // Each badge is read inside its own card only, by searching from the item view that card
        // returns.
        assertEquals(Arrays.asList("Free"), texts(card(courses, "Foundation"), R.id.discover_content_item_badge));
        assertEquals(Arrays.asList("New"), texts(card(courses, "Focus Basics"), R.id.discover_content_item_badge));
        // The current course shows its progress.
        assertTrue(card(courses, "Foundation").findViewById(R.id.discover_content_item_progress).isShown());
        // Masterclasses (3) and Singles (4) list their part of the catalogue; Likes (0) is empty
        // before any heart is tapped.
        assertEquals(Arrays.asList("Deep Sleep"), titles(page(main, 3)));
        assertEquals(Arrays.asList("Morning Calm", "Evening Unwind"), titles(page(main, 4)));
        assertEquals(Arrays.asList(), titles(page(main, 0)));
    }

    @Test
    public void searchFiltersTheCataloguesKeywordsAndOpensAResult() throws Exception {
        Activity main = discover(false, false);
        // On Discover the app bar's right icon opens search; follow gives the activity that the
        // tap started.
        AppDriver.tap(main.findViewById(R.id.app_bar_right_icon));
        Activity search = AppDriver.follow(main);
        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);

        // Keywords, not titles, and in any case: "Focus Basics" has no keyword "basics".
        searchView.setQuery("BASICS", false);
        // setQuery with submit false only changes the text, so these results come from filtering
        // while typing.
        LaunchApp.settle();
        assertEquals(Arrays.asList("Foundation"), titles(search.findViewById(R.id.search_list_rv)));

        searchView.setQuery("zzz", false);
        LaunchApp.settle();
        // A query with no hits hides the results and shows the browse entry instead.
        assertFalse(search.findViewById(R.id.search_results_layout).isShown());
        assertTrue(search.findViewById(R.id.search_browse).isShown());

        searchView.setQuery("calm", false);
        LaunchApp.settle();
        View results = search.findViewById(R.id.search_list_rv);
        assertEquals(Arrays.asList("Morning Calm"), titles(results));
        AppDriver.tap(card(results, "Morning Calm"));
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is checked once.
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(SinglesDetailsActivity.class.getName(), details.getComponent().getClassName());

        // Back to no hits, so the browse entry is shown and can be tapped; tapping it finishes the
        // search screen.
        searchView.setQuery("zzz", false);
        LaunchApp.settle();
        AppDriver.tap(search.findViewById(R.id.search_browse));
        assertTrue(search.isFinishing());
    }

    @Test
    public void choosingAnotherFocusCategoryReplacesTheList() throws Exception {
        Activity main = discover(false, false);
        // The first Focus areas card opens the category screen, and the spinner's shown item names
        // the chosen category.
        AppDriver.tap(row(page(main, 1), "Focus areas").getChildAt(0));
        Activity category = AppDriver.follow(main);
        View list = category.findViewById(R.id.cat_courses_fragment_container);
        // A spinner shows only its selected item, so texts finds exactly one category title under
        // it.
        assertEquals(Arrays.asList("Sleep"), texts(category.findViewById(R.id.cat_list_spinner), R.id.item_cat_title));
        assertEquals(Arrays.asList("Deep Sleep", "Evening Unwind"), titles(list));

        Spinner spinner = category.findViewById(R.id.cat_list_spinner);
        // Index 1 is the second category. After the settle, both the shown category and the list
        // in the same container are replaced.
        spinner.setSelection(1);
        LaunchApp.settle();
        assertEquals(Arrays.asList("Focus at work"), texts(spinner, R.id.item_cat_title));
        assertEquals(Arrays.asList("Focus Basics", "Morning Calm"), titles(list));
    }

    @Test
    public void likingACardWritesUserFavsAndTheLikesTabShowsIt() throws Exception {
        Activity main = discover(false, false);
        // The heart is found inside the Deep Sleep card of the Recommended row, so the tap stays
        // in that card.
        View recommended = row(page(main, 1), "Recommended for you");
        AppDriver.tap(card(recommended, "Deep Sleep").findViewById(R.id.discover_content_item_heart));
        // likedIds settles before reading, which gives the tap's write a turn; 4L is the id stored
        // for Deep Sleep.
        assertEquals(Arrays.<Object>asList(4L), likedIds());

        // The Likes page fills asynchronously, so the test waits for any title before checking the
        // exact list.
        await(() -> !titles(page(main, 0)).isEmpty());
        View likes = page(main, 0);
        assertEquals(Arrays.asList("Deep Sleep"), titles(likes));

        // Tapping the same heart on the Likes page removes both the document and the card.
        AppDriver.tap(card(likes, "Deep Sleep").findViewById(R.id.discover_content_item_heart));
        assertEquals(Arrays.asList(), likedIds());
        assertEquals(Arrays.asList(), titles(page(main, 0)));
    }

    @Test
    public void aMastersCardOpensTheAuthorsPageWithTheirCoursesVideoAndWebsite() throws Exception {
        Activity main = discover(false, false);
        // getChildAt(0) is the first laid-out card of the Masters row, which holds a single item.
        AppDriver.tap(row(page(main, 1), "Masters").getChildAt(0));
        Activity author = AppDriver.follow(main);
        assertTrue(author instanceof MasterProfileActivity);
        assertEquals("Maya Lind", ((TextView) author.findViewById(R.id.author_name)).getText().toString());
        assertEquals("Rest well", ((TextView) author.findViewById(R.id.author_tagline)).getText().toString());
        // The author page lists items from Courses and Singles alike, in this order.
        assertEquals(Arrays.asList("Deep Sleep", "Evening Unwind", "Deep Sleep Daily Guide"),
                titles(author.findViewById(R.id.author_courses_fragment_container)));

        AppDriver.tap(author.findViewById(R.id.master_intro_play));
        Intent video = shadowOf(author).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").endsWith("/media/video/master001_intro.mp4"));

        AppDriver.tap(author.findViewById(R.id.author_website));
        Intent web = shadowOf(author).getNextStartedActivity();
        // The website intent is checked through all of its extras, since only the author path is
        // asserted and not which key carries it.
        assertTrue(extras(web).contains("/authors/master001"));
    }
}
