/*
 * Shapes the download library's notification for its queued and downloading states. Both use the
 * same icon and app-name title and differ only in the status word, and both add the total size
 * formatted by Utils.getFileSize.
 */
package com.daltetia.aware.utils.download;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.daltetia.aware.R;
import com.daltetia.aware.utils.Utils;
import com.novoda.downloadmanager.Download;
import com.novoda.downloadmanager.notifications.DownloadingNotificationCustomiser;
import com.novoda.downloadmanager.notifications.QueuedNotificationCustomiser;

/**
 * Look of the download notifications: the app's icon and name, with the state and the size of
 * the download.
 */
public class DownlodCustomNotification implements QueuedNotificationCustomiser, DownloadingNotificationCustomiser {

    private final Context mContext;

    public DownlodCustomNotification(Context context) {
        // Keeps the application context rather than the one passed in, so a passed activity is not
        // held by this object.
        mContext = context.getApplicationContext();
    }

    @Override
    public void customiseQueued(Download download, NotificationCompat.Builder builder) {
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText("Queued" + sizeOf(download));
    }

    @Override
    public void customiseDownloading(Download download, NotificationCompat.Builder builder) {
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText("Downloading" + sizeOf(download));
    }

    /**
     * " (12.5 MB)", or nothing while the size is not known.
     */
    private String sizeOf(Download download) {
        // A total size of 0 or below counts as unknown and adds nothing; for example, 13107200
        // bytes adds " (12.5 MB)".
        return download.getTotalSize() > 0 ? " (" + Utils.getFileSize(download.getTotalSize()) + ")" : "";
    }
}
