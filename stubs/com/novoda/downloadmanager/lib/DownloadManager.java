// Stand-in for the novoda download manager's DownloadManager (com.novoda.downloadmanager.lib): a small working one.
// Requests are kept in a SQLite database and fetched over HTTP into the app's internal files dir on a worker thread;
// each request is its own batch (batch id = download id). The broadcasts carry the app's package.
package com.novoda.downloadmanager.lib;

import android.content.Context;
import android.database.Cursor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;

public class DownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    public static final int VISIBILITY_VISIBLE = 0;
    public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
    public static final int VISIBILITY_HIDDEN = 2;
    public static final int VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION = 3;

    public static final String ACTION_BATCH_FIRST_TIME_START = "com.novoda.downloadmanager.action.BATCH_FIRST_TIME_START";
    public static final String ACTION_BATCH_COMPLETE = "com.novoda.downloadmanager.action.BATCH_COMPLETE";
    public static final String ACTION_DOWNLOAD_NOTIFICATION_CLICKED = "com.novoda.downloadmanager.DOWNLOAD_NOTIFICATION_CLICKED";
    public static final String EXTRA_BATCH_ID = "com.novoda.downloadmanager.extra.BATCH_ID";
    public static final String EXTRA_DOWNLOAD_STATUSES = "download_statuses";

    private final Context mContext;
    private final DownloadStore mStore;

    public DownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mStore = DownloadStore.get(mContext);
    }

    public long enqueue(Request request) {
        long id = mStore.insert(request, destination(request));
        DownloadWorker.schedule(mContext, mStore);
        return id;
    }

    public Cursor query(Query query) {
        return mStore.query(query);
    }

    /**
     * The MIME type the request named, else the one the server sent, else one guessed from the file's
     * extension. Null for an unknown download.
     */
    public String getMimeTypeForDownloadedFile(long id) {
        DownloadStore.Row row = mStore.get(id);
        if (row == null) {
            return null;
        }
        if (row.mimeType != null) {
            return row.mimeType;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(new File(row.localFilename).getName());
        String guessed = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return guessed != null ? guessed : "application/octet-stream";
    }

    /** Cancels the downloads, deletes their files and forgets them. */
    public int removeDownloads(long... ids) {
        List<DownloadStore.Row> removed = mStore.remove(ids);
        for (DownloadStore.Row row : removed) {
            DownloadWorker.removed(mContext, row.id);
            new File(row.localFilename).delete();
        }
        return removed.size();
    }

    private File destination(Request request) {
        File dir = mContext.getFilesDir();
        if (request.mDestinationDir != null) {
            dir = new File(dir, request.mDestinationDir);
        }
        String name = request.mDestinationName;
        if (name == null) {
            String path = request.mUri.getPath();
            name = path == null || path.endsWith("/") ? "download" : path.substring(path.lastIndexOf('/') + 1);
        }
        return new File(dir, name);
    }
}
