// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout): a row of two layers. The second
// child is the main layer on top; swiping it to the left reveals the first child, which lies underneath at the
// right-hand edge. close() slides the main layer back; setLockDrag(true) stops swiping.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    private boolean mLockDrag;
    // How far the main layer is moved to the left (0 when closed).
    private int mOffset;

    // Moves the main layer a step each animation frame until it has settled.
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeRevealLayout.this, this);
            }
        }
    };

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return !mLockDrag && child == getMainView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getRevealWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(getPaddingLeft() - getRevealWidth(), Math.min(getPaddingLeft(), left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mOffset = getPaddingLeft() - left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean open = xvel < 0 || (xvel == 0 && mOffset > getRevealWidth() / 2);
                int left = getPaddingLeft() - (open ? getRevealWidth() : 0);
                if (mDragHelper.settleCapturedViewAt(left, releasedChild.getTop())) {
                    ViewCompat.postOnAnimation(SwipeRevealLayout.this, mSettle);
                }
            }
        });
    }

    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    public void close(boolean animation) {
        View main = getMainView();
        if (main == null) {
            return;
        }
        if (animation) {
            if (mDragHelper.smoothSlideViewTo(main, getPaddingLeft(), main.getTop())) {
                ViewCompat.postOnAnimation(this, mSettle);
            }
        } else {
            mDragHelper.abort();
            main.offsetLeftAndRight(getPaddingLeft() - main.getLeft());
            mOffset = 0;
        }
    }

    private View getMainView() {
        return getChildCount() < 2 ? null : getChildAt(1);
    }

    private int getRevealWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        View under = getChildAt(0);
        int underRight = right - left - getPaddingRight();
        under.layout(underRight - under.getMeasuredWidth(), under.getTop(), underRight, under.getBottom());
        View main = getMainView();
        main.offsetLeftAndRight(-Math.min(mOffset, getRevealWidth()));
    }

    // The under-layer shows only in the strip that the main layer has moved away from, so a closed
    // row shows none of it, even where the main layer is transparent.
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (getChildCount() < 2 || child != getChildAt(0)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int saved = canvas.save();
        canvas.clipRect(getMainView().getRight(), 0, getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLockDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockDrag) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

}
