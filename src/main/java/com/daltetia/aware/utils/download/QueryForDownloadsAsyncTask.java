/*
 * Queries the novoda download store on a background thread and delivers one ModelDownload per
 * cursor row to the callback on the UI thread. Row fields are copied as stored. extra_data is
 * decoded from Base64 into UTF-8 JSON, and a null or unparsable value becomes a null extraData
 * without dropping the row. The cursor is released in a finally block, so an exception while
 * reading rows does not leave it open.
 */
package com.daltetia.aware.utils.download;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Base64;

import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.Query;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryForDownloadsAsyncTask extends AsyncTask<Query, Void, List<ModelDownload>> {

    public interface Callback {
        void onQueryResult(List<ModelDownload> models);
    }

    /**
     * The task holds the callback until the result is delivered; the callers pass anonymous
     * callbacks that nothing else holds.
     */
    public static QueryForDownloadsAsyncTask newInstance(DownloadManager downloadManager, QueryForDownloadsAsyncTask.Callback callback) {
        return new QueryForDownloadsAsyncTask(downloadManager, callback);
    }

    private final DownloadManager downloadManager;
    private final Callback callback;

    /**
     * Package-private; code outside the package uses newInstance.
     */
    QueryForDownloadsAsyncTask(DownloadManager downloadManager, Callback callback) {
        this.downloadManager = downloadManager;
        this.callback = callback;
    }

    @Override
    protected List<ModelDownload> doInBackground(Query... queries) {
        // Only the first Query passed to execute is run, so at least one must be given.
        Cursor cursor = downloadManager.query(queries[0]);
        List<ModelDownload> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("batch_title"));
                String filename = cursor.getString(cursor.getColumnIndexOrThrow("local_filename"));
                // Any missing column makes getColumnIndexOrThrow throw IllegalArgumentException,
                // and the task stops with it once the cursor is closed.
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                long batchId = cursor.getLong(cursor.getColumnIndexOrThrow("batch_id"));
                long progress = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));

                String encoded_extra_data = cursor.getString(cursor.getColumnIndexOrThrow("extra_data"));

                JSONObject extraData = null;

                if (encoded_extra_data != null) {
                    try {
                        // Only UnsupportedEncodingException and JSONException are caught; after
                        // either, the row keeps a null extraData.
                        byte[] data = Base64.decode(encoded_extra_data, Base64.DEFAULT);
                        extraData = new JSONObject(new String(data, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ModelDownload model = new ModelDownload(title, filename, status, batchId, progress, size, extraData);
                // The uri column goes into path and local_uri into Uri.
                model.setPath(cursor.getString(cursor.getColumnIndexOrThrow("uri")));
                model.setUri(cursor.getString(cursor.getColumnIndexOrThrow("local_uri")));
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    @Override
    protected void onPostExecute(List<ModelDownload> models) {
        super.onPostExecute(models);
        // The result is discarded when no callback was supplied.
        if (callback == null) {
            return;
        }
        callback.onQueryResult(models);
    }
}
