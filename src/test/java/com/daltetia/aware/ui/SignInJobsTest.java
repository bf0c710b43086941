/*
 * Each test starts from a reset back end (freshBackEnd) and drives SplashActivity as a user does,
 * through AppDriver taps and typing. It then checks toasts, dialogs, started intents, database
 * values read with read, and the default shared preferences. Started-activity intents stay queued
 * across steps, so tests that check the next started intent first empty the queue with
 * drainStarted. The helpers at the end find dialog views by their exact text, run the activities
 * started for a result and return their answer, and start SplashActivity with a chosen action.
 */
package com.daltetia.aware.ui;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.mindy.MindyActivity;
import com.daltetia.aware.ui.onboarding.ActivityOnboardingStories;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Start-up, sign-up, log-in, Google and Facebook sign-in, the returning user and log-out, from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * The database paths checked below use the email with '.' replaced by ',', e.g.
     * users/ann@example,com/paidUser, because Firebase keys may not contain '.'.
     */
    private static final String ANN = "ann@example.com";
    private static final String ANN_KEY = "ann@example,com";

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM. Clearing them here stops an account chosen by
        // one test from answering the sign-in of the next.
        System.clearProperty("auth.google.account");
        System.clearProperty("auth.facebook.account");
        AppDriver.stopBackEnd();
    }

    // ------------------------------------------------------------------ version gate

    @Test
    public void aBuildWithNoVersionNodeIsUnsupportedAndCloses() throws Exception {
        // With this node removed before launch, the splash shows the "Unsupported version" toast
        // and finishes itself.
        ref("app_versions/android/60").removeValue();

        Activity splash = LaunchApp.startLauncher();

        assertEquals("Unsupported version", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anOptionalUpdateCanBePutOffButAForcedOneCannot() throws Exception {
        // Setting is_latest to false alone gives an update dialog that has a Later button. Tapping
        // Later leaves the welcome buttons on screen.
        ref("app_versions/android/60/is_latest").setValue(false);
        Activity splash = LaunchApp.startLauncher();
        tapButton("Later");
        assertTrue(splash.findViewById(R.id.splash_welcome_buttons).isShown());

        // The reset drops the edit above, so is_latest is set again before force_update. The
        // forced dialog is not cancelable, has no Later button and stays open after Back. Upgrade
        // starts an ACTION_VIEW intent and finishes the splash.
        FirebaseDatabase.reset();
        ref("app_versions/android/60/is_latest").setValue(false);
        ref("app_versions/android/60/force_update").setValue(true);
        splash = LaunchApp.startLauncher();
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertNull(button(forced.getWindow().getDecorView(), "Later"));
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        tapButton("Upgrade");
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    // ------------------------------------------------------------------ sign-up

    @Test
    public void signUpMakesTheAccountAndOpensTheOnboardingStories() throws Exception {
        // The assertions below check the records made for the new account. These are paidUser
        // false, the profile name, foundation at 0 percent, a timeline at foundation day 1, an
        // android device entry, and PROVIDER set to "password".
        Activity stories = AppDriver.signUp("Ann Lee", ANN, "secret12");

        assertTrue(stories instanceof ActivityOnboardingStories);
        assertEquals(Boolean.FALSE, read("users/" + ANN_KEY + "/paidUser"));
        assertEquals("Ann Lee", read("profile/" + ANN_KEY + "/name"));
        // String.valueOf makes the check pass whether the value was stored as a number or as a
        // string.
        assertEquals("0", String.valueOf(read("modulesMappings/" + ANN_KEY + "/foundation/complete_percentage")));
        assertEquals("foundation", read("currents/" + ANN_KEY + "/timeline/current_module"));
        assertEquals("1", String.valueOf(read("currents/" + ANN_KEY + "/timeline/current_day")));
        assertNotNull(read("user_devices/" + ANN_KEY + "/android"));
        assertEquals("password", prefs().getString("PROVIDER", null));
    }

    @Test
    public void theSignUpFormRefusesAnEmptyNameABadEmailAShortPasswordAndATakenEmail() throws Exception {
        // Creates an existing, signed-out account, so that the last step below hits a taken email.
        account("bob@example.com", "secret12");
        // The form keeps its field values between taps, so each step changes only the field being
        // tested. Each refusal is read from the latest toast.
        Activity splash = AppDriver.signUpForm("", ANN, "secret12");
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());

        AppDriver.type(splash, R.id.name, "Ann");
        AppDriver.type(splash, R.id.signup_email, "ann.example.com");
        AppDriver.tap(splash.findViewById(R.id.signup));
        assertEquals("Enter a valid email id", ShadowToast.getTextOfLatestToast());

        AppDriver.type(splash, R.id.signup_email, ANN);
        AppDriver.type(splash, R.id.signup_password, "12345");
        AppDriver.tap(splash.findViewById(R.id.signup));
        assertEquals("Enter a secure password with at least 6 characters", ShadowToast.getTextOfLatestToast());
        // None of the validation failures above reached sign-up, so no user is signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        AppDriver.type(splash, R.id.signup_email, "bob@example.com");
        AppDriver.type(splash, R.id.signup_password, "secret12");
        AppDriver.tap(splash.findViewById(R.id.signup));
        // A taken email shows the auth error's own text. The form stays open, no users node is
        // written and no screen is started.
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.findViewById(R.id.signup_form_layout).isShown());
        assertNull(read("users"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ log-in

    @Test
    public void logInWithTheRightPasswordOpensMainWithTheUsersCourse() throws Exception {
        // Signing out while MainActivity is open makes it start the splash. follow opens that
        // splash with the welcome buttons shown.
        Activity main = AppDriver.signedInMain("Ann", ANN, "secret12");
        FirebaseAuth.getInstance().signOut();
        LaunchApp.settle();
        Activity splash = AppDriver.follow(main);
        assertTrue(splash.findViewById(R.id.splash_welcome_buttons).isShown());

        // Past day 1: a user with progress goes to the main screen (a day-1 user gets the last story).
        ref("modulesMappings/" + ANN_KEY + "/foundation/complete_percentage").setValue("25");
        ref("currents/" + ANN_KEY + "/timeline/current_day").setValue("2");

        // Logging in with email and password from the welcome screen goes through the sign-in
        // form. follow then opens the screen that the login started.
        AppDriver.tap(splash.findViewById(R.id.splash_sign_in));
        AppDriver.type(splash, R.id.login_email, ANN);
        AppDriver.type(splash, R.id.login_password, "secret12");
        AppDriver.tap(splash.findViewById(R.id.login));
        main = AppDriver.follow(splash);

        assertTrue(main instanceof MainActivity);
        // The app bar shows the current module, and ENCODED_EMAIL holds the comma form of the
        // address.
        assertEquals("Foundation", ((TextView) main.findViewById(R.id.app_bar_title)).getText().toString());
        assertEquals(ANN_KEY, prefs().getString("ENCODED_EMAIL", null));
    }

    @Test
    public void aWrongPasswordOrUnknownEmailIsRefusedAndForgotPasswordSendsTheResetMail() throws Exception {
        account(ANN, "secret12");
        Activity splash = LaunchApp.startLauncher();
        AppDriver.tap(splash.findViewById(R.id.splash_sign_in));
        // A wrong password for an existing account and an unknown email are refused the same way.
        // Both give the same toast, no signed-in user and the login form still shown.
        String[][] refused = {{ANN, "wrong-pw"}, {"bob@example.com", "secret12"}};
        for (String[] login : refused) {
            AppDriver.type(splash, R.id.login_email, login[0]);
            AppDriver.type(splash, R.id.login_password, login[1]);
            AppDriver.tap(splash.findViewById(R.id.login));
            assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertTrue(splash.findViewById(R.id.login_form_layout).isShown());
        }
        assertNull(shadowOf(splash).getNextStartedActivity());

        // reset_password hides the password field. The login button then sends a reset mail, which
        // shows the "Check your mailbox" dialog and logs under the FirebaseAuth tag. Okay brings
        // the password field back.
        AppDriver.tap(splash.findViewById(R.id.reset_password));
        assertFalse(splash.findViewById(R.id.login_password).isShown());
        AppDriver.type(splash, R.id.login_email, ANN);
        AppDriver.tap(splash.findViewById(R.id.login));
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Check your mailbox"));
        assertFalse(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());
        tapButton("Okay");
        assertTrue(splash.findViewById(R.id.login_password).isShown());
    }

    // ------------------------------------------------------------------ Google and Facebook

    @Test
    public void signInWithGoogleMakesTheAccountOfTheChosenGoogleAccount() throws Exception {
        // The property has the form "email,display name" and is read by the activity the Google
        // button starts for a result. answerStandIn runs that activity and hands its result back.
        System.setProperty("auth.google.account", "gina@example.com,Gina Gee");
        Activity splash = LaunchApp.startLauncher();
        AppDriver.tap(splash.findViewById(R.id.splash_btnGoogle));
        answerStandIn(splash);

        assertTrue(AppDriver.follow(splash) instanceof ActivityOnboardingStories);
        // The new account is stored under the comma key, with provider google and the chosen
        // display name.
        assertEquals(Boolean.FALSE, read("users/gina@example,com/paidUser"));
        assertEquals("google", read("profile/gina@example,com/provider"));
        assertEquals("Gina Gee", read("profile/gina@example,com/name"));
        assertEquals("google", prefs().getString("PROVIDER", null));
    }

    @Test
    public void signInWithFacebookMakesTheAccountOfTheChosenFacebookAccount() throws Exception {
        // The same flow as the Google test, using the facebook property and the Facebook button.
        System.setProperty("auth.facebook.account", "fay@example.com,Fay Eff");
        Activity splash = LaunchApp.startLauncher();
        AppDriver.tap(splash.findViewById(R.id.splash_btnFacebook));
        answerStandIn(splash);

        assertTrue(AppDriver.follow(splash) instanceof ActivityOnboardingStories);
        assertEquals(Boolean.FALSE, read("users/fay@example,com/paidUser"));
        assertEquals("facebook", read("profile/fay@example,com/provider"));
        assertEquals("Fay Eff", read("profile/fay@example,com/name"));
        assertEquals("facebook", prefs().getString("PROVIDER", null));
    }

    @Test
    public void aCancelledSocialSignInStaysOnTheWelcomeScreenAndAFacebookAccountWithoutEmailIsRefused() throws Exception {
        // No account property is set here, so both sign-in activities return without an account.
        // The splash keeps its welcome buttons and no user is signed in.
        Activity splash = LaunchApp.startLauncher();
        for (int button : new int[]{R.id.splash_btnGoogle, R.id.splash_btnFacebook}) {
            AppDriver.tap(splash.findViewById(button));
            answerStandIn(splash);
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertTrue(splash.findViewById(R.id.splash_welcome_buttons).isShown());
        }

        // The empty part before the comma gives a Facebook account with no email. The app shows
        // "Invalid Email", signs no one in and writes no users node.
        System.setProperty("auth.facebook.account", ",No Mail");
        AppDriver.tap(splash.findViewById(R.id.splash_btnFacebook));
        answerStandIn(splash);
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invalid Email"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users"));
    }

    // ------------------------------------------------------------------ returning user

    @Test
    public void aReturningUserStartsStraightIntoMain() throws Exception {
        // The account stays signed in after signedInMain. The next launcher start therefore leads
        // straight to MainActivity, which follow opens.
        AppDriver.signedInMain("Ann", ANN, "secret12");

        Activity main = AppDriver.follow(LaunchApp.startLauncher());

        assertTrue(main instanceof MainActivity);
        assertEquals("Foundation", ((TextView) main.findViewById(R.id.app_bar_title)).getText().toString());
    }

    @Test
    public void aPlayingSessionOrANotificationActionDecidesWhereTheStartLeads() throws Exception {
        AppDriver.signedInMain("Ann", ANN, "secret12");
        // Empties the queue so that startedBy sees only what its new splash starts.
        drainStarted();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo playing = new ActivityManager.RunningServiceInfo();
        playing.service = new ComponentName(RuntimeEnvironment.getApplication(), SessionPlayService.class);
        // Makes SessionPlayService appear as running. A start with no action then opens
        // AudioPlayerActivity. The list is emptied afterwards so the action cases below do not see
        // a running player.
        shadowOf(am).setServices(Collections.singletonList(playing));
        assertEquals(AudioPlayerActivity.class.getName(), startedBy(null).getComponent().getClassName());
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());

        // Each action leads to a different screen. MINDY_MESSAGE opens MindyActivity.
        // BLOG_RESOURCE_OPEN opens MainActivity, with resource_url passed on inside the "extras"
        // bundle. The energizer action also opens MainActivity.
        assertEquals(MindyActivity.class.getName(),
                startedBy("com.daltetia.aware.MINDY_MESSAGE").getComponent().getClassName());
        Intent blog = startedBy("com.daltetia.aware.BLOG_RESOURCE_OPEN");
        assertEquals(MainActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("https://company.example/res", blog.getBundleExtra("extras").getString("resource_url"));
        Intent energizer = startedBy("com.daltetia.audioplayer.energizer.start.play");
        assertEquals(MainActivity.class.getName(), energizer.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ log-out

    @Test
    public void logOutFromProfileClearsTheUserAndReturnsToTheWelcomeScreen() throws Exception {
        Activity main = AppDriver.signedInMain("Ann", ANN, "secret12");
        // Row 0 of the More list is Profile. Log-out there, confirmed with Yes, signs out, removes
        // ENCODED_EMAIL and LOGGEDIN_EMAIL, finishes the profile and starts the splash.
        Activity profile = openMoreRow(main, 0);

        AppDriver.tap(profile.findViewById(R.id.item_profile_logout));
        tapButton("Yes");

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(prefs().getString("ENCODED_EMAIL", null));
        assertNull(prefs().getString("LOGGEDIN_EMAIL", null));
        assertTrue(profile.isFinishing());
        Activity splash = AppDriver.follow(profile);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.findViewById(R.id.splash_welcome_buttons).isShown());
    }

    @Test
    public void aLogOutInSettingsSendsEveryOpenScreenToTheWelcomeScreen() throws Exception {
        Activity main = AppDriver.signedInMain("Ann", ANN, "secret12");
        // Row 6 of the More list is Settings. Log-out there also finishes MainActivity, and the
        // next two started intents both name SplashActivity.
        Activity settings = openMoreRow(main, 6);

        AppDriver.tap(settings.findViewById(R.id.item_profile_logout));
        tapButton("Yes");

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static DatabaseReference ref(String path) {
        // A path with slashes, such as "currents/<key>/timeline/current_day", resolves to the
        // nested child.
        return FirebaseDatabase.getInstance().getReference().child(path);
    }


    private static SharedPreferences prefs() {
        // The same default preferences where the app keeps PROVIDER, ENCODED_EMAIL and
        // LOGGEDIN_EMAIL.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** An email account that exists in the Auth stand-in, signed out. */
    private static void account(String email, String password) throws InterruptedException {
        // Both auth calls finish asynchronously, so the looper is run after each one. The task
        // results are not checked.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        LaunchApp.settle();
        FirebaseAuth.getInstance().signOut();
        LaunchApp.settle();
    }

    /** Runs the sign-in stand-in that {@code activity} started for a result and hands its answer back. */
    private static void answerStandIn(Activity activity) throws Exception {
        // Precondition: the activity must have started one activity for a result. That activity is
        // built and set up, so it sets its result while it is created. Its result code and intent
        // are then delivered to the caller as onActivityResult.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        Activity standIn = Robolectric.buildActivity(
                Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent)
                .setup().get();
        shadowOf(activity).receiveResult(next.intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        LaunchApp.settle();
    }

    /** The screen SplashActivity opens when the app is started by an intent with this action. */
    private static Intent startedBy(String action) throws Exception {
        // resource_url is added to every start, but only the blog action's check reads it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).setAction(action)
                .putExtra("resource_url", "https://company.example/res");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // Two settles run six seconds of the app's clock, giving the splash's checks time to
        // answer before the next started intent is read.
        LaunchApp.settle();
        LaunchApp.settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Empties the queue, so each call to startedBy begins with nothing queued.
        drainStarted();
        return next;
    }

    private static void drainStarted() {
        // Each call removes one intent from the queue, so the loop ends once the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    /** Opens a row of the More tab (0 Profile, 6 Settings) and returns the screen it opens. */
    private static Activity openMoreRow(Activity main, int row) throws Exception {
        ((TabLayout) main.findViewById(R.id.base_bottom_tabs)).getTabAt(3).select();
        // Selecting tab 3 (More) may start screens of its own. Those are drained so that follow
        // opens the screen the tapped row starts.
        LaunchApp.settle();
        drainStarted();
        // getChildAt counts only the rows that are laid out, so the wanted row must be on screen.
        AppDriver.tap(((RecyclerView) main.findViewById(R.id.rv_more)).getChildAt(row));
        return AppDriver.follow(main);
    }

    private static void tapButton(String text) throws InterruptedException {
        // Searches only the latest dialog. If no shown view has exactly this text, the test fails
        // with the button's name.
        View button = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        AppDriver.tap(button);
    }

    private static View button(View view, String text) {
        // A depth-first search that returns the first shown TextView whose text equals the
        // argument exactly, so Buttons and plain labels both match. Views inside a hidden parent
        // are not shown, so they never match.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shown(View root, String text) {
        // Reuses the button search, so any shown text matches, labels included.
        return button(root, text) != null;
    }
}
