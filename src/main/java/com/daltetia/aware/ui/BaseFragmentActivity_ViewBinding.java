/*
 * Binds the three toolbar view fields of BaseFragmentActivity to views found by id, and clears
 * them again on unbind.
 */
package com.daltetia.aware.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class BaseFragmentActivity_ViewBinding implements Unbinder {
  private BaseFragmentActivity target;

  @UiThread
  public BaseFragmentActivity_ViewBinding(BaseFragmentActivity target) {
    // Without an explicit root, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseFragmentActivity_ViewBinding(BaseFragmentActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted field name
    // goes into that error message.
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageView.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragmentActivity target = this.target;
    // A second unbind throws, since the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
  }
}
