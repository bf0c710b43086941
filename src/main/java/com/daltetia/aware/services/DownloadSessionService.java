/*
 * Downloads a file over HTTP with the async HTTP client and copies it from the handler's temporary
 * file to a chosen place. downloadInDir writes into a given directory and returns a handle that
 * cancelDownload uses. download writes into the app's internal files directory. Each call makes a
 * new client. Results reach the caller's OnDownloadResponse: a copy failure is reported through
 * onError, just like an HTTP failure. A single instance flag records that a request is running,
 * and it is cleared in onFinish.
 */
package com.daltetia.aware.services;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadSessionService {
    private OnDownloadResponse mListener;

    private AsyncHttpClient client;
    private RequestHandle handle;
    /**
     * Set true when a request starts and false in its onFinish. The instance has one flag, so with
     * overlapping requests the first to finish clears it.
     */
    private boolean isDownloadingSession = false;

    private String TAG_CLIENT_DOWNLOAD_DAY = "AsyncHttpClient_TRACK_DOWNLOAD";
    private String TAG_CLIENT_SINGSLES_DOWNLOAD = "AsyncHttpClient_SINGLES_DOWNLOAD";
    /**
     * Applied only to the client made in downloadInDir.
     */
    final int TIMEOUT_MS = 20000;

    public RequestHandle downloadInDir(final Context context, String url, final String name,
                                       final String dirPath, final OnDownloadResponse mListener){
        this.isDownloadingSession =true;
        this.client = new AsyncHttpClient();
        this.client.setTimeout(TIMEOUT_MS);

        // Appending "" makes a null url the text "null" instead of throwing here. The handle is
        // kept so cancelDownload can cancel this request.
        this.handle= this.client.get(url+"", new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The handler has already written the body to a temporary file. It is copied to
                // dirPath/name, overwriting any file already there.
                File targetFile = new File(dirPath,name);
                try {
                    File copied = copy(file, targetFile);
                    mListener.onSuccess(statusCode, headers, copied);
                }catch (Exception e){
                    e.printStackTrace();
                    // On a copy failure the listener gets the original temporary file, with the
                    // copy error message wrapped in a Throwable.
                    mListener.onError(statusCode,headers,new Throwable("File copy failed => "+e.getMessage()),file);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                mListener.onProgress(bytesWritten,totalSize);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                mListener.onError(statusCode,headers,throwable,file);
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the flag is cleared either way.
                super.onFinish();
                DownloadSessionService.this.isDownloadingSession = false;
            }

            @Override
            public Object getTag() {
                // Labels this request with the singles tag.
                return TAG_CLIENT_SINGSLES_DOWNLOAD;
            }
        });

        return this.handle;
    }


    public void download(final Context context, String url, final String name, final OnDownloadResponse mListener){
        this.isDownloadingSession =true;
        this.client = new AsyncHttpClient();
        // The request name overwrites the tag field. The request handle is not stored, so
        // cancelDownload cannot cancel downloads started here.
        this.TAG_CLIENT_DOWNLOAD_DAY = name;

        this.client.get(url+"", new FileAsyncHttpResponseHandler(context) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // The copy goes to the app's internal files directory under the given
                        // name.
                        File targetFile = new File(context.getFilesDir(),name);
                        try {
                            File copied = copy(file, targetFile);
                            mListener.onSuccess(statusCode, headers, copied);
                        }catch (Exception e){
                            e.printStackTrace();
                            mListener.onError(statusCode,headers,new Throwable("File copy failed => "+e.getMessage()),file);
                        }
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        mListener.onProgress(bytesWritten,totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            mListener.onError(statusCode,headers,throwable,file);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DownloadSessionService.this.isDownloadingSession = false;
                    }

                });
    }



    /**
     * Reports the shared flag that downloadInDir and download set and their onFinish callbacks
     * clear.
     */
    public boolean isDownloadingSession(){
        return this.isDownloadingSession;
    }

    /**
     * Streams the file through a 1024-byte buffer until read returns -1. The nested finally blocks
     * close the output and then the input, even when a read or write throws.
     */
    private File copy(File in, File target) throws IOException {
        InputStream inputStream = new FileInputStream(in);
        try {
            OutputStream outputStream = new FileOutputStream(target);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
        return target;
    }

    public void cancelDownload() {
        // Does nothing until downloadInDir has stored a handle. Passing true allows a running
        // request to be interrupted.
        if(this.client!=null && this.handle!=null){
            this.handle.cancel(true);
        }
    }

    /**
     * The callbacks a caller supplies. onSuccess receives the copied file, and onError receives
     * the temporary file, if one exists.
     */
    public interface OnDownloadResponse{
        void onSuccess(int statusCode, Header[] headers, File copied);
        void onError(int statusCode, Header[] headers, Throwable throwable, File file);
        void onProgress(long bytesWritten, long totalSize);
    }
}
