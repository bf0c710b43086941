/*
 * Connects FragmentProfile's eight view fields to the views of an inflated layout and later clears
 * them again. The constructor looks up each view by id in the source view and casts it to the
 * field's type. unbind then sets the target and every field back to null, so the fragment no
 * longer holds the views.
 */
package com.daltetia.aware.ui.more.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentProfile_ViewBinding implements Unbinder {
  private FragmentProfile target;

  public FragmentProfile_ViewBinding(FragmentProfile target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type, and the
    // description string names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_profile_stats, "field 'recyclerView'", RecyclerView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'profileName'", ZTextView.class);
    target.profileEmail = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'profileEmail'", ZTextView.class);
    target.profileBadge = Utils.findRequiredViewAsType(source, R.id.user_badge, "field 'profileBadge'", ZTextView.class);
    target.loggedInUsing = Utils.findRequiredViewAsType(source, R.id.label_logged_in_using, "field 'loggedInUsing'", ZTextView.class);
    target.googleFitCheckbox = Utils.findRequiredViewAsType(source, R.id.google_fit_checkbox, "field 'googleFitCheckbox'", CheckBox.class);
    target.logout = Utils.findRequiredViewAsType(source, R.id.item_profile_logout, "field 'logout'", LinearLayout.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    FragmentProfile target = this.target;
    // Calling unbind a second time throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.profileName = null;
    target.profileEmail = null;
    target.profileBadge = null;
    target.loggedInUsing = null;
    target.googleFitCheckbox = null;
    target.logout = null;
    target.profileImage = null;
  }
}
