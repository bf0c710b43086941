// Stand-in for the IndicatorSeekBar library (com.warkiz.widget): a seek bar from min to max in steps of 0.1 with
// the value shown above its thumb. The range and start value come from the layout attributes app:isb_min,
// app:isb_max and app:isb_progress (read by name; 0, 100 and min when absent).
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int PROGRESS_COLOR = 0xFF26A69A;
    private static final int TEXT_COLOR = 0xFF424242;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mTrackHeight;
    private float mMin = 0;
    private float mMax = 100;
    private float mProgress;
    private OnSeekBarChangeListener mListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 8 * density;
        mTrackHeight = 2 * density;
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float progress = Float.NaN;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("isb_min".equals(name)) {
                    mMin = attrs.getAttributeFloatValue(i, mMin);
                } else if ("isb_max".equals(name)) {
                    mMax = attrs.getAttributeFloatValue(i, mMax);
                } else if ("isb_progress".equals(name)) {
                    progress = attrs.getAttributeFloatValue(i, mMin);
                }
            }
        }
        mProgress = clamp(Float.isNaN(progress) ? mMin : progress);
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /** Moves the thumb to the value and tells the listener, even when the value is unchanged. */
    public void setProgress(float progress) {
        mProgress = clamp(progress);
        invalidate();
        notifyProgress(false);
    }

    private float clamp(float value) {
        float stepped = Math.round(value * 10) / 10f;
        return Math.max(Math.min(mMin, mMax), Math.min(Math.max(mMin, mMax), stepped));
    }

    private void notifyProgress(boolean fromUser) {
        if (mListener != null) {
            mListener.onProgressChanged(this, Math.round(mProgress), mProgress, fromUser);
        }
    }

    private String indicatorText() {
        return mProgress == Math.round(mProgress) ? String.valueOf(Math.round(mProgress)) : String.valueOf(mProgress);
    }

    private float trackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        int width = (int) (8 * mThumbRadius) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float centerY = getPaddingTop() + (metrics.descent - metrics.ascent) + mThumbRadius;
        float range = mMax - mMin;
        float fraction = range == 0 ? 0 : (mProgress - mMin) / range;
        float thumbX = trackLeft() + (trackRight() - trackLeft()) * fraction;

        mPaint.setColor(TRACK_COLOR);
        canvas.drawRect(trackLeft(), centerY - mTrackHeight / 2, trackRight(), centerY + mTrackHeight / 2, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        canvas.drawRect(trackLeft(), centerY - mTrackHeight / 2, thumbX, centerY + mTrackHeight / 2, mPaint);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mPaint);
        mPaint.setColor(TEXT_COLOR);
        canvas.drawText(indicatorText(), thumbX, getPaddingTop() - metrics.ascent, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this, -1);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - trackLeft()) / width));
        float progress = clamp(mMin + (mMax - mMin) * fraction);
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            notifyProgress(true);
        }
    }

    public interface OnSeekBarChangeListener {

        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        /** Called when the thumb reaches another tick; this bar has no ticks. */
        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }
}
