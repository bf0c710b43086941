/*
 * Uses Butter Knife to look up the activity's title, two app bar buttons, message list and
 * swipe-refresh layout, and stores them in the activity's fields. unbind later clears those
 * fields. Each lookup fails if the id is missing from the layout or the view found has a different
 * type. A binding can be unbound only once.
 */
package com.daltetia.aware.ui.mindy;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class MindyActivity_ViewBinding implements Unbinder {
  private MindyActivity target;

  public MindyActivity_ViewBinding(MindyActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public MindyActivity_ViewBinding(MindyActivity target, View source) {
    this.target = target;

    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageButton.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.rvMindyMessages = Utils.findRequiredViewAsType(source, R.id.mindy_rv_messages_list, "field 'rvMindyMessages'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mindy_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MindyActivity target = this.target;
    // target is nulled right after this check, so a second unbind throws here instead of silently
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.rvMindyMessages = null;
    target.swipeRefreshLayout = null;
  }
}
