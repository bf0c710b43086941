/*
 * Connects DailyReminderFragment's seven view fields to views found by id in the view passed in,
 * and nulls them again on unbind. Each lookup throws if its id is missing or the view is not of
 * the named type, so the layout must provide all seven.
 */
package com.daltetia.aware.ui.more.dailyreminder;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class DailyReminderFragment_ViewBinding implements Unbinder {
  private DailyReminderFragment target;

  @UiThread
  public DailyReminderFragment_ViewBinding(DailyReminderFragment target, View source) {
    this.target = target;

    // All seven fields are set here at once, so DailyReminderFragment can use any of them right
    // after binding.
    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.reminders_set_btn_edit, "field 'btnEdit'", TextView.class);
    target.txtHour = Utils.findRequiredViewAsType(source, R.id.reminders_set_hour, "field 'txtHour'", TextView.class);
    target.txtMins = Utils.findRequiredViewAsType(source, R.id.reminders_set_mins, "field 'txtMins'", TextView.class);
    target.labelAm = Utils.findRequiredViewAsType(source, R.id.reminders_set_label_am, "field 'labelAm'", TextView.class);
    target.labelPm = Utils.findRequiredViewAsType(source, R.id.reminders_set_label_pm, "field 'labelPm'", TextView.class);
    // The toggle must be a ToggleButton, because the fragment reads and sets its checked state and
    // listens for changes.
    target.toggleReminders = Utils.findRequiredViewAsType(source, R.id.reminders_set_toggle, "field 'toggleReminders'", ToggleButton.class);
    target.remindersLayout = Utils.findRequiredViewAsType(source, R.id.reminders_set_layout, "field 'remindersLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DailyReminderFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling drops the fragment's references to the old views.
    target.btnEdit = null;
    target.txtHour = null;
    target.txtMins = null;
    target.labelAm = null;
    target.labelPm = null;
    target.toggleReminders = null;
    target.remindersLayout = null;
  }
}
