package com.daltetia.aware.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the downloads: the download id stored under a course key, the file-name index
 * "keys_<dir>" of a downloaded course, and the "unzipping" marker.
 */
public class DownloadsSharedPrefs {

    public static final String PREFS_DOWNLOADS = "downloads_prefs";

    private DownloadsSharedPrefs() {
    }

    public static SharedPreferences getDefaultSharedPprefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE);
    }
}
