/*
 * Opens the ambient sounds list from the third tab and checks downloading, playing and deleting a
 * sound and the list's two switches. It then checks that the chosen sound keeps playing under a
 * breathe session at the slider's volume, and that stopAmbience follows the play-when-closed
 * switch. setUp signs in and selects tab 2. Each test calls serve to write a sound's URL into the
 * database before openAmbient builds the list and keeps its controller in mAmbient. player,
 * playing and volume read the sound manager's private player by reflection.
 */
package com.daltetia.aware.ui.tools.ambient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.utils.UniversalAudioPlayer;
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

import java.io.File;
import java.util.Map;

import standin.api.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class AmbientSoundsTest {

    private Activity mMain;
    /**
     * Set by openAmbient, so only a test that opened the list can pause it.
     */
    private ActivityController<AmbientListActivity> mAmbient;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackEnd();
        mMain = AppDriver.signedInMain("Ann", "ann@example.com", "secret12");
        ((TabLayout) mMain.findViewById(R.id.base_bottom_tabs)).getTabAt(2).select();
        LaunchApp.settle();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    /** The sound's media at this run's app-API stand-in. */
    private static void serve(String key, String path) {
        // Points the sound's url at a path on AppApiServer's address. Each test writes it before
        // openAmbient loads the list.
        FirebaseDatabase.getInstance().getReference().child("v3/ambience/list/" + key + "/url").setValue(AppApiServer.start() + path);
    }

    private Activity openAmbient() throws Exception {
        AppDriver.tap(mMain.findViewById(R.id.item_tools_ambient));
        // Builds the started activity directly instead of following it, so the controller is kept
        // and can be paused later.
        mAmbient = Robolectric.buildActivity(AmbientListActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
        LaunchApp.settle();
        return mAmbient.get();
    }

    private static View row(Activity screen, int position) {
        // getChildAt counts bound child views, not adapter positions, so this index matches the
        // adapter position only while the list is unscrolled and every row is bound.
        return ((RecyclerView) screen.findViewById(R.id.ambient_rv_list)).getChildAt(position);
    }

    private static void download(View row, int tapped) throws InterruptedException {
        AppDriver.tap(row.findViewById(tapped));
        // Waits at most 3 settles while the row's progress bar shows. A download still running
        // after that is not waited for.
        for (int i = 0; i < 3 && row.findViewById(R.id.ambient_sound_download_progress).isShown(); i++) {
            LaunchApp.settle();
        }
    }

    private static File file(String name) {
        // Downloads land in the app's files directory as ambient_ plus the sound key, for example
        // ambient_rain.
        return new File(AwareApplication.singleton.getFilesDir(), name);
    }

    private static UniversalAudioPlayer player() {
        // mPlayer is a private field of the sound manager and may be null, which playing allows
        // for.
        return ReflectionHelpers.getField(AwareApplication.singleton.getSoundManager(), "mPlayer");
    }

    private static boolean playing() {
        return player() != null && player().getState() == UniversalAudioPlayer.State.Playing;
    }

    private static float volume() {
        // Reads only the left-channel volume of the MediaPlayer in mCurrent, through its
        // Robolectric shadow.
        MediaPlayer current = ReflectionHelpers.getField(player(), "mCurrent");
        return shadowOf(current).getLeftVolume();
    }

    @Test
    public void aTappedSoundIsDownloadedChosenAndPlayed() throws Exception {
        serve("rain", "media/audio/ambience/rain.mp3");
        Activity screen = openAmbient();
        // Row 0 is Silence, so downloadable sounds start at row 1, Rain; row 2 is used for forest
        // below.
        assertEquals("Silence", ((TextView) row(screen, 0).findViewById(R.id.ambient_item_text)).getText().toString());
        assertEquals("Rain", ((TextView) row(screen, 1).findViewById(R.id.ambient_item_text)).getText().toString());

        // Tapping the row body, not the download icon, downloads the sound and then also selects
        // and plays it.
        download(row(screen, 1), R.id.ambient_item_layout);

        assertTrue(file("ambient_rain").length() > 0);
        assertTrue(playing());
        // The player's source is the downloaded file, not the served URL.
        assertTrue(ReflectionHelpers.getField(player(), "mUri").toString().endsWith("/ambient_rain"));
        assertTrue(row(screen, 1).findViewById(R.id.ambient_item_download_icon).isShown());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndTheRowCanBeTriedAgain() throws Exception {
        // The server has no file at this path, so the download fails.
        serve("forest", "media/audio/ambience/no-such-sound");
        Activity screen = openAmbient();

        download(row(screen, 2), R.id.ambient_item_download_icon);

        assertFalse(file("ambient_forest").exists());
        assertTrue(row(screen, 2).findViewById(R.id.ambient_item_download_icon).isShown());
        assertFalse(row(screen, 2).findViewById(R.id.ambient_sound_download_progress).isShown());
    }

    @Test
    public void aSwipedAwaySoundLosesItsFile() throws Exception {
        serve("rain", "media/audio/ambience/rain.mp3");
        Activity screen = openAmbient();
        download(row(screen, 1), R.id.ambient_item_download_icon);
        assertTrue(file("ambient_rain").exists());

        // ambient_delete is tapped directly. It removes the file and brings back the download
        // icon.
        AppDriver.tap(row(screen, 1).findViewById(R.id.ambient_delete));

        assertFalse(file("ambient_rain").exists());
        assertTrue(row(screen, 1).findViewById(R.id.ambient_item_download_icon).isShown());
    }

    @Test
    public void theSwitchesStopTheSoundAndAreKeptForTheUser() throws Exception {
        serve("rain", "media/audio/ambience/rain.mp3");
        Activity screen = openAmbient();
        download(row(screen, 1), R.id.ambient_item_layout);

        // Turns ambient sounds off and play-when-closed on. With sounds off, playback stops and a
        // tap on a sound only shows a toast.
        AppDriver.tap(screen.findViewById(R.id.ambient_setting_sounds_switch));
        AppDriver.tap(screen.findViewById(R.id.ambient_setting_outside_switch));
        assertFalse(playing());
        AppDriver.tap(row(screen, 1).findViewById(R.id.ambient_item_layout));
        assertEquals("Enable Ambient Sounds to play this", ShadowToast.getTextOfLatestToast());

        // The settings only reach the database after the pause, under the encoded email. The
        // chosen sound is still ambient_rain with sounds turned off.
        mAmbient.pause();
        LaunchApp.settle();
        Map<?, ?> settings = (Map<?, ?>) AppDriver.read("user_preferences/" + Controller.mEncodedEmail + "/ambience/settings");
        assertEquals(false, settings.get("ambient_sound_enabled"));
        assertEquals(true, settings.get("play_when_app_closed"));
        assertEquals("ambient_rain", settings.get("ambience"));
    }

    @Test
    public void theChosenSoundPlaysUnderABreatheSessionAtTheSetVolume() throws Exception {
        serve("rain", "media/audio/ambience/rain.mp3");
        Activity screen = openAmbient();
        download(row(screen, 1), R.id.ambient_item_layout);
        // Volume before the breathe session, compared after the slider moves.
        float saved = volume();

        AppDriver.tap(mMain.findViewById(R.id.item_tools_breathe));
        Activity list = AppDriver.follow(mMain);
        // Opens the second breathe preset and starts it from its dialog. change_config then shows
        // a sheet whose ambient volume reads 50%.
        AppDriver.tap(((RecyclerView) list.findViewById(R.id.breathe_presets_list)).getChildAt(1).findViewById(R.id.breathe_preset_item_layout));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnStartSession));
        Activity exercise = AppDriver.follow(list);
        AppDriver.tap(exercise.findViewById(R.id.change_config));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("50%", ((TextView) sheet.findViewById(R.id.txtAmbientVolumeValue)).getText().toString());
        ((IndicatorSeekBar) sheet.findViewById(R.id.seekbarAmbientVolume)).setProgress(80);
        assertTrue(volume() > saved);
        assertTrue(playing());

    }

    @Test
    public void ambienceStopsWhenTheAppClosesUnlessItIsAskedToPlayOn() throws Exception {
        serve("rain", "media/audio/ambience/rain.mp3");
        Activity screen = openAmbient();
        download(row(screen, 1), R.id.ambient_item_layout);
        // Tells the application the main activity is paused before stopAmbience is called.
        AwareApplication.activityPaused(mMain);

        // Play-when-closed starts off, so this first tap turns it on and stopAmbience leaves the
        // sound playing. The second tap turns it off, and stopAmbience then stops it.
        AppDriver.tap(screen.findViewById(R.id.ambient_setting_outside_switch));
        AwareApplication.singleton.stopAmbience();
        LaunchApp.settle();
        assertTrue(playing());

        AppDriver.tap(screen.findViewById(R.id.ambient_setting_outside_switch));
        AwareApplication.singleton.stopAmbience();
        LaunchApp.settle();
        assertFalse(playing());
    }
}
