/*
 * The Builder fills the fields of one popup, and show() adds a full-window PromptView to the
 * activity's decor view and fades it in. PromptView places the text box near the target, sizes the
 * outer circle to cover the box, and draws both circles; its touch handler reports a release to
 * the listener and starts the fade-out. mDismissing lets hide() run only once, and removeView()
 * detaches the view and calls onHidePromptComplete when the fade ends.
 */
package com.daltetia.aware.customwidgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A prompt laid over the whole activity that points at one view: a coloured circle around the
 * target with a lighter spot on it, and a text beside it. A tap anywhere hides it; the listener
 * hears whether the tap hit the target.
 */
public class MaterialTargetPopup {
    private final Activity mActivity;
    private View mTarget;
    private String mPrimaryText;
    private String mSecondaryText;
    private Interpolator mInterpolator;
    /**
     * Circle colour used when the builder sets none.
     */
    private int mBackgroundColour = Color.parseColor("#3F51B5");
    private OnHidePromptListener mListener;

    private PromptView mView;
    /**
     * Set when the fade-out starts and never cleared, so a popup hides only once.
     */
    private boolean mDismissing;

    public interface OnHidePromptListener {
        /**
         * tappedTarget is true when the release point lies inside the lighter spot's circle, not
         * the target's rectangle.
         */
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        void onHidePromptComplete();
    }

    private MaterialTargetPopup(Activity activity) {
        mActivity = activity;
    }

    public static class Builder {
        private final MaterialTargetPopup mPopup;

        public Builder(Activity activity) {
            mPopup = new MaterialTargetPopup(activity);
        }

        public Builder setTarget(View target) {
            mPopup.mTarget = target;
            return this;
        }

        public Builder setPrimaryText(String text) {
            mPopup.mPrimaryText = text;
            return this;
        }

        public Builder setSecondaryText(String text) {
            mPopup.mSecondaryText = text;
            return this;
        }

        public Builder setAnimationInterpolator(Interpolator interpolator) {
            mPopup.mInterpolator = interpolator;
            return this;
        }

        public Builder setBackgroundColour(int colour) {
            mPopup.mBackgroundColour = colour;
            return this;
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            mPopup.mListener = listener;
            return this;
        }

        /**
         * Shows the prompt; returns null when there is no target or the activity is gone.
         */
        public MaterialTargetPopup show() {
            // No view is added in these cases, so the caller has to handle a null popup.
            if (mPopup.mTarget == null || mPopup.mActivity == null || mPopup.mActivity.isFinishing()) {
                return null;
            }
            mPopup.show();
            return mPopup;
        }
    }

    private void show() {
        // Added to the decor view with MATCH_PARENT, so it covers the whole window above the
        // activity's content.
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mView = new PromptView(mActivity);
        decor.addView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setAlpha(0f);
        // Starts fully transparent and fades to full opacity over 225 ms with the builder's
        // interpolator.
        mView.animate().alpha(1f).setDuration(225).setInterpolator(mInterpolator).start();
    }

    /**
     * Removes the prompt without a tap; only onHidePromptComplete is called.
     */
    public void dismiss() {
        // Takes the same fade-out path as a tap, but onHidePrompt is not called because there is
        // no touch event.
        hide();
    }

    private void hide() {
        // There is nothing to hide before show or after removal, and a second call during the fade
        // is ignored.
        if (mView == null || mDismissing) {
            return;
        }
        mDismissing = true;
        // Captures the view being faded so that the end callback removes this one, even if mView
        // has changed by then.
        final PromptView view = mView;
        view.animate().alpha(0f).setDuration(225).setInterpolator(mInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(view);
                    }
                }).start();
    }

    private void removeView(View view) {
        // Detaches the view only while it still has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // onHidePromptComplete fires only when the removed view is still the current one.
        if (mView == view) {
            mView = null;
            if (mListener != null) {
                mListener.onHidePromptComplete();
            }
        }
    }

    private class PromptView extends FrameLayout {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint focalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final LinearLayout textBox;
        private final int[] targetLocation = new int[2];
        private final int[] ownLocation = new int[2];
        private float centerX, centerY, focalRadius, circleRadius;

        PromptView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this turns the circle drawing on.
            setWillNotDraw(false);
            // Clickable so that the full-window view receives every touch.
            setClickable(true);
            circlePaint.setColor(mBackgroundColour);
            // 244 of 255 makes the circle almost opaque; the spot is white at 200.
            circlePaint.setAlpha(244);
            focalPaint.setColor(Color.WHITE);
            focalPaint.setAlpha(200);

            textBox = new LinearLayout(context);
            textBox.setOrientation(LinearLayout.VERTICAL);
            if (!TextUtils.isEmpty(mPrimaryText)) {
                ZTextView primary = new ZTextView(context);
                primary.setTextColor(Color.WHITE);
                primary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                primary.setTypeface(null, Typeface.BOLD);
                primary.setText(mPrimaryText);
                textBox.addView(primary);
            }
            if (!TextUtils.isEmpty(mSecondaryText)) {
                ZTextView secondary = new ZTextView(context);
                secondary.setTextColor(Color.WHITE);
                secondary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                secondary.setText(mSecondaryText);
                textBox.addView(secondary);
            }
            addView(textBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Converts dp to whole pixels with the screen density; for example, 24 dp at density 3 is
         * 72 px.
         */
        private int dp(float dp) {
            return Math.round(dp * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The text box width is the view width less 24 dp on each side, capped at 320 dp; on a
            // 1080 px view at density 3 that is min(1080 - 144, 960) = 936 px.
            textBox.getLayoutParams().width = Math.min(width - 2 * dp(24), dp(320));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The target's window position minus this view's window position gives the target
            // centre in this view's coordinates.
            mTarget.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            centerX = targetLocation[0] - ownLocation[0] + mTarget.getWidth() / 2f;
            centerY = targetLocation[1] - ownLocation[1] + mTarget.getHeight() / 2f;
            // The spot covers the target's larger side plus a 12 dp rim.
            focalRadius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f + dp(12);

            int width = right - left;
            int height = bottom - top;
            int boxWidth = textBox.getMeasuredWidth();
            int boxHeight = textBox.getMeasuredHeight();
            // Centres the box on the target, then keeps it 24 dp from both edges. Example at
            // density 3 with width 1080, box 900 and centerX 100: 100 - 450 = -350; min with 108
            // gives -350; max with 72 gives 72.
            int boxLeft = (int) Math.max(dp(24), Math.min(centerX - boxWidth / 2f, width - dp(24) - boxWidth));
            int boxTop;
            // A target in the upper half gets its text 16 dp below the spot; otherwise the text
            // goes 16 dp above it.
            if (centerY < height / 2f) {
                boxTop = (int) (centerY + focalRadius + dp(16));
            } else {
                boxTop = (int) (centerY - focalRadius - dp(16) - boxHeight);
            }
            textBox.layout(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight);

            // the outer circle reaches past the text box's farthest corner
            float farthest = 0;
            // The distance from the centre to each of the box's four corners is measured, and the
            // largest sets the circle so that the whole text lies inside it.
            float[][] corners = {{boxLeft, boxTop}, {boxLeft + boxWidth, boxTop},
                    {boxLeft, boxTop + boxHeight}, {boxLeft + boxWidth, boxTop + boxHeight}};
            for (float[] corner : corners) {
                farthest = Math.max(farthest, (float) Math.hypot(corner[0] - centerX, corner[1] - centerY));
            }
            // Never smaller than the spot, plus a 24 dp margin.
            circleRadius = Math.max(farthest, focalRadius) + dp(24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The large circle is drawn first, then the spot over it.
            canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
            canvas.drawCircle(centerX, centerY, focalRadius, focalPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Acts only on the finger's release, and ignores touches while the fade-out runs.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && !mDismissing) {
                // Hit test against the spot's circle around the target centre.
                boolean tappedTarget = Math.hypot(event.getX() - centerX, event.getY() - centerY) <= focalRadius;
                if (mListener != null) {
                    mListener.onHidePrompt(event, tappedTarget);
                }
                hide();
            }
            // Always consumes the touch, so nothing under the prompt reacts while it is shown.
            return true;
        }
    }
}
