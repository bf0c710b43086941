// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): alpha animation played with the pager scroll.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoAlphaAnimation extends PageAnimation {

    private final float mFrom;
    private final float mTo;

    private WoWoAlphaAnimation(Builder builder) {
        super(builder);
        mFrom = builder.mFrom;
        mTo = builder.mTo;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void apply(View view, float fraction) {
        view.setAlpha(between(mFrom, mTo, fraction));
    }

    public static class Builder extends PageAnimation.Builder<Builder> {
        private float mFrom = 1f;
        private float mTo = 1f;

        public Builder from(double from) {
            mFrom = (float) from;
            return this;
        }

        public Builder to(double to) {
            mTo = (float) to;
            return this;
        }

        public WoWoAlphaAnimation build() {
            return new WoWoAlphaAnimation(this);
        }
    }
}
