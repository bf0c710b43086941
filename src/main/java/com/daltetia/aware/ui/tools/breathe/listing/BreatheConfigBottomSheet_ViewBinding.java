/*
 * Binds twenty-four views of the breathing configuration bottom sheet to fields of
 * BreatheConfigBottomSheet by id through ButterKnife, and clears them all in unbind. The caller
 * supplies the root view to search, because no constructor finds it from the target.
 * ConstraintLayout Group views are bound for the audio, duration, ambience, custom cycles, cycles
 * multiplier and how-to sections. A Group sets the visibility of all the views it references.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import android.support.constraint.Group;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.warkiz.widget.IndicatorSeekBar;

public class BreatheConfigBottomSheet_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses null to detect a repeat call.
     */
    private BreatheConfigBottomSheet target;

    /**
     * Each lookup throws if its id is missing under source or its view is not of the named class.
     * A layout change that drops or retypes one of these views therefore fails here, when the
     * binding is created.
     */
    public BreatheConfigBottomSheet_ViewBinding(BreatheConfigBottomSheet target, View source) {
        this.target = target;

        target.presetName = Utils.findRequiredViewAsType(source, R.id.preset_name, "field 'presetName'", ZTextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        // Two start-session views are bound from separate ids: one in the top bar and one as a
        // button.
        target.startSessionTopRight = Utils.findRequiredViewAsType(source, R.id.start, "field 'startSessionTopRight'", ZTextView.class);
        target.howToHeading = Utils.findRequiredViewAsType(source, R.id.txtHowToHeading, "field 'howToHeading'", TextView.class);
        target.btnStartSession = Utils.findRequiredViewAsType(source, R.id.btnStartSession, "field 'btnStartSession'", ZTextView.class);
        target.arrow = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_arrow, "field 'arrow'", ImageView.class);
        // A Group has no children of its own; it only sets the visibility of the views it
        // references in the layout.
        target.grpAudio = Utils.findRequiredViewAsType(source, R.id.groupAudio, "field 'grpAudio'", Group.class);
        target.grpDuration = Utils.findRequiredViewAsType(source, R.id.groupDuration, "field 'grpDuration'", Group.class);
        target.grpAmbience = Utils.findRequiredViewAsType(source, R.id.groupAmbient, "field 'grpAmbience'", Group.class);
        target.grpCreateCustomCycles = Utils.findRequiredViewAsType(source, R.id.groupCustomCycles, "field 'grpCreateCustomCycles'", Group.class);
        target.grpCyclesMultiplier = Utils.findRequiredViewAsType(source, R.id.groupCycles, "field 'grpCyclesMultiplier'", Group.class);
        target.grpHowTo = Utils.findRequiredViewAsType(source, R.id.groupHowTo, "field 'grpHowTo'", Group.class);
        target.switchAudioControl = Utils.findRequiredViewAsType(source, R.id.switchAudioControl, "field 'switchAudioControl'", Switch.class);
        // Both seek bars are the com.warkiz IndicatorSeekBar widget, so the layout views with
        // these ids must be of that type.
        target.seekBarCycles = Utils.findRequiredViewAsType(source, R.id.seekbarCycles, "field 'seekBarCycles'", IndicatorSeekBar.class);
        target.seekBarAmbientVolume = Utils.findRequiredViewAsType(source, R.id.seekbarAmbientVolume, "field 'seekBarAmbientVolume'", IndicatorSeekBar.class);
        target.txtAmbientVolumeValue = Utils.findRequiredViewAsType(source, R.id.txtAmbientVolumeValue, "field 'txtAmbientVolumeValue'", ZTextView.class);
        target.cyclesRatioDescp = Utils.findRequiredViewAsType(source, R.id.txtCycleRatios, "field 'cyclesRatioDescp'", TextView.class);
        target.cyclesMin = Utils.findRequiredViewAsType(source, R.id.txtCyclesMinValue, "field 'cyclesMin'", TextView.class);
        target.txtSessionDuration = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'txtSessionDuration'", TextView.class);
        target.radioGroupDuration = Utils.findRequiredViewAsType(source, R.id.radioGrpDuration, "field 'radioGroupDuration'", RadioGroup.class);
        // Bound as a RadioButton separately from its RadioGroup, giving direct access to that one
        // option.
        target.intermediateDuration1m16s = Utils.findRequiredViewAsType(source, R.id.txtDuration1m16s, "field 'intermediateDuration1m16s'", RadioButton.class);
        // The view under this id is required to be a WebView.
        target.webView = Utils.findRequiredViewAsType(source, R.id.txtHowToInstructions, "field 'webView'", WebView.class);
        target.createCustomCyclesLayout = Utils.findRequiredViewAsType(source, R.id.customCyclesLayout, "field 'createCustomCyclesLayout'", LinearLayout.class);
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        BreatheConfigBottomSheet target = this.target;
        // A second unbind reaches this, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field bound in the constructor is nulled here, so a newly bound view needs a
        // matching line in both places.
        target.presetName = null;
        target.scrollView = null;
        target.startSessionTopRight = null;
        target.howToHeading = null;
        target.btnStartSession = null;
        target.arrow = null;
        target.grpAudio = null;
        target.grpDuration = null;
        target.grpAmbience = null;
        target.grpCreateCustomCycles = null;
        target.grpCyclesMultiplier = null;
        target.grpHowTo = null;
        target.switchAudioControl = null;
        target.seekBarCycles = null;
        target.seekBarAmbientVolume = null;
        target.txtAmbientVolumeValue = null;
        target.cyclesRatioDescp = null;
        target.cyclesMin = null;
        target.txtSessionDuration = null;
        target.radioGroupDuration = null;
        target.intermediateDuration1m16s = null;
        target.webView = null;
        target.createCustomCyclesLayout = null;
        target.topBar = null;
    }
}
