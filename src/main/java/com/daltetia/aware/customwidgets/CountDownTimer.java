/*
 * Keeps the countdown as an absolute end time on the elapsedRealtime clock and drives it with
 * messages that a main-looper Handler posts to itself, so ticks run on the main thread whichever
 * thread calls start, pause, resume or cancel. Pause stores the time left and drops the pending
 * message, and resume rebuilds the end time from that stored value. Every state change and the
 * message handler hold the timer's lock.
 */
package com.daltetia.aware.customwidgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer that can also be paused and resumed: onTick every
 * countDownInterval with the time left, onFinish when it runs out. Time spent paused does not
 * count. A timer paused before it was started starts, with its full time, on resume().
 */
public abstract class CountDownTimer {
    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private long mPausedMillisLeft;
    private boolean mRunning = false;
    private boolean mPaused = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final CountDownTimer start() {
        // Drops any pending tick so that a restart does not leave two message chains running.
        mHandler.removeMessages(MSG);
        mPaused = false;
        // A zero or negative length finishes at once, on the calling thread, without any tick.
        if (mMillisInFuture <= 0) {
            mRunning = false;
            onFinish();
            return this;
        }
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public synchronized final void cancel() {
        mRunning = false;
        mPaused = false;
        mHandler.removeMessages(MSG);
    }

    public synchronized final void pause() {
        if (mPaused) {
            return;
        }
        if (mRunning) {
            // Clamped at 0: a timer already past its end resumes with nothing left and finishes on
            // its first message.
            mPausedMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
            mRunning = false;
            mHandler.removeMessages(MSG);
        } else {
            // Not running (not yet started, finished or cancelled): the full length is stored, so
            // resume() starts it from the beginning.
            mPausedMillisLeft = mMillisInFuture;
        }
        mPaused = true;
    }

    public synchronized final void resume() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        mRunning = true;
        // The end time is rebuilt from now, so the time spent paused is not counted.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPausedMillisLeft;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                // Guards against a message that is handled after cancel() or pause() has cleared
                // mRunning.
                if (!mRunning) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    mRunning = false;
                    onFinish();
                    return;
                }
                // Times onTick itself so that its running time can be taken off the next delay.
                long lastTickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                // onTick may have called cancel() or pause(); in that case no further tick is
                // posted.
                if (!mRunning) {
                    return;
                }
                long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                long delay;
                // With less than one interval left, the next message is aimed at the end time so
                // that onFinish comes on time.
                if (millisLeft < mCountdownInterval) {
                    delay = millisLeft - tickDuration;
                } else {
                    // Example: with an interval of 1000 and a tick that took 2500, the delay goes
                    // -1500, then -500, then 500, so the next tick waits 500 ms.
                    delay = mCountdownInterval - tickDuration;
                    // a tick that took longer than the interval skips to the next one
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                }
                // A negative delay (onTick took longer than the time left) becomes 0, so the end
                // is checked right away.
                sendMessageDelayed(obtainMessage(MSG), Math.max(0, delay));
            }
        }
    };
}
