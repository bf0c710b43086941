// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): translation animation played with the
// pager scroll (values are translationX/Y in pixels).
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoTranslationAnimation extends PageAnimation {

    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;

    private WoWoTranslationAnimation(Builder builder) {
        super(builder);
        mFromX = builder.mFromX;
        mToX = builder.mToX;
        mFromY = builder.mFromY;
        mToY = builder.mToY;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void apply(View view, float fraction) {
        view.setTranslationX(between(mFromX, mToX, fraction));
        view.setTranslationY(between(mFromY, mToY, fraction));
    }

    public static class Builder extends PageAnimation.Builder<Builder> {
        private float mFromX;
        private float mToX;
        private float mFromY;
        private float mToY;

        public Builder fromX(double fromX) {
            mFromX = (float) fromX;
            return this;
        }

        public Builder toX(double toX) {
            mToX = (float) toX;
            return this;
        }

        public Builder fromY(double fromY) {
            mFromY = (float) fromY;
            return this;
        }

        public Builder toY(double toY) {
            mToY = (float) toY;
            return this;
        }

        public WoWoTranslationAnimation build() {
            return new WoWoTranslationAnimation(this);
        }
    }
}
