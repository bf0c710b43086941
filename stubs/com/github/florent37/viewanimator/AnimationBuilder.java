// Stand-in for the ViewAnimator library's (com.github.florent37.viewanimator) AnimationBuilder: collects the
// property animations asked for on its views; duration, delay, interpolator and listeners apply to the whole set.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private final ViewAnimator mViewAnimator;
    private final View[] mViews;
    private final List<Animator> mAnimators = new ArrayList<>();
    private boolean mSlideBottom;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        mViewAnimator = viewAnimator;
        mViews = views;
    }

    private AnimationBuilder property(String propertyName, float... values) {
        for (View view : mViews) {
            mAnimators.add(ObjectAnimator.ofFloat(view, propertyName, values));
        }
        return this;
    }

    public AnimationBuilder alpha(float... values) {
        return property("alpha", values);
    }

    public AnimationBuilder scaleX(float... values) {
        return property("scaleX", values);
    }

    public AnimationBuilder scaleY(float... values) {
        return property("scaleY", values);
    }

    public AnimationBuilder translationY(float... values) {
        return property("translationY", values);
    }

    public AnimationBuilder fadeIn() {
        return alpha(0f, 1f);
    }

    public AnimationBuilder fadeOut() {
        return alpha(1f, 0f);
    }

    public AnimationBuilder zoomIn() {
        return scaleX(0.45f, 1f).scaleY(0.45f, 1f).alpha(0f, 1f);
    }

    public AnimationBuilder zoomOut() {
        return scaleX(1f, 0.5f).scaleY(1f, 0.5f).alpha(1f, 0f);
    }

    public AnimationBuilder pulse() {
        return scaleX(1f, 1.1f, 1f).scaleY(1f, 1.1f, 1f);
    }

    public AnimationBuilder bounceIn() {
        return alpha(0f, 1f, 1f, 1f).scaleX(0.3f, 1.05f, 0.9f, 1f).scaleY(0.3f, 1.05f, 0.9f, 1f);
    }

    /**
     * Slides the views up from the bottom edge of their parent while fading them in. The distance is
     * measured when the animation starts.
     */
    public AnimationBuilder slideBottom() {
        mSlideBottom = true;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> AnimationBuilder custom(final AnimationListener.Update<V> update, float... values) {
        for (final View view : mViews) {
            ValueAnimator animator = ValueAnimator.ofFloat(values);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    update.update((V) view, (Float) animation.getAnimatedValue());
                }
            });
            mAnimators.add(animator);
        }
        return this;
    }

    public AnimationBuilder duration(long duration) {
        mViewAnimator.setDuration(duration);
        return this;
    }

    public AnimationBuilder startDelay(long startDelay) {
        mViewAnimator.setStartDelay(startDelay);
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        mViewAnimator.setInterpolator(interpolator);
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start startListener) {
        mViewAnimator.setStartListener(startListener);
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stopListener) {
        mViewAnimator.setStopListener(stopListener);
        return this;
    }

    /** The views run together with this set. */
    public AnimationBuilder andAnimate(View... views) {
        return mViewAnimator.addAnimationBuilder(views);
    }

    /** The views run after this set has ended. */
    public AnimationBuilder thenAnimate(View... views) {
        return mViewAnimator.thenAnimate(views);
    }

    public ViewAnimator start() {
        return mViewAnimator.start();
    }

    List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>(mAnimators);
        if (mSlideBottom) {
            for (View view : mViews) {
                float distance = view.getHeight();
                if (view.getParent() instanceof ViewGroup && ((ViewGroup) view.getParent()).getHeight() > 0) {
                    distance = ((ViewGroup) view.getParent()).getHeight() - view.getTop();
                }
                animators.add(ObjectAnimator.ofFloat(view, "translationY", distance, 0f));
                animators.add(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
            }
        }
        return animators;
    }
}
