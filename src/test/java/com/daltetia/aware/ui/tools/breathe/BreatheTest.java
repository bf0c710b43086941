/*
 * Drives the Breathe tool under Robolectric, from the presets list through the config sheet to the
 * running exercise screen, and checks both the views and what is stored in the database. Every
 * test signs in through AppDriver on a back end set up in setUp and stopped in tearDown.
 * openBreathe reaches the presets list, openConfig and latestDialog give the config sheet, and
 * pickDuration drives its duration picker. After a session starts, startCircles makes the cues
 * ready and run(seconds) moves the main looper's clock. Stored settings are read under the path
 * from userPresets, whose "/list" holds own presets and whose "/configs/system/<id>" holds
 * settings saved for a built-in preset.
 */
package com.daltetia.aware.ui.tools.breathe;

import static com.daltetia.aware.testing.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.ui.tools.breathe.listing.ModelBreathePreset;
import com.daltetia.aware.Controller;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.utils.Utils;
import com.google.firebase.database.FirebaseDatabase;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import mobi.upod.timedurationpicker.TimeDurationPicker;

@RunWith(RobolectricTestRunner.class)
public class BreatheTest {

    @Before
    public void setUp() {
        // Runs before every test and is paired with stopBackEnd after it, so every test starts
        // from the same back-end setup.
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    /** A new user's Tools tab, Breathe card: the presets screen. */
    static Activity openBreathe() throws Exception {
        Activity main = AppDriver.signedInMain("Ann", "ann@example.com", "secret12");
        ((TabLayout) main.findViewById(R.id.base_bottom_tabs)).getTabAt(2).select();
        LaunchApp.settle();
        AppDriver.tap(main.findViewById(R.id.item_tools_breathe));
        // follow returns the activity that the tap started, which here is the presets screen.
        return AppDriver.follow(main);
    }

    static View row(Activity screen, int listId, int position) {
        // getChildAt counts laid-out child views, not adapter positions, so a position matches a
        // row only while the list shows it from its first row.
        return ((RecyclerView) screen.findViewById(listId)).getChildAt(position);
    }

    static void openConfig(Activity screen, int position) throws InterruptedException {
        // Tapping the row's inner layout opens that preset's config sheet as a dialog, which
        // callers then get from latestDialog.
        AppDriver.tap(row(screen, R.id.breathe_presets_list, position).findViewById(R.id.breathe_preset_item_layout));
    }

    static Dialog latestDialog() {
        // Returns whichever dialog was shown last. Once a picker or a confirmation opens over the
        // sheet, this no longer returns the sheet, so tests keep the sheet in a variable.
        return ShadowDialog.getLatestDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the duration picker of the shown config sheet, sets a duration and presses OK. */
    static long pickDuration(Dialog sheet, long seconds) throws Exception {
        AppDriver.tap(sheet.findViewById(R.id.txtDurationCustom));
        AlertDialog picker = (AlertDialog) latestDialog();
        // The duration wheels are the first child of the AlertDialog's custom frame.
        TimeDurationPicker wheels = (TimeDurationPicker) ((android.view.ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        // The duration is read before it is changed, so callers learn what the picker opened with,
        // in milliseconds (76000 for 1 min 16 s, which a caller divides to 76).
        long shown = wheels.getDuration();
        // The picker works in milliseconds: 60 seconds becomes 60000.
        wheels.setDuration(seconds * 1000);
        // Pressing OK runs the sheet's checks on the new length. Callers assert the resulting
        // toast, confirmation dialog or label.
        AppDriver.tap(picker.getButton(Dialog.BUTTON_POSITIVE));
        return shown;
    }

    static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // Moves the main looper's clock one second per step and runs every task due in that
            // second, so run(20) covers twenty seconds of the session.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        LaunchApp.settle();
    }

    /** Past the 3-2-1 count-down; the cue sounds load as on a device, which starts the circles. */
    static SoundPool startCircles(Activity exercise) throws Exception {
        // The screen's window is shown, as on a device (Robolectric reports it hidden), so the
        // session chronometer ticks.
        exercise.findViewById(R.id.chronometer).dispatchWindowVisibilityChanged(View.VISIBLE);
        LaunchApp.settle();
        // The activity's private SoundPool is read by reflection so its shadow can be driven.
        SoundPool pool = ReflectionHelpers.getField(exercise, "soundPool");
        // Only the inhale cue is reported as loaded. The later asserts that the hold and exhale
        // cues were played show that this one notification is enough to start the session.
        shadowOf(pool).notifyResourceLoaded(R.raw.inhale, true);
        LaunchApp.settle();
        // Returned so tests can ask the shadow which cue resources were played.
        return pool;
    }


    static String userPresets() {
        // Controller.mEncodedEmail is only read here, so this is called after a test has signed
        // in.
        return "user_breathe_presets/" + Controller.mEncodedEmail;
    }

    @Test
    public void thePresetsListShowsBuiltInAndOwnPresetsAndAnOwnOneIsSwipedAway() throws Exception {
        Activity main = AppDriver.signedInMain("Ann", "ann@example.com", "secret12");
        Map<String, Object> own = new HashMap<>();
        own.put("key", "own1");
        own.put("name", "Morning");
        own.put("cycle", "5:0:5:0");
        own.put("description", "5sec inhale : 5sec exhale");
        // The own preset is written straight into the database before the list is opened, so the
        // screen must load it from there.
        FirebaseDatabase.getInstance().getReference().child(userPresets() + "/list/own1").setValue(own);
        ((TabLayout) main.findViewById(R.id.base_bottom_tabs)).getTabAt(2).select();
        LaunchApp.settle();
        AppDriver.tap(main.findViewById(R.id.item_tools_breathe));
        Activity list = AppDriver.follow(main);

        // Built-in presets have their own list, with box breathing at row 0 and the relaxing
        // breath at row 1.
        assertEquals("Box breathing", text(row(list, R.id.breathe_presets_list, 0), R.id.breathe_preset_name));
        assertEquals("Relaxing breath", text(row(list, R.id.breathe_presets_list, 1), R.id.breathe_preset_name));
        assertEquals("Morning", text(row(list, R.id.breathe_custom_presets_list, 0), R.id.breathe_preset_name));
        // The swipe-to-delete hint is shown while at least one own preset exists.
        assertTrue(list.findViewById(R.id.breathe_swipe_to_del_label).isShown());

        AppDriver.tap(row(list, R.id.breathe_custom_presets_list, 0).findViewById(R.id.breathe_preset_delete));

        // After the delete tap, the own list is empty, its hint is hidden and the database entry
        // is gone (read returns null).
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.breathe_custom_presets_list)).getAdapter().getItemCount());
        assertFalse(list.findViewById(R.id.breathe_swipe_to_del_label).isShown());
        assertNull(read(userPresets() + "/list/own1"));
    }

    @Test
    public void theConfigSheetSetsMultiplierDurationAndAudioAndKeepsThemForThePreset() throws Exception {
        Activity list = openBreathe();
        openConfig(list, 0);
        Dialog sheet = latestDialog();
        ((IndicatorSeekBar) sheet.findViewById(R.id.seekbarCycles)).setProgress(1.5f);
        AppDriver.tap(sheet.findViewById(R.id.txtDuration10m));
        // One tap turns audio off; the value saved below is false.
        AppDriver.tap(sheet.findViewById(R.id.switchAudioControl));
        assertEquals("6sec inhale : 6sec hold : 6sec exhale : 6sec hold", text(sheet.getWindow().getDecorView(), R.id.txtCycleRatios));
        AppDriver.tap(sheet.findViewById(R.id.btnStartSession));

        // The start button's intent is taken from the shadow instead of being followed, so the
        // preset it carries can be inspected.
        Intent started = shadowOf(list).getNextStartedActivity();
        ModelBreathePreset preset = (ModelBreathePreset) started.getSerializableExtra("model_preset");
        assertEquals("6:6:6:6", preset.getCycle());
        // 25 cycles follows from 600 s / (4 phases × 6 s = 24 s per cycle).
        assertEquals(25, preset.getBreatheConfig().getTotalCyclesInSession());
        // Starting the session stores the sheet's settings for the built-in preset under
        // configs/system/box. session_duration is in seconds: 10 minutes is 600.
        Map<?, ?> saved = (Map<?, ?>) read(userPresets() + "/configs/system/box");
        assertEquals(1.5, ((Number) saved.get("multiplier")).doubleValue(), 0.001);
        assertEquals(600L, ((Number) saved.get("session_duration")).longValue());
        assertEquals(false, saved.get("audio"));

        // Back on the list, the preset opens with what was saved for it.
        ReflectionHelpers.callInstanceMethod(list, "onPause");
        ReflectionHelpers.callInstanceMethod(list, "onResume");
        LaunchApp.settle();
        openConfig(list, 0);
        sheet = latestDialog();
        assertTrue(((RadioButton) sheet.findViewById(R.id.txtDuration10m)).isChecked());
        assertFalse(((android.widget.CompoundButton) sheet.findViewById(R.id.switchAudioControl)).isChecked());
        assertEquals("6sec inhale : 6sec hold : 6sec exhale : 6sec hold", text(sheet.getWindow().getDecorView(), R.id.txtCycleRatios));
    }

    @Test
    public void customDurationRules() throws Exception {
        Activity list = openBreathe();
        // 4:7:8:0 offers 1 min 16 s and Custom only, and the picker opens on the preset's value.
        openConfig(list, 1);
        Dialog sheet = latestDialog();
        assertFalse(sheet.findViewById(R.id.txtDuration5m).isShown());
        assertTrue(((RadioButton) sheet.findViewById(R.id.txtDuration1m16s)).isChecked());
        // The picker opens on 76000 ms. Asking for 3600 s (60 minutes) is refused with the toast
        // checked next.
        assertEquals(76, pickDuration(sheet, 60 * 60) / 1000);
        assertEquals("Please set a session length less than 60 minutes", ShadowToast.getTextOfLatestToast());
        // 10 s is refused as too short. Only the start of that toast is checked, not the minimum
        // it names.
        pickDuration(sheet, 10);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your session length should be longer than"));
        pickDuration(sheet, 120);
        // The latest dialog is still the picker, so accepting 120 s showed no confirmation dialog.
        assertFalse(latestDialog() instanceof SweetAlertDialog);
        assertEquals(Utils.getFormattedTimeDuration(120000), text(sheet.getWindow().getDecorView(), R.id.txtDuration));
        // The sheet is cancelled so the next openConfig shows a new one.
        sheet.cancel();
        LaunchApp.settle();

        // Under five minutes asks first; "5 minutes" keeps five.
        openConfig(list, 0);
        sheet = latestDialog();
        // The box preset's picker opens on 300 s (5 minutes). Picking 60 s, under five minutes,
        // brings up a confirmation dialog.
        assertEquals(300, pickDuration(sheet, 60) / 1000);
        Dialog ask = latestDialog();
        // The title and buttons of the confirmation dialog are private fields, read by reflection.
        assertEquals("Are you sure?", ((TextView) ReflectionHelpers.getField(ask, "mTitleTextView")).getText().toString());
        AppDriver.tap(ReflectionHelpers.getField(ask, "mCancelButton"));
        // Cancelling the confirmation keeps the sheet's earlier 5-minute length.
        assertEquals("5m", text(sheet.getWindow().getDecorView(), R.id.txtDuration));
    }

    @Test
    public void theExerciseRunsTheCirclesAndCuesForTheSetDurationThenEnds() throws Exception {
        Activity list = openBreathe();
        openConfig(list, 1);
        AppDriver.tap(latestDialog().findViewById(R.id.btnStartSession));
        Activity exercise = AppDriver.follow(list);
        SoundPool pool = startCircles(exercise);

        assertTrue(exercise.findViewById(R.id.breathe_circles_layout).isShown());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.inhale));
        // With the 4:7:8:0 cycle, hold starts at 4 s and exhale at 11 s, so 20 s reaches both
        // cues.
        run(20);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.hold));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.exhale));
        // The chronometer shows elapsed time over the total, which is the preset's 1:16.
        assertTrue(text(exercise.getWindow().getDecorView(), R.id.chronometer).endsWith("/01:16"));
        assertFalse(exercise.isFinishing());

        // 80 s have now passed, beyond the 76 s session, so the end message is shown.
        run(60);
        assertEquals("Well done!", text(exercise.getWindow().getDecorView(), R.id.breath));
        run(4);
        // Four seconds after the end message, the screen finishes on its own.
        assertTrue(exercise.isFinishing());
    }

    @Test
    public void changingTheConfigMidSessionPausesThenResumesWithTheNewConfig() throws Exception {
        Activity list = openBreathe();
        openConfig(list, 0);
        AppDriver.tap(latestDialog().findViewById(R.id.btnStartSession));
        Activity exercise = AppDriver.follow(list);
        startCircles(exercise);
        run(3);

        AppDriver.tap(exercise.findViewById(R.id.change_config));
        // The chronometer text is taken right after the sheet opens, to prove below that it stays
        // frozen while paused.
        String paused = text(exercise.getWindow().getDecorView(), R.id.chronometer);
        Dialog sheet = latestDialog();
        assertEquals("Resume Session", text(sheet.getWindow().getDecorView(), R.id.btnStartSession));
        run(5);
        assertEquals(paused, text(exercise.getWindow().getDecorView(), R.id.chronometer));
        ((IndicatorSeekBar) sheet.findViewById(R.id.seekbarCycles)).setProgress(2f);
        AppDriver.tap(sheet.findViewById(R.id.btnStartSession));

        assertEquals("8:8:8:8", text(exercise.getWindow().getDecorView(), R.id.breath_exercise_cycle));
        // The new multiplier is saved as soon as the session resumes, before the circles restart.
        assertEquals(2.0, ((Number) ((Map<?, ?>) read(userPresets() + "/configs/system/box")).get("multiplier")).doubleValue(), 0.001);
        // Resuming needs the cue-loaded notification again before the chronometer ticks; the next
        // asserts show that it ticks after it.
        startCircles(exercise);
        String resumed = text(exercise.getWindow().getDecorView(), R.id.chronometer);
        run(3);
        assertFalse(resumed.equals(text(exercise.getWindow().getDecorView(), R.id.chronometer)));
    }

    @Test
    public void aPauseAndResumeWithinAHoldCarriesNothingOfTheOldCycleOver() throws Exception {
        Activity list = openBreathe();
        openConfig(list, 0);
        ((IndicatorSeekBar) latestDialog().findViewById(R.id.seekbarCycles)).setProgress(2f);
        AppDriver.tap(latestDialog().findViewById(R.id.btnStartSession));
        Activity exercise = AppDriver.follow(list);
        startCircles(exercise);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        // performClick and idle() are used instead of AppDriver.tap and settle, so the looper's
        // clock does not move before the counter is sampled.
        exercise.findViewById(R.id.change_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().findViewById(R.id.btnStartSession).performClick();
        TextView counter = exercise.findViewById(R.id.breath_session_start_counter);
        Set<String> counted = new TreeSet<>();
        // Samples the counter every 100 ms for 4 s. The TreeSet drops repeats and sorts the texts,
        // so "[1, 2, 3]" means a full 3-2-1 count-down showed and no other text appeared.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (counter.isShown()) {
                counted.add(counter.getText().toString());
            }
        }
        assertEquals("[1, 2, 3]", counted.toString());
        startCircles(exercise);
        // Each circle's current animation is the activity's inhale animation object, so the
        // resumed session starts from an inhale rather than from the interrupted hold.
        assertSame(ReflectionHelpers.getField(exercise, "inhaleInnerCircle"), exercise.findViewById(R.id.inner_circle).getAnimation());
        assertSame(ReflectionHelpers.getField(exercise, "inhaleCenterCircle"), exercise.findViewById(R.id.center_circle).getAnimation());
        assertSame(ReflectionHelpers.getField(exercise, "inhaleOuterCircle"), exercise.findViewById(R.id.outer_circle).getAnimation());
    }

    @Test
    public void theControlsHideAfterFiveSecondsAndATouchBringsThemBack() throws Exception {
        Activity list = openBreathe();
        openConfig(list, 0);
        AppDriver.tap(latestDialog().findViewById(R.id.btnStartSession));
        Activity exercise = AppDriver.follow(list);
        startCircles(exercise);
        View changeConfig = exercise.findViewById(R.id.change_config);
        run(2);
        // Two more seconds after the circles start are enough for the controls to be hidden.
        assertFalse(changeConfig.isShown());

        View circles = exercise.findViewById(R.id.breathe_circles_layout);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the circles area, stamped with the current uptime, shows the
        // controls again at once.
        circles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(changeConfig.isShown());
        // Six seconds is more than the five-second delay, so the controls hide again.
        run(6);
        assertFalse(changeConfig.isShown());
    }

    @Test
    public void aCreatedCustomPresetRunsAndIsSavedUnderTheGivenName() throws Exception {
        Activity list = openBreathe();
        AppDriver.tap(list.findViewById(R.id.breathe_create_custom));
        Dialog sheet = latestDialog();
        View inhale = ((android.view.ViewGroup) sheet.findViewById(R.id.customCyclesLayout)).getChildAt(0);
        ((SeekBar) inhale.findViewById(R.id.breath_cycle_slider)).setProgress(4);
        pickDuration(sheet, 60);
        // 60 s is under five minutes, so the confirmation dialog's confirm button must be pressed
        // to accept it.
        AppDriver.tap(ReflectionHelpers.getField(latestDialog(), "mConfirmButton"));
        AppDriver.tap(sheet.findViewById(R.id.btnStartSession));
        Activity exercise = AppDriver.follow(list);
        startCircles(exercise);
        // The running screen shows the three phases without the trailing zero hold, while the
        // stored cycle below is "4:2:7:0".
        assertEquals("4:2:7", text(exercise.getWindow().getDecorView(), R.id.breath_exercise_cycle));

        // Seventy seconds runs the 60 s session past its end, which opens the dialog asking for a
        // name.
        run(70);
        Dialog save = latestDialog();
        ((TextView) save.findViewById(R.id.dialog_breathe_preset_name)).setText("Evening");
        AppDriver.tap(save.findViewById(R.id.dialog_breath_confirm_button));

        assertTrue(exercise.isFinishing());
        Map<?, ?> presets = (Map<?, ?>) read(userPresets() + "/list");
        // Exactly one own preset is stored. Its key is generated, so it is taken from the map's
        // values.
        assertEquals(1, presets.size());
        Map<?, ?> saved = (Map<?, ?>) presets.values().iterator().next();
        assertEquals("Evening", saved.get("name"));
        assertEquals("4:2:7:0", saved.get("cycle"));
        assertEquals(60L, ((Number) ((Map<?, ?>) saved.get("config")).get("session_duration")).longValue());
    }

    @Test
    public void leavingACreatedPresetsWellDoneScreenAsksNoName() throws Exception {
        Activity list = openBreathe();
        AppDriver.tap(list.findViewById(R.id.breathe_create_custom));
        Dialog sheet = latestDialog();
        pickDuration(sheet, 60);
        AppDriver.tap(ReflectionHelpers.getField(latestDialog(), "mConfirmButton"));
        AppDriver.tap(sheet.findViewById(R.id.btnStartSession));
        // The exercise screen is built from the started intent with a controller, so the test can
        // drive its pause, stop and destroy below.
        ActivityController<BreatheExerciseActivity> screen = Robolectric.buildActivity(
                BreatheExerciseActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        LaunchApp.settle();
        startCircles(screen.get());
        // Advances one second at a time until the end message shows, for at most 90 s, so the test
        // does not rest on the exact end time.
        for (int second = 0; second < 90 && !"Well done!".equals(text(screen.get().getWindow().getDecorView(), R.id.breath)); second++) {
            run(1);
        }
        assertEquals("Well done!", text(screen.get().getWindow().getDecorView(), R.id.breath));

        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Gives any delayed work after the end message time to run, as the ending took 4 s in the
        // exercise test.
        run(4);
        // The latest dialog has no preset-name field, so no naming dialog appeared.
        assertNull(latestDialog().findViewById(R.id.dialog_breathe_preset_name));
        // Nothing was saved under the own-presets list.
        assertNull(read(userPresets() + "/list"));
    }
}
