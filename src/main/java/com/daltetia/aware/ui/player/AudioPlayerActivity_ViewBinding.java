/*
 * Connects AudioPlayerActivity's view fields to the views of its layout through ButterKnife, and
 * clears them again. The constructor looks up each view by id under the given root and casts it to
 * the field's type, failing at once if a view is absent or of another type. unbind nulls every
 * field and refuses a second call. The one-argument constructor uses the window's decor view as
 * root, so it must run after the content view is set.
 */
package com.daltetia.aware.ui.player;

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

public class AudioPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null target is how a repeated unbind is detected.
   */
  private AudioPlayerActivity target;

  @UiThread
  public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target) {
    // The decor view holds the whole window, so every id of the activity's content can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is absent or the view is
    // of another type; the quoted text serves only in that message.
    target.playerSessionDetails = Utils.findRequiredViewAsType(source, R.id.session_details, "field 'playerSessionDetails'", LinearLayout.class);
    target.playerControlLayout = Utils.findRequiredViewAsType(source, R.id.player_layout, "field 'playerControlLayout'", RelativeLayout.class);
    target.mProgressTime = Utils.findRequiredViewAsType(source, R.id.player_timer, "field 'mProgressTime'", ZTextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.session_duration, "field 'mEndTime'", ZTextView.class);
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'appBarTitle'", ZTextView.class);
    target.appBarRightIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_right_icon, "field 'appBarRightIcon'", ImageView.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.img_icon_toolbar_left, "field 'appBarLeftIcon'", ImageButton.class);
    target.playerTitle = Utils.findRequiredViewAsType(source, R.id.session_name, "field 'playerTitle'", ZTextView.class);
    target.playerDescription = Utils.findRequiredViewAsType(source, R.id.session_description, "field 'playerDescription'", ZTextView.class);
    target.ambienceVolController = Utils.findRequiredViewAsType(source, R.id.ambient_sound, "field 'ambienceVolController'", LinearLayout.class);
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.player_volume, "field 'volumeSeekBar'", AppCompatSeekBar.class);
    target.timeLayout = Utils.findRequiredViewAsType(source, R.id.player_time_layout, "field 'timeLayout'", LinearLayout.class);
    target.sessionIcon = Utils.findRequiredViewAsType(source, R.id.player_session_icon, "field 'sessionIcon'", ImageView.class);
    target.rightIconLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_right_icon_layout, "field 'rightIconLayout'", FrameLayout.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.player_donut_progress, "field 'downloadProgress'", DonutProgress.class);
    target.downloadProgressLayout = Utils.findRequiredViewAsType(source, R.id.download_progress_layout, "field 'downloadProgressLayout'", FrameLayout.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.skip_forward, "field 'skip'", ImageView.class);
    target.rewind = Utils.findRequiredViewAsType(source, R.id.rewind, "field 'rewind'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPlayerActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first one set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding holds no reference to the activity afterwards.
    this.target = null;

    // Nulling each field lets the views be collected; activity code that touches them after unbind
    // sees null.
    target.playerSessionDetails = null;
    target.playerControlLayout = null;
    target.mProgressTime = null;
    target.mEndTime = null;
    target.appBarTitle = null;
    target.appBarRightIcon = null;
    target.appBarLeftIcon = null;
    target.playerTitle = null;
    target.playerDescription = null;
    target.ambienceVolController = null;
    target.volumeSeekBar = null;
    target.timeLayout = null;
    target.sessionIcon = null;
    target.rightIconLayout = null;
    target.downloadProgress = null;
    target.downloadProgressLayout = null;
    target.skip = null;
    target.rewind = null;
  }
}
