// Stand-in for the novoda download manager's DownloadManagerModules (com.novoda.downloadmanager.lib): the app's parts
// (ready checker, notification customisers, destroy listener), asked for through the Application as a Provider.
package com.novoda.downloadmanager.lib;

import android.content.Context;

import com.novoda.downloadmanager.notifications.DownloadingNotificationCustomiser;
import com.novoda.downloadmanager.notifications.QueuedNotificationCustomiser;

public class DownloadManagerModules {

    public interface Provider {
        DownloadManagerModules provideDownloadManagerModules();
    }

    private final QueuedNotificationCustomiser mQueuedNotificationCustomiser;
    private final DownloadingNotificationCustomiser mDownloadingNotificationCustomiser;
    private final DownloadClientReadyChecker mDownloadClientReadyChecker;
    private final DestroyListener mDestroyListener;

    private DownloadManagerModules(Builder builder) {
        mQueuedNotificationCustomiser = builder.mQueuedNotificationCustomiser;
        mDownloadingNotificationCustomiser = builder.mDownloadingNotificationCustomiser;
        mDownloadClientReadyChecker = builder.mDownloadClientReadyChecker;
        mDestroyListener = builder.mDestroyListener;
    }

    QueuedNotificationCustomiser getQueuedNotificationCustomiser() {
        return mQueuedNotificationCustomiser;
    }

    DownloadingNotificationCustomiser getDownloadingNotificationCustomiser() {
        return mDownloadingNotificationCustomiser;
    }

    DownloadClientReadyChecker getDownloadClientReadyChecker() {
        return mDownloadClientReadyChecker;
    }

    DestroyListener getDestroyListener() {
        return mDestroyListener;
    }

    public static class Builder {

        private QueuedNotificationCustomiser mQueuedNotificationCustomiser;
        private DownloadingNotificationCustomiser mDownloadingNotificationCustomiser;
        private DownloadClientReadyChecker mDownloadClientReadyChecker;
        private DestroyListener mDestroyListener;

        private Builder() {
        }

        public static Builder from(Context context) {
            return new Builder();
        }

        public Builder withQueuedNotificationCustomiser(QueuedNotificationCustomiser customiser) {
            mQueuedNotificationCustomiser = customiser;
            return this;
        }

        public Builder withDownloadingNotificationCustomiser(DownloadingNotificationCustomiser customiser) {
            mDownloadingNotificationCustomiser = customiser;
            return this;
        }

        public Builder withDownloadClientReadyChecker(DownloadClientReadyChecker checker) {
            mDownloadClientReadyChecker = checker;
            return this;
        }

        public Builder withDestroyListener(DestroyListener listener) {
            mDestroyListener = listener;
            return this;
        }

        public DownloadManagerModules build() {
            return new DownloadManagerModules(this);
        }
    }
}
