/*
 * Binds the views of the singles details screen to fields of SinglesDetailsActivity and later
 * clears them. The constructor looks up each view by id under a root view and assigns it to the
 * matching field. unbind() nulls the same fields so the activity stops holding views after
 * teardown. The two steps are meant to run once each, in that order: a second unbind() fails.
 */
package com.daltetia.aware.ui.meditation.singles.details;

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

import de.hdodenhof.circleimageview.CircleImageView;

public class SinglesDetailsActivity_ViewBinding implements Unbinder {
  private SinglesDetailsActivity target;

  public SinglesDetailsActivity_ViewBinding(SinglesDetailsActivity target) {
    // For an activity, the window's decor view is the root, so every id is searched across the
    // whole window layout.
    this(target, target.getWindow().getDecorView());
  }

  public SinglesDetailsActivity_ViewBinding(SinglesDetailsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is absent from the layout or the view is
    // not of the given class. The quoted field name appears in that error message, so a layout
    // change surfaces here rather than as a later NullPointerException.
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageView.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.singlesName = Utils.findRequiredViewAsType(source, R.id.singles_details_name, "field 'singlesName'", ZTextView.class);
    target.singlesDescp = Utils.findRequiredViewAsType(source, R.id.singles_details_descp, "field 'singlesDescp'", ZTextView.class);
    target.singlesIntroItemName = Utils.findRequiredViewAsType(source, R.id.singles_exercise_name, "field 'singlesIntroItemName'", ZTextView.class);
    target.singlesIntroItemSubText = Utils.findRequiredViewAsType(source, R.id.singles_exercise_sub_text, "field 'singlesIntroItemSubText'", ZTextView.class);
    target.introDownloadAction = Utils.findRequiredViewAsType(source, R.id.singles_exercise_download_icon, "field 'introDownloadAction'", ImageButton.class);
    target.introDownloadSingleLayout = Utils.findRequiredViewAsType(source, R.id.singles_exercise_download_layout, "field 'introDownloadSingleLayout'", LinearLayout.class);
    target.introListItem = Utils.findRequiredViewAsType(source, R.id.singles_exercise_list_item, "field 'introListItem'", LinearLayout.class);
    target.authorName = Utils.findRequiredViewAsType(source, R.id.master_author_name, "field 'authorName'", ZTextView.class);
    target.authorThumbnail = Utils.findRequiredViewAsType(source, R.id.master_author_thumbnail, "field 'authorThumbnail'", CircleImageView.class);
    target.viewProfile = Utils.findRequiredViewAsType(source, R.id.master_view_profile, "field 'viewProfile'", ZTextView.class);
    target.authorDetails = Utils.findRequiredViewAsType(source, R.id.author_details, "field 'authorDetails'", RelativeLayout.class);
    target.exercisesRv = Utils.findRequiredViewAsType(source, R.id.singles_exercise_list, "field 'exercisesRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SinglesDetailsActivity target = this.target;
    // A null target means unbind() already ran. Failing loudly stops a double unbind from going
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even a failure while clearing
    // leaves this binding marked as cleared.
    this.target = null;

    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.singlesName = null;
    target.singlesDescp = null;
    target.singlesIntroItemName = null;
    target.singlesIntroItemSubText = null;
    target.introDownloadAction = null;
    target.introDownloadSingleLayout = null;
    target.introListItem = null;
    target.authorName = null;
    target.authorThumbnail = null;
    target.viewProfile = null;
    target.authorDetails = null;
    target.exercisesRv = null;
  }
}
