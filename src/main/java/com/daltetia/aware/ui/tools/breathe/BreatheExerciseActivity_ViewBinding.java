/*
 * Binds twelve views of the breathing-exercise screen to fields of BreatheExerciseActivity by id
 * through ButterKnife, then clears them again in unbind. The one-argument constructor searches
 * under the activity window's decor view, and the two-argument one searches any root view it is
 * given. Every lookup fails if its view is absent or of the wrong type, so the layout must already
 * be in place when either constructor runs.
 */
package com.daltetia.aware.ui.tools.breathe;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class BreatheExerciseActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as cleared.
   */
  private BreatheExerciseActivity target;

  public BreatheExerciseActivity_ViewBinding(BreatheExerciseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BreatheExerciseActivity_ViewBinding(BreatheExerciseActivity target, View source) {
    this.target = target;

    // The quoted strings serve only as the field description in the exception raised when a lookup
    // fails.
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageView.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.changeConfig = Utils.findRequiredViewAsType(source, R.id.change_config, "field 'changeConfig'", ZTextView.class);
    // A Chronometer is required here; a view of another type under this id makes the lookup throw.
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    target.sessionCountDownTxt = Utils.findRequiredViewAsType(source, R.id.breath_session_start_counter, "field 'sessionCountDownTxt'", ZTextView.class);
    target.tickLayout = Utils.findRequiredViewAsType(source, R.id.test_tick_layout, "field 'tickLayout'", LinearLayout.class);
    target.tick = Utils.findRequiredViewAsType(source, R.id.tick, "field 'tick'", ImageView.class);
    target.breatheCycle = Utils.findRequiredViewAsType(source, R.id.breath_exercise_cycle, "field 'breatheCycle'", ZTextView.class);
    target.breatheCirclesLayout = Utils.findRequiredViewAsType(source, R.id.breathe_circles_layout, "field 'breatheCirclesLayout'", FrameLayout.class);
    target.mainContentView = Utils.findRequiredViewAsType(source, R.id.breath_content_view, "field 'mainContentView'", FrameLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.breathe_bottom_layout, "field 'bottomLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BreatheExerciseActivity target = this.target;
    // A second unbind call lands here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the views be freed while the activity object is still
    // alive.
    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.changeConfig = null;
    target.chronometer = null;
    target.sessionCountDownTxt = null;
    target.tickLayout = null;
    target.tick = null;
    target.breatheCycle = null;
    target.breatheCirclesLayout = null;
    target.mainContentView = null;
    target.bottomLayout = null;
  }
}
