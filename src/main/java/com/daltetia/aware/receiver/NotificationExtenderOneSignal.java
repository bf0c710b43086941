/*
 * Decides for each incoming push whether the app's own code keeps it. The decision rests on
 * whether an encoded email is stored in the default shared preferences.
 */
package com.daltetia.aware.receiver;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltetia.aware.AwareApplication;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class NotificationExtenderOneSignal extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        JSONObject data = receivedResult.payload.additionalData;

        // The application singleton provides the context, because preferences are read from the
        // app-wide default file.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        // A missing key yields null. Null and an empty string are both treated as "no signed-in
        // user".
        String encodedUserInfo = preferences.getString("ENCODED_EMAIL", null);

        // Handled here (notification suppressed) only when no user is signed in
        return encodedUserInfo == null || encodedUserInfo.length() <= 0;
    }
}
