package com.daltetia.aware.utils.log;

import android.util.Log;

import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.constants.Constants;

/**
 * Log wrapper that only logs when logging is enabled and falls back to the
 * default tag when the given tag is empty.
 */
public class LogMe {

    /**
     * Debug log.
     *
     * @param tag     Append a tag to log
     * @param message The message you would like logged.
     */
    public static void d(String tag, String message) {
        // Nothing reaches logcat unless AppConfig.IS_LOG_ENABLED is set. The tag must not be null
        // because length() is called on it; an empty tag is replaced by Constants.LOG_TAG.
        if (AppConfig.IS_LOG_ENABLED)
            Log.d((tag.length() == 0) ? Constants.LOG_TAG : tag, message);
    }

    /**
     * Error log.
     *
     * @param tag     Append a tag to log
     * @param message The message you would like logged.
     */
    public static void e(String tag, String message) {
        // Same enabled check and empty-tag fallback as d().
        if (AppConfig.IS_LOG_ENABLED)
            Log.e((tag.length() == 0) ? Constants.LOG_TAG : tag, message);
    }

    /**
     * Info log.
     *
     * @param tag     Append a tag to log
     * @param message The message you would like logged.
     */
    public static void i(String tag, String message) {
        if (AppConfig.IS_LOG_ENABLED)
            Log.i((tag.length() == 0) ? Constants.LOG_TAG : tag, message);
    }

    /**
     * Verbose log.
     *
     * @param tag     Append a tag to log
     * @param message The message you would like logged.
     */
    public static void v(String tag, String message) {
        if (AppConfig.IS_LOG_ENABLED)
            Log.v((tag.length() == 0) ? Constants.LOG_TAG : tag, message);
    }

    /**
     * Warning log.
     *
     * @param tag     Append a tag to log
     * @param message The message you would like logged.
     */
    public static void w(String tag, String message) {
        if (AppConfig.IS_LOG_ENABLED)
            Log.w((tag.length() == 0) ? Constants.LOG_TAG : tag, message);
    }

    /**
     * Log with an explicit priority.
     *
     * @param priority Append a priority level to log
     * @param tag      Append a tag to log
     * @param message  The message you would like logged.
     */
    public static void write(int priority, String tag, String message) {
        // priority goes straight to Log.println, so it should be one of the Log level constants
        // such as Log.DEBUG.
        if (AppConfig.IS_LOG_ENABLED)
            Log.println(priority, (tag.length() == 0) ? Constants.LOG_TAG : tag, message);
    }

}
