/*
 * ButterKnife binder that fills ToolsFragment's four view fields by id from the given root view
 * and clears them again on unbind. ToolsFragment.onCreateView reaches it through ButterKnife.bind.
 */
package com.daltetia.aware.ui.tools;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.RoundedCornerLayout;

public class ToolsFragment_ViewBinding implements Unbinder {
  private ToolsFragment target;

  @UiThread
  public ToolsFragment_ViewBinding(ToolsFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent or the view has another
    // type.
    target.viewGradientBreathe = Utils.findRequiredViewAsType(source, R.id.view_gradient_breathe, "field 'viewGradientBreathe'", ImageView.class);
    target.viewGradientAmb = Utils.findRequiredViewAsType(source, R.id.view_gradient_ambient, "field 'viewGradientAmb'", ImageView.class);
    target.toolsAmbientItem = Utils.findRequiredViewAsType(source, R.id.item_tools_ambient, "field 'toolsAmbientItem'", RoundedCornerLayout.class);
    target.toolsBreatheItem = Utils.findRequiredViewAsType(source, R.id.item_tools_breathe, "field 'toolsBreatheItem'", RoundedCornerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolsFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewGradientBreathe = null;
    target.viewGradientAmb = null;
    target.toolsAmbientItem = null;
    target.toolsBreatheItem = null;
  }
}
