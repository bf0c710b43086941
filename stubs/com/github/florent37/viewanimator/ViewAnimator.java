// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator): runs the chained property
// animations together in one AnimatorSet; thenAnimate() starts the next set when this one ends.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    /**
     * 300 ms here; the ViewAnimator library defaults to 3000 ms.
     */
    private static final long DEFAULT_DURATION = 300;

    private final List<AnimationBuilder> mBuilders = new ArrayList<>();
    private long mDuration = DEFAULT_DURATION;
    private long mStartDelay = 0;
    private Interpolator mInterpolator;
    private AnimationListener.Start mStartListener;
    private AnimationListener.Stop mStopListener;
    private ViewAnimator mPrev;
    private ViewAnimator mNext;

    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addAnimationBuilder(views);
    }

    AnimationBuilder addAnimationBuilder(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        mBuilders.add(builder);
        return builder;
    }

    AnimationBuilder thenAnimate(View... views) {
        ViewAnimator next = new ViewAnimator();
        next.mPrev = this;
        mNext = next;
        return next.addAnimationBuilder(views);
    }

    void setDuration(long duration) {
        mDuration = duration;
    }

    void setStartDelay(long startDelay) {
        mStartDelay = startDelay;
    }

    void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    void setStartListener(AnimationListener.Start startListener) {
        mStartListener = startListener;
    }

    void setStopListener(AnimationListener.Stop stopListener) {
        mStopListener = stopListener;
    }

    /**
     * Starts the first set of the chain; each following set starts when the one before it ends.
     */
    public ViewAnimator start() {
        ViewAnimator first = this;
        while (first.mPrev != null) {
            first = first.mPrev;
        }
        first.run();
        return this;
    }

    private void run() {
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder builder : mBuilders) {
            animators.addAll(builder.createAnimators());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(mDuration);
        set.setStartDelay(mStartDelay);
        if (mInterpolator != null) {
            set.setInterpolator(mInterpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mStartListener != null) {
                    mStartListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mStopListener != null) {
                    mStopListener.onStop();
                }
                if (mNext != null) {
                    mNext.run();
                }
            }
        });
        set.start();
    }
}
