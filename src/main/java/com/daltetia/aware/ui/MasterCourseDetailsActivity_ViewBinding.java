/*
 * Looks up twenty views of the course-details screen by resource id, stores them in
 * MasterCourseDetailsActivity's fields, and clears those fields again on unbind. All lookups
 * happen in the constructor against one root view, which by default is the window's decor view.
 * The activity's layout must therefore already be set when the binding is built. The binding holds
 * the activity only between construction and unbind, and unbind works once.
 */
package com.daltetia.aware.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class MasterCourseDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets this to null, and that is how a second unbind is
   * detected.
   */
  private MasterCourseDetailsActivity target;

  /**
   * Uses the window's decor view as the search root, so every view in the content set by
   * setContentView can be found.
   */
  public MasterCourseDetailsActivity_ViewBinding(MasterCourseDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent under source or the view is not of the given class, and
   * the quoted field name goes into that error. Because the exception propagates, the first
   * missing view stops the constructor and leaves every later field unassigned.
   */
  public MasterCourseDetailsActivity_ViewBinding(MasterCourseDetailsActivity target,
      View source) {
    this.target = target;

    target.courseHeroImage = Utils.findRequiredViewAsType(source, R.id.master_course_hero, "field 'courseHeroImage'", ImageView.class);
    target.courseDescp = Utils.findRequiredViewAsType(source, R.id.master_course_descp, "field 'courseDescp'", ZTextView.class);
    target.courseTitle = Utils.findRequiredViewAsType(source, R.id.master_course_title, "field 'courseTitle'", ZTextView.class);
    target.courseDgDescp = Utils.findRequiredViewAsType(source, R.id.master_course_dg_descp, "field 'courseDgDescp'", ZTextView.class);
    target.courseSessions = Utils.findRequiredViewAsType(source, R.id.master_course_stats_days, "field 'courseSessions'", ZTextView.class);
    target.courseResReads = Utils.findRequiredViewAsType(source, R.id.master_course_stats_reads, "field 'courseResReads'", ZTextView.class);
    target.courseResVideos = Utils.findRequiredViewAsType(source, R.id.master_course_stats_videos, "field 'courseResVideos'", ZTextView.class);
    target.startCourse = Utils.findRequiredViewAsType(source, R.id.master_course_start, "field 'startCourse'", ZTextView.class);
    target.startDailyGuide = Utils.findRequiredViewAsType(source, R.id.master_course_start_dg, "field 'startDailyGuide'", ZTextView.class);
    target.authorName = Utils.findRequiredViewAsType(source, R.id.master_course_author_name, "field 'authorName'", ZTextView.class);
    target.authorBio = Utils.findRequiredViewAsType(source, R.id.master_course_author_bio, "field 'authorBio'", HTMLZTextView.class);
    target.authorThumbnail = Utils.findRequiredViewAsType(source, R.id.master_course_author_thumbnail, "field 'authorThumbnail'", CircleImageView.class);
    target.authorBottomThumbnail = Utils.findRequiredViewAsType(source, R.id.master_course_author_thumbnail_bottom, "field 'authorBottomThumbnail'", CircleImageView.class);
    target.authorBottomName = Utils.findRequiredViewAsType(source, R.id.master_course_author_name_bottom, "field 'authorBottomName'", ZTextView.class);
    target.authorBottomTagline = Utils.findRequiredViewAsType(source, R.id.master_course_author_name_tagline, "field 'authorBottomTagline'", ZTextView.class);
    target.authorLinksLayout = Utils.findRequiredViewAsType(source, R.id.author_links, "field 'authorLinksLayout'", LinearLayout.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.master_course_close, "field 'close'", ImageView.class);
    target.viewAuthorProfile = Utils.findRequiredViewAsType(source, R.id.master_course_author_bottom_view_profile, "field 'viewAuthorProfile'", ZTextView.class);
    target.viewProfile = Utils.findRequiredViewAsType(source, R.id.master_course_view_profile, "field 'viewProfile'", ZTextView.class);
    target.stubCourseActions = Utils.findRequiredViewAsType(source, R.id.master_course_actions_stub, "field 'stubCourseActions'", ViewStub.class);
  }

  @Override
  public void unbind() {
    // Copies to a local and clears this.target before nulling the fields, so a repeated call hits
    // the null check and throws instead of quietly succeeding.
    MasterCourseDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity keeps no references to
    // the bound views after unbinding.
    target.courseHeroImage = null;
    target.courseDescp = null;
    target.courseTitle = null;
    target.courseDgDescp = null;
    target.courseSessions = null;
    target.courseResReads = null;
    target.courseResVideos = null;
    target.startCourse = null;
    target.startDailyGuide = null;
    target.authorName = null;
    target.authorBio = null;
    target.authorThumbnail = null;
    target.authorBottomThumbnail = null;
    target.authorBottomName = null;
    target.authorBottomTagline = null;
    target.authorLinksLayout = null;
    target.close = null;
    target.viewAuthorProfile = null;
    target.viewProfile = null;
    target.stubCourseActions = null;
  }
}
