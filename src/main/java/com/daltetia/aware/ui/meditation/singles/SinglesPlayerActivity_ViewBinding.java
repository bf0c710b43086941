/*
 * Looks up each view the singles player screen needs by resource id, casts it and stores it in the
 * matching field of the activity, and sets all those fields back to null on unbind. The
 * one-argument constructor searches from the window's decor view, so it can only run after the
 * activity's layout is set. Utils.findRequiredViewAsType throws when a view is absent or has
 * another type, so a layout that drops or retypes one of these ids fails as soon as binding runs,
 * not later when the field is used.
 */
package com.daltetia.aware.ui.meditation.singles;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class SinglesPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; a null here afterwards is how unbind knows the
   * bindings are already cleared.
   */
  private SinglesPlayerActivity target;

  /**
   * Uses the whole window as the search root, so views anywhere in the activity, the app bar
   * included, are found.
   */
  public SinglesPlayerActivity_ViewBinding(SinglesPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup searches below source; the quoted text names the field in the exception message
   * when its view cannot be found or cast.
   */
  public SinglesPlayerActivity_ViewBinding(SinglesPlayerActivity target, View source) {
    this.target = target;

    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.singles_toggle, "field 'toggleButton'", ToggleButton.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.player_download_progress, "field 'downloadProgress'", DonutProgress.class);
    target.downloadProgressLayout = Utils.findRequiredViewAsType(source, R.id.player_download_progress_layout, "field 'downloadProgressLayout'", FrameLayout.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.singles_seekbar, "field 'mSeekbar'", AppCompatSeekBar.class);
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageView.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.playerSessionDetails = Utils.findRequiredViewAsType(source, R.id.player_session_details, "field 'playerSessionDetails'", LinearLayout.class);
    target.playerTitle = Utils.findRequiredViewAsType(source, R.id.player_session_title, "field 'playerTitle'", ZTextView.class);
    target.playerDescription = Utils.findRequiredViewAsType(source, R.id.player_session_description, "field 'playerDescription'", ZTextView.class);
    target.timeLayout = Utils.findRequiredViewAsType(source, R.id.start_end_time_layout, "field 'timeLayout'", LinearLayout.class);
    target.mProgressTime = Utils.findRequiredViewAsType(source, R.id.player_start_time, "field 'mProgressTime'", ZTextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.player_end_time, "field 'mEndTime'", ZTextView.class);
    target.playerControlLayout = Utils.findRequiredViewAsType(source, R.id.player_control_layout, "field 'playerControlLayout'", RelativeLayout.class);
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekbar, "field 'volumeSeekBar'", AppCompatSeekBar.class);
    target.ambienceVolController = Utils.findRequiredViewAsType(source, R.id.ambience_volume_controller, "field 'ambienceVolController'", LinearLayout.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.player_skip, "field 'skip'", ImageView.class);
    target.rewind = Utils.findRequiredViewAsType(source, R.id.player_rewind, "field 'rewind'", ImageView.class);
  }

  @Override
  public void unbind() {
    SinglesPlayerActivity target = this.target;
    // Taking the target into a local and nulling the field before clearing views makes a second
    // unbind throw instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor needs a matching null here, so the activity keeps no
    // reference to its views after unbinding.
    target.toggleButton = null;
    target.downloadProgress = null;
    target.downloadProgressLayout = null;
    target.mSeekbar = null;
    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.playerSessionDetails = null;
    target.playerTitle = null;
    target.playerDescription = null;
    target.timeLayout = null;
    target.mProgressTime = null;
    target.mEndTime = null;
    target.playerControlLayout = null;
    target.volumeSeekBar = null;
    target.ambienceVolController = null;
    target.skip = null;
    target.rewind = null;
  }
}
