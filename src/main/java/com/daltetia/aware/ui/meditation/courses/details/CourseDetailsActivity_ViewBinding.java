/*
 * Looks up each view field of CourseDetailsActivity by resource id in a source view, checks it
 * against the field's widget type and assigns it, then nulls every one of those fields in unbind.
 * A binding is single-use: unbind drops its target reference first, so a second call throws.
 * Construction must come after the activity's layout is inflated, because every lookup is
 * required.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class CourseDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the binding as spent.
     */
    private CourseDetailsActivity target;

    public CourseDetailsActivity_ViewBinding(CourseDetailsActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's hierarchy
        // can be found, the app bar views included.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Binds from any root view; lookups run in the order below, so if one throws, the fields above
     * it are already set and those below it stay null.
     */
    public CourseDetailsActivity_ViewBinding(CourseDetailsActivity target, View source) {
        this.target = target;

        // Each findRequiredViewAsType throws if the id is missing or the view has another type,
        // and the quoted field name appears in the message.
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.course_nested_container, "field 'nestedScrollView'", NestedScrollView.class);
        target.courseName = Utils.findRequiredViewAsType(source, R.id.course_details_name, "field 'courseName'", ZTextView.class);
        target.courseTopLabel = Utils.findRequiredViewAsType(source, R.id.course_details_top_label, "field 'courseTopLabel'", ZTextView.class);
        target.courseDescp = Utils.findRequiredViewAsType(source, R.id.course_details_course_descp, "field 'courseDescp'", ZTextView.class);
        // courseDuration takes the view with id course_details_stats_days, so renaming either side
        // means updating this line.
        target.courseDuration = Utils.findRequiredViewAsType(source, R.id.course_details_stats_days, "field 'courseDuration'", ZTextView.class);
        target.courseCompletePercent = Utils.findRequiredViewAsType(source, R.id.course_stats_percent, "field 'courseCompletePercent'", ZTextView.class);
        target.courseDetailsContainer = Utils.findRequiredViewAsType(source, R.id.course_details_container, "field 'courseDetailsContainer'", LinearLayout.class);
        target.courseCompletedContainer = Utils.findRequiredViewAsType(source, R.id.course_completed_container, "field 'courseCompletedContainer'", LinearLayout.class);
        target.knowMoreContainer = Utils.findRequiredViewAsType(source, R.id.course_details_know_more_container, "field 'knowMoreContainer'", LinearLayout.class);
        // The daily guide lookups bind a RelativeLayout container plus ZTextView description and
        // status views.
        target.courseDailyGuideBottomLayout = Utils.findRequiredViewAsType(source, R.id.course_details_daily_guide_bottom_layout, "field 'courseDailyGuideBottomLayout'", RelativeLayout.class);
        target.courseDailyGuideDescp = Utils.findRequiredViewAsType(source, R.id.course_details_daily_guide_descp, "field 'courseDailyGuideDescp'", ZTextView.class);
        target.courseDailyGuideLockedStatus = Utils.findRequiredViewAsType(source, R.id.course_details_daily_guide_status, "field 'courseDailyGuideLockedStatus'", ZTextView.class);
        target.startCourse = Utils.findRequiredViewAsType(source, R.id.course_details_start_course, "field 'startCourse'", ZTextView.class);
        target.courseStartDailyGuide = Utils.findRequiredViewAsType(source, R.id.course_details_start_daily_guide, "field 'courseStartDailyGuide'", ZTextView.class);
        // knowMore is a RelativeLayout and knowMoreArrow an ImageView, so the layout must use
        // those classes or their subclasses for these ids.
        target.knowMore = Utils.findRequiredViewAsType(source, R.id.course_details_know_more, "field 'knowMore'", RelativeLayout.class);
        target.knowMoreArrow = Utils.findRequiredViewAsType(source, R.id.course_details_know_more_arrow, "field 'knowMoreArrow'", ImageView.class);
        target.knowMoreLayout = Utils.findRequiredViewAsType(source, R.id.course_details_know_more_layout, "field 'knowMoreLayout'", LinearLayout.class);
        // Only the RecyclerView references are bound here; no adapter or layout manager is set.
        target.courseTechniquesRvList = Utils.findRequiredViewAsType(source, R.id.know_more_techniques_rvlist, "field 'courseTechniquesRvList'", RecyclerView.class);
        target.courseEnergizersRvList = Utils.findRequiredViewAsType(source, R.id.know_more_energizers_rvlist, "field 'courseEnergizersRvList'", RecyclerView.class);
        // The app bar title and icons use shared app_bar_* ids; if the hierarchy holds several
        // views with one id, the first that findViewById finds is bound.
        target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
        target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageButton.class);
        target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
        // The action row binds download, favourite and share as LinearLayout containers, and their
        // label and icon children are bound separately.
        target.courseActions = Utils.findRequiredViewAsType(source, R.id.course_actions_layout, "field 'courseActions'", LinearLayout.class);
        target.downloadCourse = Utils.findRequiredViewAsType(source, R.id.course_download, "field 'downloadCourse'", LinearLayout.class);
        target.downloadLabel = Utils.findRequiredViewAsType(source, R.id.course_download_label, "field 'downloadLabel'", ZTextView.class);
        target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.course_download_icon, "field 'downloadIcon'", ImageView.class);
        target.courseFav = Utils.findRequiredViewAsType(source, R.id.course_fav, "field 'courseFav'", LinearLayout.class);
        target.favTitle = Utils.findRequiredViewAsType(source, R.id.course_fav_title, "field 'favTitle'", ZTextView.class);
        target.favIcon = Utils.findRequiredViewAsType(source, R.id.course_fav_icon, "field 'favIcon'", ImageView.class);
        // Bound as the support ContentLoadingProgressBar, so the view with id
        // course_download_progress must be that class or a subclass.
        target.contentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.course_download_progress, "field 'contentLoadingProgressBar'", ContentLoadingProgressBar.class);
        target.courseShare = Utils.findRequiredViewAsType(source, R.id.course_share, "field 'courseShare'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is cleared, so the views can still be nulled through
        // that reference.
        CourseDetailsActivity target = this.target;
        // Calling unbind twice throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field stops the activity from holding its views, and reading any of them
        // after unbind gives null.
        target.nestedScrollView = null;
        target.courseName = null;
        target.courseTopLabel = null;
        target.courseDescp = null;
        target.courseDuration = null;
        target.courseCompletePercent = null;
        target.courseDetailsContainer = null;
        target.courseCompletedContainer = null;
        target.knowMoreContainer = null;
        target.courseDailyGuideBottomLayout = null;
        target.courseDailyGuideDescp = null;
        target.courseDailyGuideLockedStatus = null;
        target.startCourse = null;
        target.courseStartDailyGuide = null;
        target.knowMore = null;
        target.knowMoreArrow = null;
        target.knowMoreLayout = null;
        target.courseTechniquesRvList = null;
        target.courseEnergizersRvList = null;
        target.appBarTitle = null;
        target.appbarRightIcon = null;
        target.appBarLeftIcon = null;
        target.courseActions = null;
        target.downloadCourse = null;
        target.downloadLabel = null;
        target.downloadIcon = null;
        target.courseFav = null;
        target.favTitle = null;
        target.favIcon = null;
        target.contentLoadingProgressBar = null;
        target.courseShare = null;
    }
}
