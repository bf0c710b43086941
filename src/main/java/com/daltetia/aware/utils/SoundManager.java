package com.daltetia.aware.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.daltetia.aware.ui.tools.ambient.Ambience;
import com.daltetia.aware.utils.log.LogMe;

/**
 * Plays the chosen ambient sound in a loop, in the app's process, under the sessions. Volumes are
 * on the 0 to 100 scale of the players' ambience sliders.
 */
public class SoundManager {

    private static final String TAG = SoundManager.class.getSimpleName();
    private static final float MAX_MIX = 99f;

    private static SoundManager mInstance;
    private Context mContext;
    private Handler mHandler;
    private UniversalAudioPlayer mPlayer;
    private Ambience mAmbience;

    private SoundManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * One instance per application context.
     */
    public static SoundManager getInstance(Context c) {
        Context appContext = c.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new SoundManager(appContext);
        }
        return mInstance;
    }

    /**
     * Starts the ambience looping at the saved volume, in place of the one playing. Nothing plays
     * while ambience is off or silent, or when the ambience has no file. The same ambience already
     * playing goes on undisturbed.
     */
    public void register(Ambience ambience) {
        Preferences preferences = Preferences.getInstance(mContext);
        if (ambience == null || ambience.getAmbienceUri() == null
                || !preferences.isAmbientSoundEnabled() || preferences.isSilent()) {
            return;
        }
        if (mPlayer != null && mAmbience != null
                && mPlayer.getState() != UniversalAudioPlayer.State.Stopped
                && ambience.getAmbienceUri().equals(mAmbience.getAmbienceUri())) {
            return;
        }
        if (mPlayer == null) {
            mPlayer = new UniversalAudioPlayer(mContext, mHandler, true);
        }
        LogMe.i(TAG, "register " + ambience.getAmbienceKey());
        mAmbience = ambience;
        mPlayer.start(Uri.parse(ambience.getAmbienceUri()));
        setVolumeMix(preferences.getVolume());
    }

    /**
     * Frees the player once the ambience has stopped; a playing ambience goes on.
     */
    public void unregister() {
        if (mPlayer != null && mPlayer.getState() == UniversalAudioPlayer.State.Stopped) {
            mPlayer.release();
            mPlayer = null;
            mAmbience = null;
        }
    }

    /**
     * Fades the ambience out.
     */
    public void stopAmbiance() {
        if (mPlayer != null && mPlayer.getState() != UniversalAudioPlayer.State.Stopped) {
            LogMe.i(TAG, "stop " + (mAmbience != null ? mAmbience.getAmbienceKey() : ""));
            mPlayer.stop();
        }
    }

    /**
     * Sets the ambience volume (0 to 100), e.g. from a player's slider.
     */
    public void setVolumeMix(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(Math.max(0f, Math.min(MAX_MIX, volume)));
        }
    }

    /**
     * Back to the saved ambience volume.
     */
    public void resetVolume() {
        setVolumeMix(Preferences.getInstance(mContext).getVolume());
    }
}
