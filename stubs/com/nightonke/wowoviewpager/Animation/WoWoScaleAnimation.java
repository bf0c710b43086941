// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): scale animation played with the pager scroll.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoScaleAnimation extends PageAnimation {

    private final float mFromXY;
    private final float mToXY;

    private WoWoScaleAnimation(Builder builder) {
        super(builder);
        mFromXY = builder.mFromXY;
        mToXY = builder.mToXY;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void apply(View view, float fraction) {
        float scale = between(mFromXY, mToXY, fraction);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static class Builder extends PageAnimation.Builder<Builder> {
        private float mFromXY = 1f;
        private float mToXY = 1f;

        public Builder fromXY(double fromXY) {
            mFromXY = (float) fromXY;
            return this;
        }

        public Builder toXY(double toXY) {
            mToXY = (float) toXY;
            return this;
        }

        public WoWoScaleAnimation build() {
            return new WoWoScaleAnimation(this);
        }
    }
}
