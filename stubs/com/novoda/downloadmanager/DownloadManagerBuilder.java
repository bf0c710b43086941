// Stand-in for the novoda download manager's DownloadManagerBuilder (com.novoda.downloadmanager).
package com.novoda.downloadmanager;

import android.content.Context;

import com.novoda.downloadmanager.lib.DownloadManager;

public class DownloadManagerBuilder {

    private final Context mContext;

    private DownloadManagerBuilder(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DownloadManagerBuilder from(Context context) {
        return new DownloadManagerBuilder(context);
    }

    public DownloadManager build() {
        return new DownloadManager(mContext);
    }
}
