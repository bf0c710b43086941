/*
 * Receives a batch-started broadcast and reads its batch id from the intent extras, using -1 when
 * no id was sent.
 */
package com.daltetia.aware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadManagerBatchStartedReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadManagerBatchStartedReceiver.class.getSimpleName();
    /**
     * Default that getLongExtra returns when the broadcast has no batch id extra.
     */
    private static final int UNKNOWN_BATCH_ID = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        long batchId = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", UNKNOWN_BATCH_ID);
    }
}
