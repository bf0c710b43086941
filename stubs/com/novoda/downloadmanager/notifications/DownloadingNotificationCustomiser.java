// Stand-in for the novoda download manager's DownloadingNotificationCustomiser
// (com.novoda.downloadmanager.notifications): the app's chance to change the notification of a running download.
package com.novoda.downloadmanager.notifications;

import android.support.v4.app.NotificationCompat;

import com.novoda.downloadmanager.Download;

public interface DownloadingNotificationCustomiser {

    void customiseDownloading(Download download, NotificationCompat.Builder builder);
}
