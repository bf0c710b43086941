// Stand-in helper for the Firebase libraries: runs their callbacks and completes their Tasks on the main thread.
package com.google.firebase.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class MainThread {

    private MainThread() {
    }

    /** Queues the runnable on the main looper; it runs when the main looper next gets to it. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A Task that completes with the result on the main thread, asynchronously. */
    public static <T> Task<T> succeed(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    /** A Task that fails with the exception on the main thread, asynchronously. */
    public static <T> Task<T> fail(final Exception e) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
