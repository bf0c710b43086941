/*
 * Finds each bound view of EnergizerPlayerActivity by its id and assigns it to the matching field,
 * and unbind clears them all again. The one-argument constructor searches the activity's window
 * decor view, so it can find views only after setContentView has run.
 */
package com.daltetia.aware.ui.home.energizers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class EnergizerPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind; a second unbind then throws.
   */
  private EnergizerPlayerActivity target;

  @UiThread
  public EnergizerPlayerActivity_ViewBinding(EnergizerPlayerActivity target) {
    // The decor view is the root of everything set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnergizerPlayerActivity_ViewBinding(EnergizerPlayerActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws with the field name
    // in the message, so no field is left null.
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageView.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.mProgressTime = Utils.findRequiredViewAsType(source, R.id.player_start_time, "field 'mProgressTime'", ZTextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.player_end_time, "field 'mEndTime'", ZTextView.class);
    target.timeLayout = Utils.findRequiredViewAsType(source, R.id.start_end_time_layout, "field 'timeLayout'", LinearLayout.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.player_download_progress, "field 'downloadProgress'", DonutProgress.class);
    target.downloadProgressLayout = Utils.findRequiredViewAsType(source, R.id.player_download_progress_layout, "field 'downloadProgressLayout'", FrameLayout.class);
    target.playerSessionDetails = Utils.findRequiredViewAsType(source, R.id.player_session_details, "field 'playerSessionDetails'", LinearLayout.class);
    target.playerTitle = Utils.findRequiredViewAsType(source, R.id.player_session_title, "field 'playerTitle'", ZTextView.class);
    target.playerDescription = Utils.findRequiredViewAsType(source, R.id.player_session_description, "field 'playerDescription'", ZTextView.class);
    target.playerControlLayout = Utils.findRequiredViewAsType(source, R.id.player_control_layout, "field 'playerControlLayout'", RelativeLayout.class);
    // Only volumeSeekBar is bound here. The static main seek bar and the play/pause toggle are set
    // in onCreate with findViewById instead.
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekbar, "field 'volumeSeekBar'", AppCompatSeekBar.class);
    target.ambienceVolController = Utils.findRequiredViewAsType(source, R.id.ambience_volume_controller, "field 'ambienceVolController'", LinearLayout.class);
    target.sessionIcon = Utils.findRequiredViewAsType(source, R.id.player_session_icon, "field 'sessionIcon'", ImageView.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.player_skip, "field 'skip'", ImageView.class);
    target.rewind = Utils.findRequiredViewAsType(source, R.id.player_rewind, "field 'rewind'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnergizerPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call reaches the guard above.
    this.target = null;

    // Only the bound fields are nulled; the static seek bar and toggle keep their views.
    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.mProgressTime = null;
    target.mEndTime = null;
    target.timeLayout = null;
    target.downloadProgress = null;
    target.downloadProgressLayout = null;
    target.playerSessionDetails = null;
    target.playerTitle = null;
    target.playerDescription = null;
    target.playerControlLayout = null;
    target.volumeSeekBar = null;
    target.ambienceVolController = null;
    target.sessionIcon = null;
    target.skip = null;
    target.rewind = null;
  }
}
