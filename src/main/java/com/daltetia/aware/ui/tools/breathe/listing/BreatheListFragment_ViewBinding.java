/*
 * Connects the fragment's @BindView fields to views in the inflated layout and clears them again
 * on unbind; ButterKnife.bind in onCreateView goes through this. The constructor looks up each id
 * in the source view and checks the view's type, and unbind nulls the same nine fields.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class BreatheListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private BreatheListFragment target;

  public BreatheListFragment_ViewBinding(BreatheListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, and the quoted field name appears in the message.
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_details, "field 'headerLayout'", LinearLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerTitle'", ZTextView.class);
    target.headerDescp = Utils.findRequiredViewAsType(source, R.id.header_descp, "field 'headerDescp'", ZTextView.class);
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.header_icon, "field 'headerIcon'", ImageView.class);
    target.mRVBreathePresetsList = Utils.findRequiredViewAsType(source, R.id.breathe_presets_list, "field 'mRVBreathePresetsList'", RecyclerView.class);
    target.createCustomPreset = Utils.findRequiredViewAsType(source, R.id.breathe_create_custom, "field 'createCustomPreset'", LinearLayout.class);
    target.mRVCustomPresetsList = Utils.findRequiredViewAsType(source, R.id.breathe_custom_presets_list, "field 'mRVCustomPresetsList'", RecyclerView.class);
    target.savedLabel = Utils.findRequiredViewAsType(source, R.id.breathe_saved_label, "field 'savedLabel'", ZTextView.class);
    target.swipeToDelLabel = Utils.findRequiredViewAsType(source, R.id.breathe_swipe_to_del_label, "field 'swipeToDelLabel'", ZTextView.class);
  }

  @Override
  public void unbind() {
    BreatheListFragment target = this.target;
    // A second unbind throws IllegalStateException instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields stay null until the fragment is bound again.
    target.headerLayout = null;
    target.headerTitle = null;
    target.headerDescp = null;
    target.headerIcon = null;
    target.mRVBreathePresetsList = null;
    target.createCustomPreset = null;
    target.mRVCustomPresetsList = null;
    target.savedLabel = null;
    target.swipeToDelLabel = null;
  }
}
