/*
 * Holds one download row as read by the query tasks, plus the type and MIME constants that
 * AwareDownloadManager uses to pick an extension, folder and MIME type. All fields except path and
 * Uri are fixed at construction. The status code is exposed raw, as text, and through yes/no
 * checks that use the same codes.
 */
package com.daltetia.aware.utils.download;

import org.json.JSONObject;

public class ModelDownload {

    /**
     * These are compared with equals against the builder's type string, so callers must pass these
     * exact strings.
     */
    public static final String TYPE_COURSE = "1";
    public static final String TYPE_SINGLE = "2";
    public static final String TYPE_OTHER_UNKNOWN = "0";

    public static final String MIME_TYPE_ZIP = "application/zip";
    public static final String MIME_TYPE_MP3 = "audio/mpeg";

    private final String title;
    private final String fileName;
    private final int downloadStatus;
    private final long batchId;
    private final long progress;
    private final long size;
    private final JSONObject extraData;
    /**
     * Filled after construction by the query tasks: path comes from the uri column and Uri from
     * local_uri.
     */
    private String path;
    private String Uri;

    public ModelDownload(String title, String fileName, int downloadStatus, long batchId, long progress, long size, JSONObject extraData) {
        this.title = title;
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;
        this.batchId = batchId;
        this.progress = progress;
        this.size = size;
        this.extraData = extraData;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return Uri;
    }

    public void setUri(String uri) {
        Uri = uri;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public long getProgress() {
        return progress;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Maps codes 1, 2, 4, 8, 16 and 32 to text; any other code yields "WTH".
     */
    public String getDownloadStatusText() {
        switch (downloadStatus) {
            case 32:
                return "Deleting";
            case 2:
                return "Downloading";
            case 4:
                return "Paused";
            case 8:
                return "Complete";
            case 16:
                return "Failed";
            case 1:
                return "Queued";
            default:
                return "WTH";
        }
    }

    public long getBatchId() {
        return batchId;
    }

    /**
     * These checks use the same codes as getDownloadStatusText; code 32 has text but no check.
     */
    public boolean isPaused() {
        return downloadStatus == 4;
    }

    public boolean isDownloadInPorgress() {
        return downloadStatus == 2;
    }

    public boolean isDownloadComplete() {
        return downloadStatus == 8;
    }

    public boolean isPending() {
        return downloadStatus == 1;
    }

    public boolean downloadFailed() {
        return downloadStatus == 16;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
}
