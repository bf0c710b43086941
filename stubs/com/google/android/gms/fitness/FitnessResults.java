// Part of the Play services fitness stand-in: a PendingResult that hands its status to the callback on the main thread.
package com.google.android.gms.fitness;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class FitnessResults {

    private FitnessResults() {
    }

    static PendingResult<Status> of(final Status status) {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }
        };
    }
}
