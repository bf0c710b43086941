/*
 * Binds the fragment's two RecyclerView fields to views in an inflated layout, and clears them
 * again on unbind.
 */
package com.daltetia.aware.ui.home.resources;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class CourseResourcesFragment_ViewBinding implements Unbinder {
  private CourseResourcesFragment target;

  @UiThread
  public CourseResourcesFragment_ViewBinding(CourseResourcesFragment target, View source) {
    this.target = target;

    // Each view is required: Butter Knife throws if the id is missing or the view is not a
    // RecyclerView, and names the field in the message.
    target.rvVideos = Utils.findRequiredViewAsType(source, R.id.resource_rv_videos, "field 'rvVideos'", RecyclerView.class);
    target.rvReads = Utils.findRequiredViewAsType(source, R.id.resource_rv_reads, "field 'rvReads'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CourseResourcesFragment target = this.target;
    // A second unbind is rejected, because the target reference is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to the destroyed views.
    target.rvVideos = null;
    target.rvReads = null;
  }
}
