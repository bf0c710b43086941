/*
 * Looks up the four views FragmentTimeline declares with BindView in an inflated layout and
 * assigns them to its fields; findRequiredViewAsType fails when an id is missing or has the wrong
 * type. unbind nulls those fields and drops the target.
 */
package com.daltetia.aware.ui.home.timeline;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class FragmentTimeline_ViewBinding implements Unbinder {
  private FragmentTimeline target;

  public FragmentTimeline_ViewBinding(FragmentTimeline target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.timeline_loading, "field 'loadingView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.timeline_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.bannerWebView = Utils.findRequiredViewAsType(source, R.id.aware_banner_web_view, "field 'bannerWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    FragmentTimeline target = this.target;
    // A second unbind finds the target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.bannerWebView = null;
  }
}
