/*
 * Pages a list of prebuilt views in a ViewPager. instantiateItem attaches the view at a position
 * to the container and returns that same view as the page key. isViewFromObject matches pages to
 * keys by identity, and destroyItem detaches them. setData replaces the list and notifies the
 * pager, and because getItemPosition returns POSITION_NONE, every page is rebuilt after each
 * change.
 */
package com.daltetia.aware.ui.subscribe;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends PagerAdapter {

    private List<View> viewList = new ArrayList<>();

    public HomeAdapter() {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = viewList.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setData(List<View> viewList) {
        // When the caller passes this adapter's own list, for example one taken from getData, it
        // is copied first so that clear() does not empty the source before addAll runs.
        if (viewList == this.viewList) {
            viewList = new ArrayList<>(viewList);
        }
        this.viewList.clear();
        if (viewList != null && (!viewList.isEmpty())) {
            this.viewList.addAll(viewList);
        }
        notifyDataSetChanged();
    }

    List<View> getData() {
        if (this.viewList == null) {
            this.viewList = new ArrayList<>();
        }
        return this.viewList;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
