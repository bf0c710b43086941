/*
 * Connects SettingsFragment's four @BindView fields to views found in the inflated root, and
 * clears them again on unbind.
 */
package com.daltetia.aware.ui.more.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Each lookup must find a view of the given id and type; the quoted field name is used in the
    // error if it is missing.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.settings_rv, "field 'recyclerView'", RecyclerView.class);
    target.googleFitCheckbox = Utils.findRequiredViewAsType(source, R.id.google_fit_checkbox, "field 'googleFitCheckbox'", CheckBox.class);
    target.dndCheckbox = Utils.findRequiredViewAsType(source, R.id.dnd_checkbox, "field 'dndCheckbox'", CheckBox.class);
    target.logout = Utils.findRequiredViewAsType(source, R.id.item_profile_logout, "field 'logout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.googleFitCheckbox = null;
    target.dndCheckbox = null;
    target.logout = null;
  }
}
