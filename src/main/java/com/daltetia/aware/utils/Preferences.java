package com.daltetia.aware.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Ambience settings: the chosen ambient sound, silence, ambience on or off inside the app and
 * with the app closed, and its volume (0 to 100).
 */
public class Preferences {
    public static final String BUCKET_AMBIENCE = "ambience_preferences_bucket";

    public static final String KEY_AMBIENCE = "ambience";
    public static final String KEY_SILENT = "is_silent";
    public static final String KEY_AMBIENT_SOUND_ENABLED = "ambient_sound_enabled";
    public static final String KEY_PLAY_WHEN_APP_CLOSED = "play_when_app_closed";
    public static final String KEY_VOLUME = "volume";

    private static final String DEFAULT_AMBIENCE = "";
    private static final boolean DEFAULT_SILENT = true;
    private static final boolean DEFAULT_AMBIENT_SOUND_ENABLED = true;
    private static final boolean DEFAULT_PLAY_WHEN_APP_CLOSED = false;
    private static final float DEFAULT_VOLUME = 50f;

    private static Preferences mInstance;
    private Context mContext;
    private SharedPreferences mPrefs;

    private Preferences(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(BUCKET_AMBIENCE, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context.
     */
    public static Preferences getInstance(Context c) {
        Context appContext = c.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new Preferences(appContext);
        }
        return mInstance;
    }

    public void clear() {
        mPrefs.edit().clear().apply();
    }

    /**
     * File name of the chosen ambient sound under the app files directory ("ambient_" + key);
     * empty when none was chosen.
     */
    public String getAmbience() {
        return mPrefs.getString(KEY_AMBIENCE, DEFAULT_AMBIENCE);
    }

    public void setAmbience(String ambienceKey) {
        mPrefs.edit().putString(KEY_AMBIENCE, "ambient_" + ambienceKey.toLowerCase().replaceAll("\\s", "_")).apply();
    }

    public boolean isSilent() {
        return mPrefs.getBoolean(KEY_SILENT, DEFAULT_SILENT);
    }

    public void setIsSilent(boolean silent) {
        mPrefs.edit().putBoolean(KEY_SILENT, silent).apply();
    }

    /**
     * Ambience inside the app.
     */
    public boolean isAmbientSoundEnabled() {
        return mPrefs.getBoolean(KEY_AMBIENT_SOUND_ENABLED, DEFAULT_AMBIENT_SOUND_ENABLED);
    }

    public void setPlayAmbienceInBackground(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_AMBIENT_SOUND_ENABLED, enabled).apply();
    }

    /**
     * Ambience keeps playing when no screen of the app is visible.
     */
    public boolean playAmbientWhenAppClosed() {
        return mPrefs.getBoolean(KEY_PLAY_WHEN_APP_CLOSED, DEFAULT_PLAY_WHEN_APP_CLOSED);
    }

    public void setPlayAmbientWhenAppClosed(boolean play) {
        mPrefs.edit().putBoolean(KEY_PLAY_WHEN_APP_CLOSED, play).apply();
    }

    /**
     * Ambience volume on the 0 to 100 scale of the players' sliders.
     */
    public float getVolume() {
        return mPrefs.getFloat(KEY_VOLUME, DEFAULT_VOLUME);
    }

    public void setAmbienceVolume(float volume) {
        mPrefs.edit().putFloat(KEY_VOLUME, volume).apply();
    }

    /**
     * The settings as stored in the user's ambience preferences.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_AMBIENCE, getAmbience());
        map.put(KEY_SILENT, isSilent());
        map.put(KEY_AMBIENT_SOUND_ENABLED, isAmbientSoundEnabled());
        map.put(KEY_PLAY_WHEN_APP_CLOSED, playAmbientWhenAppClosed());
        map.put(KEY_VOLUME, getVolume());
        return map;
    }

    /**
     * Puts every setting back to its default and returns the settings.
     */
    public Map<String, Object> setDefaults() {
        mPrefs.edit()
                .putString(KEY_AMBIENCE, DEFAULT_AMBIENCE)
                .putBoolean(KEY_SILENT, DEFAULT_SILENT)
                .putBoolean(KEY_AMBIENT_SOUND_ENABLED, DEFAULT_AMBIENT_SOUND_ENABLED)
                .putBoolean(KEY_PLAY_WHEN_APP_CLOSED, DEFAULT_PLAY_WHEN_APP_CLOSED)
                .putFloat(KEY_VOLUME, DEFAULT_VOLUME)
                .apply();
        return getMap();
    }
}
