/*
 * Connects the fragment's three view fields to views inside a root view and later clears them.
 * ButterKnife.bind(this, rootView) in the fragment creates this class; the constructor looks up
 * each ID in source and fails if a view is missing or has the wrong type. unbind nulls the fields
 * and the target reference.
 */
package com.daltetia.aware.ui.more.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class MindySettingsFragment_ViewBinding implements Unbinder {
  private MindySettingsFragment target;

  public MindySettingsFragment_ViewBinding(MindySettingsFragment target, View source) {
    this.target = target;

    target.muteMindy = Utils
        .findRequiredViewAsType(source, R.id.mindy_settings_notif_switch, "field 'muteMindy'",
            SwitchCompat.class);
    target.savedTime = Utils.findRequiredViewAsType(source, R.id.settings_mindy_notif_time_set,
        "field 'savedTime'", Button.class);
    target.updateTime = Utils
        .findRequiredViewAsType(source, R.id.mindy_settings_notif_set_time, "field 'updateTime'",
            LinearLayout.class);
  }

  @Override
  public void unbind() {
    MindySettingsFragment target = this.target;
    // A second unbind call fails here because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.muteMindy = null;
    target.savedTime = null;
    target.updateTime = null;
  }
}
