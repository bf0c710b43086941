/*
 * Downloads a URL with a blocking OkHttp call inside an RxJava 1 Observable, so each subscription
 * starts a new download with a new client. downloadFileByOkio streams into the given file, emits
 * whole percentages with repeats removed, runs on the io scheduler and delivers on the Android
 * main thread, and deletes the file on failure. downloadFile writes to a file in the external
 * storage root, emits running byte counts and runs on the thread that subscribes.
 */
package com.daltetia.aware.ui.tools.ambient;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileUtil {

    public static Observable<Integer> downloadFileByOkio(final String url, final File destFile) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                long total = 0;
                long fileLength = 0;
                BufferedSource source = null;
                BufferedSink sink = null;
                try {
                    Request request = new Request.Builder().url(url).build();
                    final Response response = new OkHttpClient().newCall(request).execute();
                    // A non-2xx response is closed and turned into an IOException, which takes the
                    // same path as a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Download failed: HTTP " + response.code());
                    }
                    final ResponseBody body = response.body();
                    // contentLength is -1 when the length is unknown, and then no progress is
                    // emitted, only completion.
                    fileLength = body.contentLength();
                    source = body.source();
                    sink = Okio.buffer(Okio.sink(destFile));
                    Buffer sinkBuffer = sink.buffer();
                    long bytesRead = 0;
                    // Reads up to 8192 bytes straight into the sink's buffer and emits them to the
                    // file each pass, so memory stays bounded whatever the file size.
                    while ((bytesRead = source.read(sinkBuffer, 8192)) != -1) {
                        sink.emit();
                        total += bytesRead;
                        if (fileLength > 0) {
                            // Computed in long arithmetic, e.g. 8192 of 1000000 bytes gives 819200
                            // / 1000000 = 0, so early chunks repeat 0 and distinctUntilChanged
                            // drops the repeats.
                            int progress = (int) ((total * 100) / fileLength);
                            subscriber.onNext(progress);
                        }
                    }
                    sink.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written or failed file must not count as downloaded.
                    Util.closeQuietly(sink);
                    // The file is deleted even when nothing was written, and onError follows, so
                    // subscribers never see a partial file.
                    destFile.delete();
                    subscriber.onError(e);
                    return;
                } finally {
                    Util.closeQuietly(sink);
                    Util.closeQuietly(source);
                }
                // Runs only after a full read and flush, because the error path returns before
                // reaching it.
                subscriber.onCompleted();
            }
        })
                   .distinctUntilChanged()
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits cumulative byte counts rather than percentages, because no content length is read.
     */
    public static Observable<Integer> downloadFile(final String url) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    System.out.println("start download " + Thread.currentThread()
                                                                  .getName() + " time " + System.currentTimeMillis());
                    Request request = new Request.Builder().url(url).build();
                    Response response = new OkHttpClient().newCall(request)
                                                          .execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Download failed: HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    is = body.byteStream();
                    fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "a.txt"));
                    is.available();
                    byte[] buf = new byte[2048];
                    int len = 0;
                    int total = 0;
                    // Emits the number of bytes written so far.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        subscriber.onNext(total);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        // A failure while closing is only printed, and onCompleted still follows.
                        e.printStackTrace();
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

}
