/*
 * Binds the nine views of the course details action row to the fields of their holder, and clears
 * them again later. The constructor looks each layout id up under the given source view and casts
 * it to the field's type. It fails at once when a view is missing. unbind nulls the same fields
 * and may run only once.
 */
package com.daltetia.aware.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class MasterCourseDetailsActivity$StubView_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks the bindings as already cleared.
   */
  private MasterCourseDetailsActivity.StubView target;

  @UiThread
  public MasterCourseDetailsActivity$StubView_ViewBinding(MasterCourseDetailsActivity.StubView target,
      View source) {
    this.target = target;

    // Each lookup requires the id under source with the stated type; the quoted field name goes
    // into the failure message so a broken layout names the field.
    target.courseActions = Utils.findRequiredViewAsType(source, R.id.course_actions_layout, "field 'courseActions'", LinearLayout.class);
    target.downloadCourse = Utils.findRequiredViewAsType(source, R.id.course_download, "field 'downloadCourse'", LinearLayout.class);
    target.downloadLabel = Utils.findRequiredViewAsType(source, R.id.course_download_label, "field 'downloadLabel'", ZTextView.class);
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.course_download_icon, "field 'downloadIcon'", ImageView.class);
    target.contentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.course_download_progress, "field 'contentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.courseFav = Utils.findRequiredViewAsType(source, R.id.course_fav, "field 'courseFav'", LinearLayout.class);
    target.favTitle = Utils.findRequiredViewAsType(source, R.id.course_fav_title, "field 'favTitle'", ZTextView.class);
    target.favIcon = Utils.findRequiredViewAsType(source, R.id.course_fav_icon, "field 'favIcon'", ImageView.class);
    target.courseShare = Utils.findRequiredViewAsType(source, R.id.course_share, "field 'courseShare'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MasterCourseDetailsActivity.StubView target = this.target;
    // A second unbind finds target null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseActions = null;
    target.downloadCourse = null;
    target.downloadLabel = null;
    target.downloadIcon = null;
    target.contentLoadingProgressBar = null;
    target.courseFav = null;
    target.favTitle = null;
    target.favIcon = null;
    target.courseShare = null;
  }
}
