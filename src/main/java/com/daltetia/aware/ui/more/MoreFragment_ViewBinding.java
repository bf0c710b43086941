/*
 * Connects MoreFragment's three view fields to views found by id in the inflated view and clears
 * them again on unbind. Each lookup throws if its id is missing or the view has a different type,
 * so the layout and field types must match.
 */
package com.daltetia.aware.ui.more;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class MoreFragment_ViewBinding implements Unbinder {
  private MoreFragment target;

  @UiThread
  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_more, "field 'recyclerView'", RecyclerView.class);
    target.subscribe = Utils.findRequiredViewAsType(source, R.id.more_item_subscribe, "field 'subscribe'", RelativeLayout.class);
    target.subscribeText = Utils.findRequiredViewAsType(source, R.id.more_item_text, "field 'subscribeText'", ZTextView.class);
  }

  @Override
  public void unbind() {
    MoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind call finds null and throws
    // IllegalStateException.
    this.target = null;

    // Nulling drops the fragment's references to the old views.
    target.recyclerView = null;
    target.subscribe = null;
    target.subscribeText = null;
  }
}
