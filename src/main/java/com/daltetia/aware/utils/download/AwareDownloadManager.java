/*
 * Obtains a download URL from a server and hands it to the novoda DownloadManager. startDownload
 * POSTs the caller's JSON to a form URL, using the stored "uid" preference as the x-api-key
 * header. The reply is read on OkHttp's worker thread and parsed on the Activity's UI thread.
 * There, a course reply also has its "keys" object saved to the downloads preferences, and then
 * enqueueSingleDownload builds a typed destination path and enqueues the request. Instances come
 * only from AwareDownloadBuilder, and setDownloadManagerListener must be called before
 * startDownload because every outcome after the online check goes through the listener.
 */
package com.daltetia.aware.utils.download;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.daltetia.aware.utils.DownloadsSharedPrefs;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;
import com.mixpanel.android.java_websocket.util.Base64;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.json.JSONObject;

public class AwareDownloadManager {

    /**
     * Supplied by the builder and used only in enqueueSingleDownload, through getDownloadManager.
     */
    private DownloadManager downloadManager;
    private String downloadKey;
    private String type;
    private String dir_name;
    /**
     * The builder's showNotification stores 0 for shown and 2 for hidden; the constructor always
     * overwrites this initial value with the builder's field, which also defaults to 0.
     */
    private int notification_visibility = 0;
    /**
     * Base64 text of UTF-8 JSON produced by the builder's setExtraData; the query tasks reverse
     * the same two steps when they read the extra_data column into ModelDownload.
     */
    private String extraData;
    private IAwareDownloadManagerListener listener;

    private String title;
    private String description;
    private String filename;


    private AwareDownloadManager() {
    }

    /**
     * Copies all nine builder fields; the listener is not part of the builder and must be set
     * afterwards with setDownloadManagerListener.
     */
    private AwareDownloadManager(AwareDownloadBuilder builder) {
        this.type = builder.type;
        this.downloadKey = builder.downloadKey;
        this.downloadManager = builder.downloadManager;
        this.title = builder.title;
        this.description = builder.description;
        this.filename = builder.filename;
        this.dir_name = builder.dir_name;
        this.notification_visibility = builder.notification_visibility;
        this.extraData = builder.extraData;

    }


    /**
     * context must be an Activity, because every callback casts it to post work to the UI thread.
     * type must be non-null because the reply handler calls type.equals. When offline, nothing is
     * sent and the listener is not called.
     */
    public void startDownload(final Context context, final String formUrl, final String jsonObjectString) {


        if (Utils.isOnline()) {

            final OkHttpClient client = new OkHttpClient();
            // An unset uid yields an empty header value, and the request is still sent.
            String api_key = PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "");

            MediaType JSON = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(JSON, jsonObjectString);


            Request request = new Request.Builder()
                    .url(formUrl)
                    .addHeader("x-api-key", api_key)
                    .post(requestBody)
                    .build();


            // enqueue returns at once; both Callback methods run on an OkHttp worker thread, so
            // each listener call is posted with runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Request request, final IOException e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            e.printStackTrace();
                            listener.onDownloadError("An error occurred while downloading");
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-2xx reply closes the body and reports onDownloadError on the UI thread.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadError("An error occurred while downloading");
                            }
                        });
                        return;
                    }
                    // string() reads the whole body on the worker thread, so only the finished
                    // text crosses to the UI thread.
                    final String res = response.body().string();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The response carries course keys, so only its size is logged
                            LogMe.i("", "res length = " + res.length());
                            try {
                                // This fires before parsing, so a listener can see
                                // onDownloadURLReceived followed by onDownloadError when the reply
                                // JSON is bad.
                                listener.onDownloadURLReceived();
                                JSONObject object = new JSONObject(res);

                                // getString throws JSONException when url is absent, and the catch
                                // below reports that as a download error.
                                final String fileUrl = "" + object.getString("url");

                                // Only course replies must carry a keys object. For example,
                                // dir_name "abc" saves it under keys_abc, and a missing keys
                                // object is reported as an error before anything is enqueued.
                                if (AwareDownloadManager.this.type.equals(ModelDownload.TYPE_COURSE)) {
                                    JSONObject keys = object.getJSONObject("keys");
                                    DownloadsSharedPrefs.getDefaultSharedPprefs(context).edit().putString("keys_" + AwareDownloadManager.this.dir_name, keys.toString()).apply();
                                }


                                // Exceptions thrown while enqueueing, such as the missing-field
                                // NullPointerException or a malformed URL, land in the same catch
                                // and become onDownloadError.
                                enqueueSingleDownload(fileUrl);

                            } catch (Exception e) {

                                e.printStackTrace();
                                listener.onDownloadError("An error occurred while downloading");


                            }
                        }


                    });

                }
            });


        } else {
            // The offline path only shows a toast; no listener method is invoked.
            Utils.boastMe("Network error");
        }


    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }


    private void enqueueSingleDownload(String url) {

        // URI.create throws IllegalArgumentException on a malformed URL, and it runs before the
        // field check below.
        final URI uri = URI.create(url);

        if (dir_name == null || filename == null || url == null) {
            throw new NullPointerException("Download fields are missing");
        }

        // Paths are relative names passed to setDestinationInInternalFilesDir. Example: type "1"
        // (course), dir_name "abc" and filename "f" give destination Download/courses/abc and file
        // f.zip.
        String destination = Environment.DIRECTORY_DOWNLOADS + File.separator;
        String mimeType;
        if (type.equals(ModelDownload.TYPE_COURSE)) {
            // The extension is appended to the field itself, so each call on the same instance
            // adds another one.
            filename += ".zip";
            destination += "courses" + File.separator + dir_name;
            mimeType = ModelDownload.MIME_TYPE_ZIP;
        } else if (type.equals(ModelDownload.TYPE_SINGLE)) {
            filename += ".mp3";
            destination += "singles" + File.separator + dir_name;
            mimeType = ModelDownload.MIME_TYPE_MP3;
        } else {
            // Any type other than course or single gets no extension and no MIME type.
            destination += "others" + File.separator + dir_name;
            mimeType = "";
        }

        // The request is hidden from the downloads UI and always attempts resume;
        // notification_visibility is passed through unchanged from the builder.
        final com.novoda.downloadmanager.lib.Request request = new com.novoda.downloadmanager.lib.Request(uri)
                .setTitle(title)
                .setDescription(description)
                .setExtraData(extraData)
                .setDestinationInInternalFilesDir(destination, filename)
                .setNotificationVisibility(notification_visibility)
                .setVisibleInDownloadsUi(false)
                .alwaysAttemptResume();
        // Only course and single downloads set an explicit MIME type.
        if (!TextUtils.isEmpty(mimeType)) {
            request.setMimeType(mimeType);
        }


        long downloadId = getDownloadManager().enqueue(request);
        LogMe.i(AwareDownloadManager.class.getSimpleName(), "Download enqueued with request ID: " + downloadId);
        // The id returned by enqueue is the value handed to onDownloadStarted, so the listener can
        // track this download.
        listener.onDownloadStarted(downloadId);


    }


    public void setDownloadManagerListener(IAwareDownloadManagerListener listener) {
        this.listener = listener;
    }

    /**
     * In the shown code, all three methods are invoked on the UI thread.
     */
    public interface IAwareDownloadManagerListener {
        void onDownloadStarted(long downloadId);

        void onDownloadURLReceived();

        void onDownloadError(String error);
    }

    /**
     * build performs no checks. A missing dir_name or filename surfaces only later, as a
     * NullPointerException inside enqueueSingleDownload, and a missing type fails at type.equals.
     */
    public static class AwareDownloadBuilder {
        private String title;
        private String description;
        private String filename;
        private String downloadKey;
        private String type;
        private DownloadManager downloadManager;
        private String extraData;
        private String dir_name;
        private int notification_visibility;

        public AwareDownloadBuilder() {

        }

        public AwareDownloadBuilder setKey(String downloadKey) {
            this.downloadKey = downloadKey;
            return this;
        }

        public AwareDownloadBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public AwareDownloadBuilder setdownloadManager(DownloadManager downloadManager) {
            this.downloadManager = downloadManager;
            return this;
        }

        public AwareDownloadBuilder setDir(String dir_name) {
            this.dir_name = dir_name;
            return this;
        }

        /**
         * Requires a non-null object with both type and key entries, and throws
         * NullPointerException otherwise. The JSON text is UTF-8 encoded and then Base64 encoded,
         * so {"type":"1","key":"k"} is stored as Base64 text that the query tasks turn back into
         * the same JSON.
         */
        public AwareDownloadBuilder setExtraData(JSONObject extras) {

            if (extras == null) {
                throw new NullPointerException("Extras are not specified");
            }
            if (!extras.has("type")) {
                throw new NullPointerException("Extra type is required");
            }
            if (!extras.has("key")) {
                throw new NullPointerException("Extra type is required");
            }

            try {
                this.extraData = Base64.encodeBytes(extras.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return this;
        }

        /**
         * true stores 0 and false stores 2, and the value reaches setNotificationVisibility
         * unchanged. If this is never called, the value stays 0.
         */
        public AwareDownloadBuilder showNotification(boolean show) {
            if (show) {
                this.notification_visibility = 0;
            } else {
                this.notification_visibility = 2;
            }

            return this;
        }

        public AwareDownloadBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AwareDownloadBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public AwareDownloadBuilder setFileName(String filename) {
            this.filename = filename;
            return this;
        }

        public AwareDownloadManager build() {

            return new AwareDownloadManager(this);
        }
    }
}
