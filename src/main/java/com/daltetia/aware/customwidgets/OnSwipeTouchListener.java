/*
 * Feeds every touch to a GestureDetector whose listener claims each down event and tests flings
 * for an upward swipe; onTouch returns the detector's answer. Subclasses override onSwipeTop(),
 * which does nothing here.
 */
package com.daltetia.aware.customwidgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports an upward swipe (a fling mostly up, long and fast enough) through
 * onSwipeTop().
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both thresholds are raw values with no density scaling: pixels for distance and pixels per
     * second for velocity.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector follow the gesture through to onFling.
            // Because onTouch returns this value, the view's own touch handling never sees the
            // down.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The detector can pass a null start event, and such a fling is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Screen y grows downward, so an upward swipe has a negative diffY. Example: diffX 40
            // and diffY -150 pass both distance tests; the vertical speed must then exceed 100 in
            // either direction.
            if (Math.abs(diffY) > Math.abs(diffX) && -diffY > SWIPE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                onSwipeTop();
                return true;
            }
            return false;
        }
    }
}
