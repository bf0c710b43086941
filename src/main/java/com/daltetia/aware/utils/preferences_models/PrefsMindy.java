/*
 * Stores one JSON string under the key "mindy_json" in a private SharedPreferences bucket and
 * turns it back into a MindyPreferences object with Gson. A single instance is created lazily by
 * getInstance(Context); the no-argument getInstance throws IllegalStateException until that
 * overload has run once. Writes use apply, so they return before the change reaches disk.
 */
package com.daltetia.aware.utils.preferences_models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;

public class PrefsMindy {
    public static final String BUCKET_MINDY = "mindy_preferences_bucket";

    private static PrefsMindy mInstance;
    private SharedPreferences mPrefs;

    private PrefsMindy(Context context) {

        mPrefs = context.getSharedPreferences(BUCKET_MINDY,
                Context.MODE_PRIVATE);

    }


    public static PrefsMindy getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("Preferences not initialized");
        }
        return mInstance;
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static PrefsMindy getInstance(Context c) {

        if (mInstance == null) {
            mInstance = new PrefsMindy(c);
        }
        return getInstance();
    }


    public void clear() {
        mPrefs.edit().clear().apply();
    }

    public void updatePrefs(String mindyBotPrefs) {
        mPrefs.edit().putString("mindy_json", mindyBotPrefs).apply();
    }


    public MindyPreferences getPrefs() {
        // A new Gson is built on each call, and "" is the default passed to it when nothing has
        // been stored yet.
        return new GsonBuilder().create().fromJson(mPrefs.getString("mindy_json", ""), MindyPreferences.class);
    }
}
