/*
 * Binds the catListSpinner field of CategoryCoursesFragment from an inflated view and clears it on
 * unbind. The constructor throws if the view lacks that id. A second unbind throws
 * IllegalStateException, because target is already null by then.
 */
package com.daltetia.aware.ui.meditation;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class CategoryCoursesFragment_ViewBinding implements Unbinder {
  private CategoryCoursesFragment target;

  public CategoryCoursesFragment_ViewBinding(CategoryCoursesFragment target, View source) {
    this.target = target;

    target.catListSpinner = Utils.findRequiredViewAsType(source, R.id.cat_list_spinner, "field 'catListSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    CategoryCoursesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.catListSpinner = null;
  }
}
