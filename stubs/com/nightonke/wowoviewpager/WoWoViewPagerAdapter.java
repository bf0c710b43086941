// Stand-in for the WoWoViewPager library (com.nightonke.wowoviewpager): an adapter of empty, see-through pages,
// so the views animated over the pager show through while it scrolls.
package com.nightonke.wowoviewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WoWoViewPagerAdapter extends FragmentStatePagerAdapter {

    private final int mCount;

    private WoWoViewPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        mCount = count;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Fragment getItem(int position) {
        return new PageFragment();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class Builder {
        private FragmentManager mFragmentManager;
        private int mCount;

        public Builder fragmentManager(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
            return this;
        }

        public Builder count(int count) {
            mCount = count;
            return this;
        }

        public WoWoViewPagerAdapter build() {
            return new WoWoViewPagerAdapter(mFragmentManager, mCount);
        }
    }
}
