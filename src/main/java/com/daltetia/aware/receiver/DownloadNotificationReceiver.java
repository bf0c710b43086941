/*
 * Opens SplashActivity whenever a download notification broadcast arrives. The intent's status
 * array is read, and getStatusMessage maps the first status code of such an array to a short word.
 */
package com.daltetia.aware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltetia.aware.ui.SplashActivity;

public class DownloadNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int[] statuses = intent.getIntArrayExtra("download_statuses");

        Intent activityIntent = new Intent(context, SplashActivity.class);
        // A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start one
        // from it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    private String getStatusMessage(int[] statuses) {
        // Only index 0 is read. A null array throws NullPointerException, an empty one
        // ArrayIndexOutOfBoundsException, and an unlisted code throws
        // UnsupportedOperationException.
        switch (statuses[0]) {
            case 8:
                return "completed";
            case 2:
                return "downloading";
            case 16:
                return "failed";
            case 4:
                return "paused";
            case 1:
                return "pending";
            default:
                throw new UnsupportedOperationException("Dear dev: Add missing case for status " + statuses[0]);
        }
    }

}
