// Stand-in for the novoda download manager's Download (com.novoda.downloadmanager): one download as the app's
// modules (ready checker, notification customisers) see it.
package com.novoda.downloadmanager;

public class Download {

    private final long mCurrentSize;
    private final long mTotalSize;

    public Download(long currentSize, long totalSize) {
        mCurrentSize = currentSize;
        mTotalSize = totalSize;
    }

    /** The size the server announced, or -1 while it is not known. */
    public long getTotalSize() {
        return mTotalSize;
    }

    public int getPercentageComplete() {
        if (mTotalSize <= 0) {
            return 0;
        }
        return (int) (mCurrentSize * 100 / mTotalSize);
    }
}
