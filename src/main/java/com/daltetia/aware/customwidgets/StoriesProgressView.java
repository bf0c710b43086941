/*
 * setStoriesCountWithDurations builds one Segment view per duration, with equal widths and a gap
 * between them, and startStories begins at index 0. Each story runs on its own StoryTimer, which
 * repaints its segment about every 16 ms and, when its duration is up, calls storyFinished to
 * start the next story or report completion. current holds the running index: -1 before a start
 * and segments.length after the last story; skip and reverse do nothing in those states.
 */
package com.daltetia.aware.customwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of bars, one per story, the current one filling up over its duration. When a bar is full
 * the next story starts (onNext), after the last one onComplete. skip() finishes the current story
 * at once, reverse() goes back one (onPrev; on the first story it starts that story again).
 */
public class StoriesProgressView extends LinearLayout {
    private static final int BAR_GAP_DP = 4;

    private Segment[] segments = new Segment[0];
    private long[] durations = new long[0];
    private int current = -1;
    private StoryTimer storyTimer;
    private StoriesListener storiesListener;

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    public StoriesProgressView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    /**
     * Stops any running timer and replaces all bars; the array is cloned, so later changes to the
     * caller's array have no effect. The run then has to be started again with startStories.
     */
    public void setStoriesCountWithDurations(long[] durations) {
        stopStoryTimer();
        removeAllViews();
        this.durations = durations.clone();
        segments = new Segment[durations.length];
        int gap = Math.round(BAR_GAP_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < durations.length; i++) {
            segments[i] = new Segment(getContext());
            // Width 0 with weight 1 gives every bar an equal share of the row.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            if (i > 0) {
                // The gap goes only to the left of the bars after the first.
                params.leftMargin = gap;
            }
            addView(segments[i], params);
        }
        current = -1;
    }

    public void startStories() {
        if (segments.length > 0) {
            startStory(0);
        }
    }

    public void skip() {
        if (current < 0 || current >= segments.length) {
            return;
        }
        stopStoryTimer();
        // Shows the skipped bar as full before moving on; on the last story this leads to
        // onComplete.
        segments[current].setProgress(1f);
        storyFinished();
    }

    public void reverse() {
        if (current < 0 || current >= segments.length) {
            return;
        }
        stopStoryTimer();
        if (current == 0) {
            // Going back from the first story restarts it without calling onPrev.
            startStory(0);
            return;
        }
        // startStory runs before onPrev, so the earlier story is already playing when the listener
        // hears of it.
        startStory(current - 1);
        if (storiesListener != null) {
            storiesListener.onPrev();
        }
    }

    public void pause() {
        if (storyTimer != null) {
            storyTimer.pause();
        }
    }

    public void resume() {
        if (storyTimer != null) {
            storyTimer.resume();
        }
    }

    private void startStory(int index) {
        // Stops the old timer first so that it cannot finish and move on behind the new one.
        stopStoryTimer();
        current = index;
        for (int i = 0; i < segments.length; i++) {
            // Bars before the index are full and the rest are empty; index 2 of 4 gives 1, 1, 0,
            // 0.
            segments[i].setProgress(i < index ? 1f : 0f);
        }
        storyTimer = new StoryTimer(segments[index], durations[index]);
        storyTimer.start();
    }

    private void storyFinished() {
        int next = current + 1;
        if (next < segments.length) {
            startStory(next);
            if (storiesListener != null) {
                storiesListener.onNext();
            }
        } else {
            // Marks completion so that skip and reverse are ignored afterwards.
            current = segments.length;
            if (storiesListener != null) {
                storiesListener.onComplete();
            }
        }
    }

    private void stopStoryTimer() {
        if (storyTimer != null) {
            storyTimer.stop();
            storyTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending frame callback, so nothing runs after the view leaves the window.
        stopStoryTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Fills one segment over its duration on the main thread's clock; time spent paused does not
     * count.
     */
    private class StoryTimer implements Runnable {
        /**
         * About one frame at 60 fps.
         */
        private static final long FRAME_MS = 16;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Segment segment;
        private final long duration;
        private long elapsedBeforePause;
        private long startedAt;
        private boolean running;

        StoryTimer(Segment segment, long duration) {
            this.segment = segment;
            // At least 1 ms, so the progress division never divides by zero.
            this.duration = Math.max(1, duration);
        }

        void start() {
            elapsedBeforePause = 0;
            resume();
        }

        void pause() {
            if (running) {
                // Adds the time run since the last resume; the next resume starts a fresh span.
                elapsedBeforePause += SystemClock.uptimeMillis() - startedAt;
                running = false;
                handler.removeCallbacks(this);
            }
        }

        void resume() {
            if (!running) {
                running = true;
                // uptimeMillis stops during deep sleep, so that time does not fill the bar either.
                startedAt = SystemClock.uptimeMillis();
                handler.post(this);
            }
        }

        void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = elapsedBeforePause + SystemClock.uptimeMillis() - startedAt;
            // Capped at 1 so that a late frame never overfills the bar.
            segment.setProgress(Math.min(1f, elapsed / (float) duration));
            if (elapsed >= duration) {
                running = false;
                // Only the timer still held in storyTimer may advance; one that was replaced just
                // stops. Clearing the field first keeps stopStoryTimer inside storyFinished from
                // acting on this finished timer.
                if (storyTimer == this) {
                    storyTimer = null;
                    storyFinished();
                }
            } else {
                // Waits one frame or the time left, whichever is shorter: with a 5000 ms duration
                // and 4990 ms elapsed, the next run comes in 10 ms.
                handler.postDelayed(this, Math.min(FRAME_MS, duration - elapsed));
            }
        }
    }

    private static class Segment extends View {
        private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float progress;

        Segment(Context context) {
            super(context);
            // White at alpha 0x66 (102 of 255) for the unfilled track.
            backPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            frontPaint.setColor(Color.WHITE);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backPaint);
            // The filled part runs from the left edge across progress times the width.
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), frontPaint);
        }
    }
}
