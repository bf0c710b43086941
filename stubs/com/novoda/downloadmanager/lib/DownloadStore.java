// Part of the novoda download manager stand-in: the download rows, kept in a small SQLite database.
package com.novoda.downloadmanager.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DownloadStore extends SQLiteOpenHelper {

    private static final String DATABASE = "novoda_downloads.db";
    private static final String TABLE = "downloads";

    private static final String LIVENESS_ORDER = "CASE status"
            + " WHEN " + DownloadManager.STATUS_RUNNING + " THEN 0"
            + " WHEN " + DownloadManager.STATUS_PENDING + " THEN 1"
            + " WHEN " + DownloadManager.STATUS_PAUSED + " THEN 2"
            + " WHEN " + DownloadManager.STATUS_FAILED + " THEN 3"
            + " ELSE 4 END, _id";

    private static final String QUERY_COLUMNS = "_id, batch_id, title AS batch_title, title, description, uri,"
            + " local_uri, local_filename, mime_type AS media_type, status, bytes_so_far, total_size, extra_data";

    private static DownloadStore sInstance;

    private final Context mContext;

    static final class Row {
        long id;
        long batchId;
        String uri;
        String title;
        String localFilename;
        String mimeType;
        int status;
        long bytesSoFar;
        long totalSize;
        int visibility;
        boolean alwaysResume;
        boolean started;
    }

    static synchronized DownloadStore get(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new DownloadStore(context);
            // Downloads cut off when the process ended are queued again.
            ContentValues values = new ContentValues();
            values.put("status", DownloadManager.STATUS_PENDING);
            sInstance.getWritableDatabase().update(TABLE, values, "status = ?",
                    new String[]{String.valueOf(DownloadManager.STATUS_RUNNING)});
            if (sInstance.nextPending() != null) {
                DownloadWorker.schedule(context, sInstance);
            }
        }
        return sInstance;
    }

    private DownloadStore(Context context) {
        super(context, DATABASE, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "batch_id INTEGER,"
                + "uri TEXT NOT NULL,"
                + "title TEXT,"
                + "description TEXT,"
                + "extra_data TEXT,"
                + "local_filename TEXT NOT NULL,"
                + "local_uri TEXT,"
                + "mime_type TEXT,"
                + "status INTEGER NOT NULL,"
                + "bytes_so_far INTEGER NOT NULL DEFAULT 0,"
                + "total_size INTEGER NOT NULL DEFAULT -1,"
                + "visibility INTEGER NOT NULL,"
                + "always_resume INTEGER NOT NULL DEFAULT 0,"
                + "started INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Each request is a batch of its own, so its batch id is its download id. */
    synchronized long insert(Request request, File file) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uri", request.mUri.toString());
        values.put("title", request.mTitle);
        values.put("description", request.mDescription);
        values.put("extra_data", request.mExtraData);
        values.put("local_filename", file.getAbsolutePath());
        values.put("local_uri", Uri.fromFile(file).toString());
        values.put("mime_type", request.mMimeType);
        values.put("status", DownloadManager.STATUS_PENDING);
        values.put("visibility", request.mNotificationVisibility);
        values.put("always_resume", request.mAlwaysAttemptResume ? 1 : 0);
        db.beginTransaction();
        try {
            long id = db.insertOrThrow(TABLE, null, values);
            ContentValues batch = new ContentValues();
            batch.put("batch_id", id);
            db.update(TABLE, batch, "_id = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    Cursor query(Query query) {
        StringBuilder sql = new StringBuilder("SELECT ").append(QUERY_COLUMNS).append(" FROM ").append(TABLE);
        String[] args = null;
        if (query.mIds != null) {
            args = new String[query.mIds.length];
            sql.append(" WHERE _id IN (");
            for (int i = 0; i < query.mIds.length; i++) {
                sql.append(i == 0 ? "?" : ", ?");
                args[i] = String.valueOf(query.mIds[i]);
            }
            sql.append(")");
        }
        sql.append(" ORDER BY ").append(query.mOrderByLiveness ? LIVENESS_ORDER : "_id");
        return getReadableDatabase().rawQuery(sql.toString(), args);
    }

    Row get(long id) {
        List<Row> rows = rows("_id = ?", new String[]{String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    Row nextPending() {
        List<Row> rows = rows("status = ?", new String[]{String.valueOf(DownloadManager.STATUS_PENDING)}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<Row> pending() {
        return rows("status = ?", new String[]{String.valueOf(DownloadManager.STATUS_PENDING)}, null);
    }

    private List<Row> rows(String selection, String[] args, String limit) {
        List<Row> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "batch_id", "uri", "title",
                "local_filename", "mime_type", "status", "bytes_so_far", "total_size", "visibility",
                "always_resume", "started"}, selection, args, null, null, "_id", limit);
        try {
            while (cursor.moveToNext()) {
                Row row = new Row();
                row.id = cursor.getLong(0);
                row.batchId = cursor.getLong(1);
                row.uri = cursor.getString(2);
                row.title = cursor.getString(3);
                row.localFilename = cursor.getString(4);
                row.mimeType = cursor.getString(5);
                row.status = cursor.getInt(6);
                row.bytesSoFar = cursor.getLong(7);
                row.totalSize = cursor.getLong(8);
                row.visibility = cursor.getInt(9);
                row.alwaysResume = cursor.getInt(10) != 0;
                row.started = cursor.getInt(11) != 0;
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(id, values);
    }

    void setStarted(long id) {
        ContentValues values = new ContentValues();
        values.put("started", 1);
        update(id, values);
    }

    void setProgress(long id, long bytesSoFar, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("bytes_so_far", bytesSoFar);
        values.put("total_size", totalSize);
        update(id, values);
    }

    void setMimeType(long id, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("mime_type", mimeType);
        update(id, values);
    }

    private void update(long id, ContentValues values) {
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the rows and returns those that existed. */
    synchronized List<Row> remove(long[] ids) {
        List<Row> removed = new ArrayList<>();
        for (long id : ids) {
            Row row = get(id);
            if (row != null) {
                getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
                removed.add(row);
            }
        }
        return removed;
    }
}
