/*
 * Measures elapsed time since construction or the last reset() against three Android clocks at
 * once: the calling thread's CPU time, elapsedRealtime (which keeps counting through deep sleep)
 * and uptimeMillis (which does not). Each query builds a fresh ElapsedTime snapshot that subtracts
 * the stored start values from new clock readings. The seconds and string helpers use only the
 * realtime figure.
 */
package com.daltetia.aware.utils;

import android.os.SystemClock;
import android.text.format.DateUtils;

/**
 * StopWatch.java
 * A Stop watch class
 */
public class StopWatch {
    private long startThreadMillis; // the beginning of the stopwatch
    private long startRealtimeMillis; // the beginning of the stopwatch
    private long startUptimeMillis; // the beginning of the stopwatch

    public StopWatch() {
        // The start readings are taken here, so the watch runs from the moment of construction.
        reset();
    }

    /**
     * Restart the stopwatch from the current time.
     */
    public void reset() {
        // The thread figure is CPU time of whichever thread calls reset, and later snapshots
        // subtract it from the CPU time of the thread that creates them.
        startThreadMillis = SystemClock.currentThreadTimeMillis();
        startRealtimeMillis = SystemClock.elapsedRealtime();
        startUptimeMillis = SystemClock.uptimeMillis();
    }

    /**
     * Get the elapsed time.
     *
     * @return ElapsedTime
     */

    public ElapsedTime getElapsedTime() {
        // Each call reads the clocks again, so two calls in a row return different values.
        return new ElapsedTime(this);
    }

    /**
     * @return long
     */

    public long getElapsedSeconds() {
        // Integer division truncates, so 1999 ms gives 1.
        return this.getElapsedTime().getElapsedRealtimeMillis() / 1000;
    }

    /**
     * get elapsed time in string
     *
     * @return String
     */

    public String getElapsedTimeString() {
        double seconds = (double) this.getElapsedTime().getElapsedRealtimeMillis() / 1000;
        // For 500 ms this gives "500 ms", and for 1500 ms it gives "0:1.5".
        if (seconds < 1) {
            return String.format("%.0f ms", seconds * 1000);
        } else if (seconds < 59) {
            return "0:" + seconds;
        } else {
            // From 59 s upward the seconds are truncated and passed to DateUtils; 75.4 s gives
            // "01:15".
            return DateUtils.formatElapsedTime((long) seconds);
        }
    }

    @Override
    public String toString() {
        return "Stopwatch: " + getElapsedTimeString();
    }

    /**
     * Abstraction of elapsed time.
     */
    public static class ElapsedTime {
        private final long elapsedThreadMillis;
        private final long elapsedRealtimeMillis;
        private final long elapsedUptimeMillis;

        /**
         * @param stopWatch StopWatch object
         */

        public ElapsedTime(StopWatch stopWatch) {
            // Reads the enclosing watch's private start fields, so the snapshot is fixed at
            // construction time and later reset() calls do not change it.
            this.elapsedThreadMillis = SystemClock.currentThreadTimeMillis() - stopWatch.startThreadMillis;
            this.elapsedRealtimeMillis = SystemClock.elapsedRealtime() - stopWatch.startRealtimeMillis;
            this.elapsedUptimeMillis = SystemClock.uptimeMillis() - stopWatch.startUptimeMillis;
        }

        /**
         * @return long
         */

        public long getElapsedThreadMillis() {
            return elapsedThreadMillis;
        }

        /**
         * @return long
         */

        public long getElapsedRealtimeMillis() {
            return elapsedRealtimeMillis;
        }

        /**
         * @return long
         */

        public long getElapsedUptimeMillis() {
            return elapsedUptimeMillis;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("realtime: ").append(elapsedRealtimeMillis).append(" ms; ");
            sb.append("uptime: ").append(elapsedUptimeMillis).append(" ms; ");
            sb.append("thread: ").append(elapsedThreadMillis).append(" ms");
            return sb.toString();
        }
    }
}
