/*
 * Butter Knife binding that finds six views under the given root view and stores them in the
 * fragment's fields, then nulls those fields on unbind. The constructor needs a view tree that
 * already holds these IDs, and unbind may run only once per binding.
 */
package com.daltetia.aware.ui.meditation;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class DiscoverSearchFragment_ViewBinding implements Unbinder {
  private DiscoverSearchFragment target;

  public DiscoverSearchFragment_ViewBinding(DiscoverSearchFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view is not of the given class,
    // and the quoted field name goes into that error message.
    target.searchListRv = Utils.findRequiredViewAsType(source, R.id.search_list_rv, "field 'searchListRv'", RecyclerView.class);
    target.searchResultsLayout = Utils.findRequiredViewAsType(source, R.id.search_results_layout, "field 'searchResultsLayout'", NestedScrollView.class);
    target.searchCloudImage = Utils.findRequiredViewAsType(source, R.id.search_cloud, "field 'searchCloudImage'", ImageView.class);
    target.btnBrowse = Utils.findRequiredViewAsType(source, R.id.search_browse, "field 'btnBrowse'", ZTextView.class);
    target.textPlaceholder = Utils.findRequiredViewAsType(source, R.id.search_text_placeholder, "field 'textPlaceholder'", ZTextView.class);
    target.placeHolderLayout = Utils.findRequiredViewAsType(source, R.id.search_placeholder_layout, "field 'placeHolderLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DiscoverSearchFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the old view tree.
    target.searchListRv = null;
    target.searchResultsLayout = null;
    target.searchCloudImage = null;
    target.btnBrowse = null;
    target.textPlaceholder = null;
    target.placeHolderLayout = null;
  }
}
