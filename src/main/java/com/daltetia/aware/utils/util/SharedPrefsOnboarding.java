/*
 * Gives lazy, process-wide access to the "onboarding_prefs" preferences file, opened through
 * AwareApplication.singleton. getSharedPprefs hands back the platform SharedPreferences object
 * itself, not an instance of this class. The class's own overrides forward typed reads and edit()
 * to that same object. getAll and getStringSet return null, contains returns false, and the
 * listener methods do nothing.
 */
package com.daltetia.aware.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltetia.aware.AwareApplication;

import java.util.Map;
import java.util.Set;

public class SharedPrefsOnboarding implements SharedPreferences {

    /**
     * Stays null until getSharedPprefs first runs, so each forwarding method depends on that call
     * happening first.
     */
    private static SharedPreferences instance;

    private SharedPrefsOnboarding() {
    }

    /**
     * The first call needs AwareApplication.singleton to be set already; later calls return the
     * cached object.
     */
    public static SharedPreferences getSharedPprefs() {
        if (instance == null) {
            instance = AwareApplication.singleton.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE);
        }
        return instance;
    }

    @Override
    public Map<String, ?> getAll() {
        return null;
    }

    @Override
    public String getString(String s, String s1) {
        return instance.getString(s, s1);
    }

    @Override
    public Set<String> getStringSet(String s, Set<String> set) {
        return null;
    }

    @Override
    public int getInt(String s, int i) {
        return instance.getInt(s, i);
    }

    @Override
    public long getLong(String s, long l) {
        return instance.getLong(s, l);
    }

    @Override
    public float getFloat(String s, float v) {
        return instance.getFloat(s, v);
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        return instance.getBoolean(s, b);
    }

    @Override
    public boolean contains(String s) {
        return false;
    }

    @Override
    public Editor edit() {
        // The editor comes from the shared platform object, so its changes reach the file only
        // after commit or apply.
        return instance.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }
}
