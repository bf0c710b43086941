package com.daltetia.aware.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.widget.Toast;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.BuildConfig;
import com.daltetia.aware.receiver.AlarmReceiver;
import com.daltetia.aware.receiver.DeviceBootCompleteReceiver;
import com.daltetia.aware.utils.log.LogMe;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens: toasts, unit conversion, dates, email keys, reminders, do not
 * disturb, downloaded course files and device details.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    // Alarm of the daily reminder; DailyReminderFragment cancels it with the same action and code
    public static final String ACTION_DAILY_REMINDERS = "com.daltetia.aware.DAILY_REMINDERS";
    public static final int DAILY_REMINDER_REQUEST_CODE = 10003;

    private static final String ACTION_ENERGIZER_REMINDER = "com.daltetia.audioplayer.energizer.start.play";
    private static final String PREFS_ENERGIZER_REMINDERS = "energizers_pi_ids";

    // Free internal space needed before a download starts
    private static final long SPACE_NEEDED_FOR_COURSE = 200L * 1024 * 1024;
    private static final long SPACE_NEEDED_FOR_SINGLE = 50L * 1024 * 1024;

    /**
     * Details of this device, filled by getDeviceDump().
     */
    public static Map<String, Object> deviceMap = new HashMap<>();

    private static Toast mBoast;

    //////////////////////////////////////////toasts///////////////////////////////////////////////

    /**
     * Short toast that replaces the one this method showed before. Safe to call from any thread.
     */
    public static void boastMe(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mBoast != null) {
                    mBoast.cancel();
                }
                mBoast = Toast.makeText(AwareApplication.singleton, message, Toast.LENGTH_SHORT);
                mBoast.show();
            }
        });
    }

    /**
     * Long toast. Safe to call from any thread.
     */
    public static void toastMe(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AwareApplication.singleton, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    //////////////////////////////////////////sizes///////////////////////////////////////////////

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Readable size, e.g. 512 -> "512 B", 1536 -> "1.5 KB", 5242880 -> "5.0 MB".
     */
    public static String getFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    //////////////////////////////////////////dates///////////////////////////////////////////////

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * e.g. "17 Dec 2026, 08:30 AM"
     */
    public static String getFormattedTimeWithYear(long millis) {
        return format(millis, "dd MMM yyyy, hh:mm a");
    }

    /**
     * e.g. "17 Dec, 08:30 AM"
     */
    public static String getFormattedTime(long millis) {
        return format(millis, "dd MMM, hh:mm a");
    }

    /**
     * e.g. "08:30:15"
     */
    public static String getFormatedTime(long millis) {
        return format(millis, "HH:mm:ss");
    }

    /**
     * e.g. "08:30 AM"
     */
    public static String getFormattedTimeOnly(long millis) {
        return format(millis, "hh:mm a");
    }

    /**
     * e.g. "17 Dec 2026"
     */
    public static String getFormattedDate(long millis) {
        return format(millis, "dd MMM yyyy");
    }

    public static String convertDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    /**
     * Now, as an ISO-8601 date and time, e.g. "2026-12-17T08:30:15".
     */
    public static String getCurrentTime() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour up.
     */
    public static String getFormattedTimeDuration(long millis) {
        return UtilFunctions.getDuration(millis);
    }

    public static boolean isMoreThan30Days(long millis) {
        return System.currentTimeMillis() - millis > TimeUnit.DAYS.toMillis(30);
    }

    //////////////////////////////////////////text///////////////////////////////////////////////

    /**
     * Realtime Database keys cannot hold '.', so emails are stored with ',' in its place.
     */
    public static String encodeEmail(String email) {
        return email.replace(".", ",");
    }

    public static String decodeEmail(String encodedEmail) {
        return encodedEmail.replace(",", ".");
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * SHA-1 of the UTF-8 text, as 40 lower-case hex digits.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    //////////////////////////////////////////network///////////////////////////////////////////////

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) AwareApplication.singleton.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    //////////////////////////////////////////reminders///////////////////////////////////////////////

    /**
     * Daily alarm at hour:minute (the next one still to come), delivered to AlarmReceiver. Setting
     * it again replaces the earlier one.
     */
    public static void setDailyReminder(Context context, int hour, int minute) {
        Intent intent = new Intent(AwareApplication.singleton, AlarmReceiver.class);
        intent.setAction(ACTION_DAILY_REMINDERS);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        LogMe.i(TAG, "Daily reminder set at " + hour + ":" + minute);
    }

    /**
     * Turns DeviceBootCompleteReceiver on or off, so reminders are set again after a reboot only
     * while they are wanted.
     */
    public static void listenToDeviceReboots(Context context, boolean listen) {
        ComponentName receiver = new ComponentName(context, DeviceBootCompleteReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(receiver,
                listen ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels the energizer reminder saved under its time (the "energizers_pi_ids" key), also when
     * it was snoozed to a later time.
     */
    public static void removeEnergizerReminderFor(Context context, long time) {
        SharedPreferences reminders = context.getSharedPreferences(PREFS_ENERGIZER_REMINDERS, Context.MODE_PRIVATE);
        String key = "" + time;
        cancelEnergizerAlarm(context, time);
        if (reminders.contains(key)) {
            long dueTime = reminders.getLong(key, time);
            if (dueTime != time) {
                cancelEnergizerAlarm(context, dueTime);
            }
            reminders.edit().remove(key).apply();
        }
    }

    /**
     * Cancels every saved energizer reminder.
     */
    public static void removeAllEnergizerReminders(Context context) {
        SharedPreferences reminders = context.getSharedPreferences(PREFS_ENERGIZER_REMINDERS, Context.MODE_PRIVATE);
        for (String key : reminders.getAll().keySet()) {
            try {
                removeEnergizerReminderFor(context, Long.parseLong(key));
            } catch (NumberFormatException e) {
                LogMe.e(TAG, "Not a reminder time: " + key);
            }
        }
        reminders.edit().clear().apply();
    }

    /**
     * The alarms of a reminder use its due time, cut to int, as request code.
     */
    private static void cancelEnergizerAlarm(Context context, long dueTime) {
        Intent intent = new Intent(AwareApplication.singleton, AlarmReceiver.class);
        intent.setAction(ACTION_ENERGIZER_REMINDER);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) dueTime, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    //////////////////////////////////////////do not disturb///////////////////////////////////////////////

    /**
     * While the "silence_phone" setting is on and the app may change the policy, the device goes
     * to do-not-disturb for a session.
     */
    public static void dndDeviceIfEnabled() {
        NotificationManager notificationManager = getDndNotificationManager();
        if (notificationManager != null) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        }
    }

    /**
     * Ends the do-not-disturb a session turned on, and puts back the ringer mode saved when the
     * setting was turned on.
     */
    public static void resetDndSettingsIfEnabled() {
        NotificationManager notificationManager = getDndNotificationManager();
        if (notificationManager != null) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            SharedPreferences prefs = AwareSharedPrefs.getDefaultSharedPprefs();
            if (prefs.contains("ringer_mode")) {
                AudioManager audioManager = (AudioManager) AwareApplication.singleton.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(prefs.getInt("ringer_mode", AudioManager.RINGER_MODE_NORMAL));
            }
        }
    }

    /**
     * The notification manager when the setting is on and policy access is granted, else null.
     */
    private static NotificationManager getDndNotificationManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        if (!AwareSharedPrefs.getDefaultSharedPprefs().getBoolean("silence_phone", false)) {
            return null;
        }
        NotificationManager notificationManager = (NotificationManager) AwareApplication.singleton.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null || !notificationManager.isNotificationPolicyAccessGranted()) {
            return null;
        }
        return notificationManager;
    }

    //////////////////////////////////////////files///////////////////////////////////////////////

    /**
     * Deletes the unpacked files of a course: files/Download/courses/<key>/<key>. The downloaded
     * archive beside them stays.
     */
    public static void removeFilesFor(String courseKey) {
        if (TextUtils.isEmpty(courseKey)) {
            return;
        }
        File courseFiles = new File(AwareApplication.singleton.getFilesDir(),
                "Download" + File.separator + "courses" + File.separator + courseKey + File.separator + courseKey);
        boolean deleted = deleteRecursively(courseFiles);
        LogMe.i(TAG, "Removed files of " + courseKey + ": " + deleted);
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean isInternalStorageSpaceAvailableForCourse() {
        return AwareApplication.singleton.getFilesDir().getUsableSpace() > SPACE_NEEDED_FOR_COURSE;
    }

    public static boolean isInternalStorageSpaceAvailableForSingles() {
        return AwareApplication.singleton.getFilesDir().getUsableSpace() > SPACE_NEEDED_FOR_SINGLE;
    }

    //////////////////////////////////////////device///////////////////////////////////////////////

    /**
     * Details of this device and app build, as plain values a database can hold. Also kept in
     * deviceMap.
     */
    public static Map<String, Object> getDeviceDump() {
        Map<String, Object> map = new HashMap<>();
        String androidId = Settings.Secure.getString(AwareApplication.singleton.getContentResolver(), Settings.Secure.ANDROID_ID);
        map.put("android_id", androidId != null ? androidId : "unknown");
        map.put("serial", "" + Build.SERIAL);
        map.put("brand", "" + Build.BRAND);
        map.put("manufacturer", "" + Build.MANUFACTURER);
        map.put("model", "" + Build.MODEL);
        map.put("device", "" + Build.DEVICE);
        map.put("product", "" + Build.PRODUCT);
        map.put("os_version", "" + Build.VERSION.RELEASE);
        map.put("sdk_int", Build.VERSION.SDK_INT);
        map.put("app_version_name", BuildConfig.VERSION_NAME);
        map.put("app_version_code", BuildConfig.VERSION_CODE);
        map.put("timestamp", System.currentTimeMillis());
        deviceMap = map;
        return map;
    }
}
