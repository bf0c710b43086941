package com.daltetia.aware.utils.constants;

import com.daltetia.aware.BuildConfig;

/**
 * Build switches of the app.
 */
public class AppConfig {

    // Debug builds skip crash reporting and use the debug analytics property.
    public static final boolean IS_DEBUG = BuildConfig.DEBUG;

    // LogMe writes to logcat only when this is set.
    public static final boolean IS_LOG_ENABLED = true;

    // Selects the live Mixpanel token instead of the test one.
    public static final boolean IS_LIVE = false;
}
