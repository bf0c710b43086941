/*
 * Binds nine MainActivity view fields to views found by id and clears them on unbind. The fields
 * cover the bottom tabs, the download progress area, the toolbar views, an indicator image and the
 * content frame. The one-argument constructor uses the window's decor view as the search root.
 * unbind nulls the target reference first, so a second call throws IllegalStateException.
 */
package com.daltetia.aware.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the layout or the view is not of the
    // requested class; the quoted field name identifies the field in that error.
    target.baseBottomTabs = Utils.findRequiredViewAsType(source, R.id.base_bottom_tabs, "field 'baseBottomTabs'", TabLayout.class);
    target.downloadsProgress = Utils.findRequiredViewAsType(source, R.id.base_downloads_progress, "field 'downloadsProgress'", RelativeLayout.class);
    target.downloadPercent = Utils.findRequiredViewAsType(source, R.id.base_downloads_percent, "field 'downloadPercent'", ZTextView.class);
    target.downloadCount = Utils.findRequiredViewAsType(source, R.id.base_downloads_count, "field 'downloadCount'", ZTextView.class);
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageButton.class);
    // The left toolbar icon id is bound to the field named appBarLeftLogo, so renaming either side
    // must keep this pairing.
    target.appBarLeftLogo = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftLogo'", ImageButton.class);
    target.mindyIndicator = Utils.findRequiredViewAsType(source, R.id.mindy_indicator, "field 'mindyIndicator'", ImageView.class);
    target.baseFrameLayout = Utils.findRequiredViewAsType(source, R.id.base_content_fragment, "field 'baseFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity holds no references to the bound views.
    target.baseBottomTabs = null;
    target.downloadsProgress = null;
    target.downloadPercent = null;
    target.downloadCount = null;
    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftLogo = null;
    target.mindyIndicator = null;
    target.baseFrameLayout = null;
  }
}
