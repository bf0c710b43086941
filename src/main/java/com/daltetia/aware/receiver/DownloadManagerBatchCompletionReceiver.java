/*
 * Handles the download manager's batch-completion broadcast and, for a zip download whose type is
 * 1, extracts the course archive in the background. onReceive reads the batch id, checks the MIME
 * type, and queries the download record on a background task. From that record's extra data it
 * takes the type and the course key. A shared-preferences entry named unzipping stores the id
 * being extracted, so a repeated broadcast for that id is ignored until extraction emits a result
 * or an error. unzip wraps Decompress in an Observable that renames the extracted file and reports
 * the outcome.
 */
package com.daltetia.aware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.utils.Decompress;
import com.daltetia.aware.utils.DownloadsSharedPrefs;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.download.QueryFilterDownloadIdsAsyncTask;
import com.daltetia.aware.utils.log.LogMe;
import com.novoda.downloadmanager.DownloadManagerBuilder;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.Query;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadManagerBatchCompletionReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadManagerBatchCompletionReceiver.class.getSimpleName();
    /**
     * Used when the broadcast has no batch-id extra.
     */
    private static final int UNKNOWN_BATCH_ID = -1;
    /**
     * Stored on each broadcast so the asynchronous callbacks and unzip, which run after onReceive
     * returns, can reach preferences and Decompress.
     */
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        long completedBatchId = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", UNKNOWN_BATCH_ID);

        // Built from the application singleton rather than the broadcast's context.
        DownloadManager dm = DownloadManagerBuilder.from(AwareApplication.singleton).build();
        String mimeType = dm.getMimeTypeForDownloadedFile(completedBatchId);
        // Only zipped course downloads need unpacking; audio files are used as they are.
        if(!TextUtils.isEmpty(mimeType) && mimeType.equals("application/zip")) {
                    Query query = new Query();
                    // Filtering by the completed batch's id limits the callback's list to that one
                    // download.
                    query.setFilterById(completedBatchId);

                    final long id = completedBatchId;
                    QueryFilterDownloadIdsAsyncTask.newInstance(dm, new QueryFilterDownloadIdsAsyncTask.Callback() {

                        @Override
                        public void onQueryResult(List<ModelDownload> modelDownloads) {
                            if (modelDownloads.size() > 0) {
                                // There will only be one modle per id passed to this task.
                                final ModelDownload modelDownload = modelDownloads.get(0);
                                try {
                                    final String type = modelDownload.getExtraData().getString("type");
                                    final File extractionDirectory;
                                    final String courseKey;
                                    // Only extra-data type "1" is extracted. Any other type does
                                    // nothing, and a missing key makes getString throw
                                    // JSONException, which is only printed.
                                    if (type.equals("1")) {
                                        // File(URI) requires an absolute file: URI and throws
                                        // IllegalArgumentException otherwise. The result is the
                                        // downloaded archive itself, and extraction later targets
                                        // its parent directory.
                                        extractionDirectory = new File(URI.create(modelDownload.getUri()));
                                        courseKey = modelDownload.getExtraData().getString("key");

                                        // Runs before the duplicate check below, so every
                                        // broadcast for this course calls it, even while an
                                        // extraction is already under way.
                                        Utils.removeFilesFor(courseKey);
                                        // The default -1 means nothing is being extracted; any id
                                        // other than this batch's is replaced and a new extraction
                                        // starts.
                                        if(DownloadsSharedPrefs.getDefaultSharedPprefs(DownloadManagerBatchCompletionReceiver.this.context).getLong("unzipping", -1) != id) {
                                            DownloadsSharedPrefs.getDefaultSharedPprefs(DownloadManagerBatchCompletionReceiver.this.context).edit().putLong("unzipping", id).apply();
                                            // subscribeOn(io) runs the Observable's body, and with
                                            // it Decompress, on an I/O thread, while
                                            // observeOn(mainThread) delivers onNext and onError on
                                            // the main thread.
                                            unzip(extractionDirectory, courseKey)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeOn(Schedulers.io())
                                                    .subscribe(new Subscriber<String>() {
                                                        // Never called, because unzip emits one value or an
                                                        // error and never completes.
                                                        @Override
                                                        public void onCompleted() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            e.printStackTrace();
                                                            // Clearing the marker lets a later broadcast for the
                                                            // same id try again.
                                                            DownloadsSharedPrefs.getDefaultSharedPprefs(DownloadManagerBatchCompletionReceiver.this.context).edit().remove("unzipping").apply();
                                                        }

                                                        @Override
                                                        public void onNext(String s) {
                                                            LogMe.i("", "Result " + s);
                                                            // Cleared for both Success and Failed, since onNext
                                                            // receives either string.
                                                            DownloadsSharedPrefs.getDefaultSharedPprefs(DownloadManagerBatchCompletionReceiver.this.context).edit().remove("unzipping").apply();
                                                        }
                                                    });
                                        }else LogMe.i("", "Currently unzipping...");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).execute(query);
        }

    }

    /**
     * Cold Observable: each subscription starts a new extraction. It emits a single "Success" or
     * "Failed", or an error, and never completes.
     */
    private Observable<String> unzip(final File file, final String courseKey){
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                Decompress decompress = new Decompress(context, file, courseKey).setOnUnzipListener(new Decompress.IUnzipListener() {
                    @Override
                    public void onUnzipFinished(File filesDir, String fileToRename, String rename) {
                        // The rename happens in the parent of filesDir: if filesDir is A/tmp, then
                        // fileToRename in A becomes rename in A.
                        String unzipTarget = new File(filesDir.getParent()).getPath();
                        File originalFile = new File(unzipTarget, fileToRename);
                        File targetFile = new File(unzipTarget, rename);
                        boolean result = originalFile.renameTo(targetFile);
                        LogMe.i("", "Renamed " + result);
                        if(filesDir != null){
                            // File.delete removes a directory only when it is empty, so a
                            // directory with leftover contents stays in place.
                            filesDir.delete();
                        }
                        // Emits exactly once per extraction and never calls onCompleted.
                        subscriber.onNext(result ? "Success" : "Failed");
                    }

                    @Override
                    public void onUnzipError(String error) {
                        // The failure is passed to subscribers as an error.
                        LogMe.e("", "Unzip error ===> "+error);
                        subscriber.onError(new Exception(error));
                    }
                });
                // Starts extraction with the path of the downloaded archive's parent directory;
                // the listener is attached before this call so it sees the result.
                decompress.unzip(file.getParent());
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return s;
            }
        });
    }
}
