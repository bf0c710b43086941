// Stand-in for the novoda download manager's QueuedNotificationCustomiser (com.novoda.downloadmanager.notifications):
// the app's chance to change the notification of a queued download.
package com.novoda.downloadmanager.notifications;

import android.support.v4.app.NotificationCompat;

import com.novoda.downloadmanager.Download;

public interface QueuedNotificationCustomiser {

    void customiseQueued(Download download, NotificationCompat.Builder builder);
}
