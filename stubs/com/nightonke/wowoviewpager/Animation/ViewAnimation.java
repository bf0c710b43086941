// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): the WoWo animations of one view.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimation {

    private final View mView;
    // Kept in page order; animations of the same page keep the order they were added in.
    private final List<PageAnimation> mAnimations = new ArrayList<>();

    public ViewAnimation(View view) {
        mView = view;
    }

    public void add(PageAnimation animation) {
        int index = mAnimations.size();
        while (index > 0 && mAnimations.get(index - 1).getPage() > animation.getPage()) {
            index--;
        }
        mAnimations.add(index, animation);
    }

    /**
     * Puts the view where the pager's scroll says: animations of pages already passed are at their end,
     * the one of the current page at the scroll offset, and those still to come at their start (the
     * nearest one last, so it decides).
     */
    public void play(int position, float positionOffset) {
        for (int i = mAnimations.size() - 1; i >= 0; i--) {
            if (mAnimations.get(i).getPage() > position) {
                mAnimations.get(i).play(mView, 0f);
            }
        }
        for (PageAnimation animation : mAnimations) {
            if (animation.getPage() < position) {
                animation.play(mView, 1f);
            } else if (animation.getPage() == position) {
                animation.play(mView, positionOffset);
            }
        }
    }
}
