package com.daltetia.aware.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltetia.aware.AwareApplication;

/**
 * The app's default preferences (the same file PreferenceManager gives the screens).
 */
public class AwareSharedPrefs {

    private AwareSharedPrefs() {
    }

    /**
     * AwareApplication.singleton must already be set.
     */
    public static SharedPreferences getDefaultSharedPprefs() {
        return PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
    }
}
