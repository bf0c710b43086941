/*
 * Finds the energizer list view in the inflated layout, stores it in the fragment's field, and
 * clears that field on unbind. unbind works once: a second call throws IllegalStateException
 * because target is already null.
 */
package com.daltetia.aware.ui.home.energizers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class CourseEnergizersFragment_ViewBinding implements Unbinder {
  private CourseEnergizersFragment target;

  public CourseEnergizersFragment_ViewBinding(CourseEnergizersFragment target, View source) {
    this.target = target;

    target.rvEnergisersListView = Utils.findRequiredViewAsType(source, R.id.energizers_list, "field 'rvEnergisersListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CourseEnergizersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvEnergisersListView = null;
  }
}
