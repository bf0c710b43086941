// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): base of the WoWo animations, each
// playing on one view while the pager scrolls from its page to the next.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public abstract class PageAnimation {

    private final int mPage;
    private final int mEase;

    protected PageAnimation(Builder<?> builder) {
        mPage = builder.mPage;
        mEase = builder.mEase;
    }

    public int getPage() {
        return mPage;
    }

    /**
     * Sets the view to where this animation is at the given progress (0 when its page is showing, 1 when
     * the next page is). An ease of 0 moves evenly; any other ease speeds up, then slows down.
     */
    void play(View view, float progress) {
        float fraction = Math.max(0f, Math.min(1f, progress));
        if (mEase != 0) {
            fraction = (float) (Math.cos((fraction + 1) * Math.PI) / 2.0) + 0.5f;
        }
        apply(view, fraction);
    }

    protected abstract void apply(View view, float fraction);

    protected static float between(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        private int mPage;
        private int mEase;

        public B page(int page) {
            mPage = page;
            return (B) this;
        }

        public B ease(int ease) {
            mEase = ease;
            return (B) this;
        }
    }
}
