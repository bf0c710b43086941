// Part of the novoda download manager stand-in: fetches the queued downloads one after the other over HTTP on a
// worker thread, keeps their rows and notifications up to date and sends the batch broadcasts.
package com.novoda.downloadmanager.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.novoda.downloadmanager.Download;
import com.novoda.downloadmanager.notifications.DownloadingNotificationCustomiser;
import com.novoda.downloadmanager.notifications.QueuedNotificationCustomiser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class DownloadWorker implements Runnable {

    private static final String TAG = "DownloadManager";
    private static final String CHANNEL_ID = "novoda_downloads";
    /** Progress is written each time this many more bytes have arrived, or a hundredth of the file if larger. */
    private static final long PROGRESS_STEP_BYTES = 64 * 1024;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DownloadManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Downloads removed while they may be running; the worker drops them. */
    private static final Set<Long> sRemoved = Collections.synchronizedSet(new HashSet<Long>());

    private final Context mContext;
    private final DownloadStore mStore;

    private DownloadWorker(Context context, DownloadStore store) {
        mContext = context;
        mStore = store;
    }

    static void schedule(Context context, DownloadStore store) {
        sExecutor.execute(new DownloadWorker(context, store));
    }

    static void removed(Context context, long id) {
        sRemoved.add(id);
        notificationManager(context).cancel((int) id);
    }

    @Override
    public void run() {
        if (mStore.nextPending() == null) {
            return;
        }
        DownloadManagerModules modules = null;
        if (mContext instanceof DownloadManagerModules.Provider) {
            modules = ((DownloadManagerModules.Provider) mContext).provideDownloadManagerModules();
        }
        try {
            for (DownloadStore.Row row : mStore.pending()) {
                showQueued(row, modules);
            }
            DownloadStore.Row row;
            while ((row = mStore.nextPending()) != null) {
                download(row, modules);
            }
        } finally {
            if (modules != null && modules.getDestroyListener() != null) {
                modules.getDestroyListener().onDownloadManagerModulesDestroyed();
            }
        }
    }

    private void download(DownloadStore.Row row, DownloadManagerModules modules) {
        // Ids start again with each store: only a removal made while this download runs counts.
        sRemoved.remove(row.id);
        mStore.setStatus(row.id, DownloadManager.STATUS_RUNNING);
        if (!row.started) {
            mStore.setStarted(row.id);
            broadcast(DownloadManager.ACTION_BATCH_FIRST_TIME_START, row.batchId);
        }
        File file = new File(row.localFilename);
        HttpURLConnection connection = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            long existing = row.alwaysResume && row.bytesSoFar > 0 && file.isFile() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(row.uri).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                throw new IOException("HTTP " + code + " for " + row.uri);
            }
            long length = connection.getContentLengthLong();
            long current = append ? existing : 0;
            long total = length < 0 ? -1 : current + length;
            mStore.setProgress(row.id, current, total);

            DownloadClientReadyChecker checker = modules == null ? null : modules.getDownloadClientReadyChecker();
            if (checker != null && !checker.isAllowedToDownload(new Download(current, total))) {
                // Not allowed now: the download waits, paused.
                mStore.setStatus(row.id, DownloadManager.STATUS_PAUSED);
                notificationManager(mContext).cancel((int) row.id);
                return;
            }
            if (row.mimeType == null && connection.getContentType() != null) {
                mStore.setMimeType(row.id, connection.getContentType().split(";")[0].trim());
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[16 * 1024];
                long step = Math.max(PROGRESS_STEP_BYTES, total / 100);
                long lastProgress = current;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (sRemoved.contains(row.id)) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    current += read;
                    if (current - lastProgress >= step) {
                        lastProgress = current;
                        mStore.setProgress(row.id, current, total);
                        showDownloading(row, current, total, modules);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (sRemoved.remove(row.id)) {
                file.delete();
                return;
            }
            if (total >= 0 && current != total) {
                throw new IOException("Got " + current + " of " + total + " bytes for " + row.uri);
            }
            mStore.setProgress(row.id, current, current);
            mStore.setStatus(row.id, DownloadManager.STATUS_SUCCESSFUL);
            showFinished(row, true);
            broadcast(DownloadManager.ACTION_BATCH_COMPLETE, row.batchId);
        } catch (IOException e) {
            Log.w(TAG, "Download " + row.id + " failed", e);
            if (sRemoved.remove(row.id)) {
                file.delete();
                return;
            }
            mStore.setStatus(row.id, DownloadManager.STATUS_FAILED);
            showFinished(row, false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(String action, long batchId) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(DownloadManager.EXTRA_BATCH_ID, batchId);
        mContext.sendBroadcast(intent);
    }

    private static boolean showsProgress(int visibility) {
        return visibility == DownloadManager.VISIBILITY_VISIBLE
                || visibility == DownloadManager.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
    }

    private void showQueued(DownloadStore.Row row, DownloadManagerModules modules) {
        if (!showsProgress(row.visibility)) {
            return;
        }
        NotificationCompat.Builder builder = builder(row, DownloadManager.STATUS_PENDING)
                .setProgress(0, 0, true)
                .setOngoing(true);
        QueuedNotificationCustomiser customiser = modules == null ? null : modules.getQueuedNotificationCustomiser();
        if (customiser != null) {
            customiser.customiseQueued(new Download(row.bytesSoFar, row.totalSize), builder);
        }
        notify(row, builder.build());
    }

    private void showDownloading(DownloadStore.Row row, long current, long total, DownloadManagerModules modules) {
        if (!showsProgress(row.visibility) || sRemoved.contains(row.id)) {
            return;
        }
        Download download = new Download(current, total);
        NotificationCompat.Builder builder = builder(row, DownloadManager.STATUS_RUNNING)
                .setProgress(100, download.getPercentageComplete(), total <= 0)
                .setOngoing(true);
        DownloadingNotificationCustomiser customiser = modules == null ? null : modules.getDownloadingNotificationCustomiser();
        if (customiser != null) {
            customiser.customiseDownloading(download, builder);
        }
        notify(row, builder.build());
    }

    private void showFinished(DownloadStore.Row row, boolean successful) {
        if (row.visibility == DownloadManager.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                || row.visibility == DownloadManager.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION) {
            int status = successful ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED;
            notify(row, builder(row, status)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(successful ? "Download complete" : "Download unsuccessful")
                    .setAutoCancel(true)
                    .build());
        } else {
            notificationManager(mContext).cancel((int) row.id);
        }
    }

    private NotificationCompat.Builder builder(DownloadStore.Row row, int status) {
        Intent clicked = new Intent(DownloadManager.ACTION_DOWNLOAD_NOTIFICATION_CLICKED);
        clicked.setPackage(mContext.getPackageName());
        clicked.putExtra(DownloadManager.EXTRA_DOWNLOAD_STATUSES, new int[]{status});
        clicked.putExtra(DownloadManager.EXTRA_BATCH_ID, row.batchId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, (int) row.id, clicked, flags);
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(row.title)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true);
    }

    private void notify(DownloadStore.Row row, Notification notification) {
        NotificationManager manager = notificationManager(mContext);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify((int) row.id, notification);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
