// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): a ViewPager that plays the WoWo
// animations added to it as its scroll position changes.
package com.nightonke.wowoviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.nightonke.wowoviewpager.Animation.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

public class WoWoViewPager extends ViewPager {

    private final List<ViewAnimation> mViewAnimations = new ArrayList<>();
    private boolean mReady;

    public WoWoViewPager(Context context) {
        this(context, null);
    }

    public WoWoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mReady) {
                    playAnimations(position, positionOffset);
                }
            }
        });
    }

    public WoWoViewPager addAnimation(ViewAnimation viewAnimation) {
        mViewAnimations.add(viewAnimation);
        return this;
    }

    /** From now on the animations follow the scroll; the views are set for the current page at once. */
    public void ready() {
        mReady = true;
        playAnimations(getCurrentItem(), 0f);
    }

    private void playAnimations(int position, float positionOffset) {
        for (ViewAnimation viewAnimation : mViewAnimations) {
            viewAnimation.play(position, positionOffset);
        }
    }
}
