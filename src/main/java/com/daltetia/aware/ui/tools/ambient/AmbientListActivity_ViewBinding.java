/*
 * ButterKnife binder that assigns AmbientListActivity's seven bound views by id and nulls them on
 * unbind. ButterKnife.bind(this) in onCreate leads to the one-argument constructor.
 */
package com.daltetia.aware.ui.tools.ambient;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class AmbientListActivity_ViewBinding implements Unbinder {
  private AmbientListActivity target;

  @UiThread
  public AmbientListActivity_ViewBinding(AmbientListActivity target) {
    // Searches from the window's decor view, so setContentView must run first or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmbientListActivity_ViewBinding(AmbientListActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view is of a
    // different type, so the layout must contain all seven views.
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageButton.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.enableSoundSwitch = Utils.findRequiredViewAsType(source, R.id.ambient_setting_sounds_switch, "field 'enableSoundSwitch'", SwitchCompat.class);
    target.enableSoundSwitchText = Utils.findRequiredViewAsType(source, R.id.ambient_setting_sounds_switch_text, "field 'enableSoundSwitchText'", ZTextView.class);
    target.outAppSoundSwitch = Utils.findRequiredViewAsType(source, R.id.ambient_setting_outside_switch, "field 'outAppSoundSwitch'", SwitchCompat.class);
    target.outAppSoundSwitchText = Utils.findRequiredViewAsType(source, R.id.ambient_setting_outside_switch_text, "field 'outAppSoundSwitchText'", ZTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AmbientListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second unbind throw at the check above instead
    // of nulling the fields again.
    this.target = null;

    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.enableSoundSwitch = null;
    target.enableSoundSwitchText = null;
    target.outAppSoundSwitch = null;
    target.outAppSoundSwitchText = null;
  }
}
