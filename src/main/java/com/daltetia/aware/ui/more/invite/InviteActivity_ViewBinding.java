/*
 * Binds the eleven annotated view fields of InviteActivity to views found by id, and clears them
 * again on unbind. Each lookup is required and type-checked, so a missing id or a view of the
 * wrong class fails the binding with a message that names the field. The target is kept only so
 * that unbind can reach it.
 */
package com.daltetia.aware.ui.more.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

// @formatter:off
public class InviteActivity_ViewBinding implements Unbinder {
  private InviteActivity target;

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target) {
    // The single-argument form searches the whole window's decor view, so it needs the layout in
    // place. The activity binds immediately after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    this.target = target;

    target.mInviteFriend = Utils.findRequiredViewAsType(source, R.id.invite_friend, "field 'mInviteFriend'", ZTextView.class);
    target.mImageInvite = Utils.findRequiredViewAsType(source, R.id.img_invite_friend, "field 'mImageInvite'", ImageView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.invite_content_view, "field 'mContainer'", LinearLayout.class);
    target.mLabelsView = Utils.findRequiredViewAsType(source, R.id.invite_content_label_view, "field 'mLabelsView'", LinearLayout.class);
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageButton.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.inviteTitle = Utils.findRequiredViewAsType(source, R.id.invite_title, "field 'inviteTitle'", ZTextView.class);
    target.inviteDescription = Utils.findRequiredViewAsType(source, R.id.invite_description, "field 'inviteDescription'", ZTextView.class);
    target.contentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.invite_content_progress, "field 'contentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.invite_content_layout, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first one drops the target
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the activity drop its references to the views once unbind has
    // been called.
    target.mInviteFriend = null;
    target.mImageInvite = null;
    target.mContainer = null;
    target.mLabelsView = null;
    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.inviteTitle = null;
    target.inviteDescription = null;
    target.contentLoadingProgressBar = null;
    target.contentLayout = null;
  }
}
