// Stand-in for the novoda download manager's Request (com.novoda.downloadmanager.lib): what to download and where.
package com.novoda.downloadmanager.lib;

import java.net.URI;

public class Request {

    final URI mUri;
    String mTitle;
    String mDescription;
    String mExtraData;
    String mDestinationDir;
    String mDestinationName;
    int mNotificationVisibility = DownloadManager.VISIBILITY_VISIBLE;
    boolean mAlwaysAttemptResume;
    String mMimeType;

    public Request(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        mUri = uri;
    }

    public Request setTitle(String title) {
        mTitle = title;
        return this;
    }

    public Request setDescription(String description) {
        mDescription = description;
        return this;
    }

    public Request setExtraData(String extraData) {
        mExtraData = extraData;
        return this;
    }

    /** The file goes to the app's internal files dir, under dirType, named subPath. */
    public Request setDestinationInInternalFilesDir(String dirType, String subPath) {
        mDestinationDir = dirType;
        mDestinationName = subPath;
        return this;
    }

    public Request setNotificationVisibility(int visibility) {
        mNotificationVisibility = visibility;
        return this;
    }

    // This download manager keeps no downloads list UI.
    public Request setVisibleInDownloadsUi(boolean visible) {
        return this;
    }

    public Request alwaysAttemptResume() {
        mAlwaysAttemptResume = true;
        return this;
    }

    public Request setMimeType(String mimeType) {
        mMimeType = mimeType;
        return this;
    }
}
