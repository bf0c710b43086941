package com.daltetia.aware;

/**
 * Build constants of the app (the Android build would generate them; aapt does not).
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.daltetia.aware";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 60;
    public static final String VERSION_NAME = "3.0";
    // Staging back end when true; SplashActivity then shows a "Staging" toast.
    public static final boolean DEBUG_MODE = false;
}
