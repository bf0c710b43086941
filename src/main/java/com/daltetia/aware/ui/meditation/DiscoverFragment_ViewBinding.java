/*
 * Binds DiscoverFragment's viewPager field to the discover_content_viewpager view when
 * ButterKnife.bind runs, and clears it again on unbind.
 */
package com.daltetia.aware.ui.meditation;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  public DiscoverFragment_ViewBinding(DiscoverFragment target, View source) {
    this.target = target;

    // Throws when the layout has no view with this id or that view is not a ViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.discover_content_viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DiscoverFragment target = this.target;
    // A second unbind throws because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
