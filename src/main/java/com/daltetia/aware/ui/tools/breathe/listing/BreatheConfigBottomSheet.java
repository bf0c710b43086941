/*
 * Builds a bottom-sheet dialog for configuring a breathing session from a BreatheConfig and an
 * optional ModelBreathePreset passed in the fragment arguments. setupDialog inflates and binds the
 * views, then wires the listeners in a fixed order: the cycle multiplier or the custom step
 * sliders set the per-cycle timing, and the duration radio group turns that timing into a session
 * length and a total cycle count. A Gson deep copy of the incoming config is kept so that
 * cancelling restores it. Starting and cancelling are reported through OnActionListener, which
 * must be set before the user can tap or dismiss.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.ui.tools.breathe.TimePickerDialog;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;
import com.warkiz.widget.IndicatorSeekBar;

public class BreatheConfigBottomSheet extends BottomSheetDialogFragment {

    @BindView(R.id.grpHowTo) Group grpHowTo;
    @BindView(R.id.webView) WebView webView;
    @BindView(R.id.scrollView) NestedScrollView scrollView;
    @BindView(R.id.howToHeading) TextView howToHeading;
    @BindView(R.id.btnStartSession) ZTextView btnStartSession;
    @BindView(R.id.txtSessionDuration) TextView txtSessionDuration;
    @BindView(R.id.radioGroupDuration)
    RadioGroup radioGroupDuration;
    @BindView(R.id.grpDuration)
    Group grpDuration;
    @BindView(R.id.grpCyclesMultiplier)
    Group grpCyclesMultiplier;
    @BindView(R.id.grpAmbience)
    Group grpAmbience;
    @BindView(R.id.switchAudioControl)
    Switch switchAudioControl;
    @BindView(R.id.grpAudio)
    Group grpAudio;
    @BindView(R.id.seekBarAmbientVolume)
    IndicatorSeekBar seekBarAmbientVolume;
    @BindView(R.id.seekBarCycles)
    IndicatorSeekBar seekBarCycles;
    @BindView(R.id.cyclesMin)
    TextView cyclesMin;
    @BindView(R.id.cyclesRatioDescp)
    TextView cyclesRatioDescp;
    @BindView(R.id.txtAmbientVolumeValue)
    ZTextView txtAmbientVolumeValue;
    @BindView(R.id.intermediateDuration1m16s)
    RadioButton intermediateDuration1m16s;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.arrow) ImageView arrow;
    @BindView(R.id.startSessionTopRight) ZTextView startSessionTopRight;
    @BindView(R.id.grpCreateCustomCycles)
    Group grpCreateCustomCycles;
    @BindView(R.id.createCustomCyclesLayout)
    LinearLayout createCustomCyclesLayout;
    @BindView(R.id.presetName)
    ZTextView presetName;

    private Typeface font;
    private boolean durationPickerShown = false;
    private boolean isUserTappedCustomDuration = false;

    private ModelBreathePreset preset;
    private OnActionListener actionListener;
    private BreatheConfig breatheConfig;
    /**
     * Hiding the sheet cancels the dialog, which runs onCancel and restores the snapshot.
     * Collapsing scrolls the content back to the top after a 100 ms delay, and sliding drives the
     * arrow and top-bar animation.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                getDialog().cancel();
            }

            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        scrollView.smoothScrollTo(0, 0);
                    }
                }, 100);

            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            animateBottomSheetArrows(slideOffset);
        }
    };
    /**
     * The behavior attached to the sheet's parent view, looked up in setupDialog; later casts to
     * BottomSheetBehavior assume that lookup found one.
     */
    private CoordinatorLayout.Behavior behavior;
    /**
     * Maximum top-bar elevation, reached at a slide offset of 1; computed once in setupDialog.
     */
    private int elevationMultipler;
    /**
     * Snapshot of the config as it arrived, taken before any listener edits breatheConfig; it is
     * passed to startSession and resumeSession and restored by onCancel.
     */
    private BreatheConfig currConfig;

    /**
     * Step indices, used both as the slider tags and as positions in stepCycleNames, in the same
     * order.
     */
    private static final int INHALE = 0;
    private static final int INHALE_HOLD = 1;
    private static final int EXHALE = 2;
    private static final int EXHALE_HOLD = 3;

    /**
     * Current custom step lengths in seconds; they start at the same 7, 2, 7, 0 values the sliders
     * are given in setupCreateCustomCycles.
     */
    private int customInHaleDuration = 7;
    private int customInHaldeHold = 2;
    private int customExhaleDuration = 7;
    private int customExhaleHold = 0;

    /**
     * Argument keys: CONFIG must hold a BreatheConfig and PRESET_DATA may hold a
     * ModelBreathePreset.
     */
    public static String CONFIG = "config";
    public static String PRESET_DATA = "preset";

    /**
     * Public no-argument constructor, needed for the framework to recreate the fragment; data
     * comes only through the arguments.
     */
    public BreatheConfigBottomSheet() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_breathe_config, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        // Arguments must carry CONFIG; without a bundle breatheConfig is never assigned.
        Bundle bundle = getArguments();
        if (bundle != null) {
            breatheConfig = (BreatheConfig) bundle.getSerializable(CONFIG);
            preset = (ModelBreathePreset) bundle.getSerializable(PRESET_DATA);
            Gson gson = new Gson();
            // Serialising to JSON and parsing back yields an independent copy, so later edits to
            // breatheConfig leave currConfig unchanged.
            currConfig = gson.fromJson(gson.toJson(breatheConfig), BreatheConfig.class);
            if (breatheConfig == null)
                throw new NullPointerException("Breathe configuration missing");
            showDurations(breatheConfig.isDurationEnabled());
        }
        ((View) contentView.getParent()).setBackgroundColor(ContextCompat.getColor(contentView.getContext(), android.R.color.transparent)); // make  background transparent.

        /**
         * The bottom sheet behaviour is used here.
         */
        behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        // Only a BottomSheetBehavior receives the state and slide callback.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        if (preset != null && preset.getName() != null)
            presetName.setText(preset.getName() + "");
        // 8 scaled pixels passed through Utils.convertPixelsToDp and truncated to int.
        elevationMultipler = Float.valueOf(Utils.convertPixelsToDp(8 * Resources.getSystem().getDisplayMetrics().scaledDensity, getContext())).intValue();

        // The tutorial block appears only for a non-custom preset whose config asks for the
        // tutorial while the device is online; otherwise the arrow and the top-right start button
        // are hidden.
        if (preset != null && !preset.isCustom() && breatheConfig.isShowTutorial() && Utils.isOnline()) {
            grpHowTo.setVisibility(View.VISIBLE);
            startSessionTopRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the session with both the edited config and the untouched snapshot,
                    // the same call the main button makes.
                    actionListener.startSession(breatheConfig, currConfig);
                }
            });
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.clearCache(true);
            webView.loadUrl(breatheConfig.getTutorialUrl());
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming only ACTION_MOVE stops drags from scrolling the page, while taps
                    // and other events still reach the web view.
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
            webView.setScrollContainer(false);
            // A one-shot layout listener, because the heading's Y position is known only after
            // layout; it removes itself after the first pass.
            howToHeading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // peek height: heading position plus twice the action bar height
                    int y = (int) howToHeading.getY();
                    // For example, a heading at y=600 with a 56dp action bar at density 3 (168 px)
                    // gives a peek height of 936 px. If the attribute does not resolve, the peek
                    // is just the heading position.
                    int height = y;
                    TypedValue tv = new TypedValue();
                    if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                        height += actionBarHeight * 2;
                    }

                    ((BottomSheetBehavior) behavior).setPeekHeight(height);
                    // remove listener
                    howToHeading.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // listen scrolling
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldscrollX, int oldScrollY) {
                    // Above the heading the top-right button is hidden and the sheet collapses,
                    // but only on the change from visible, so the collapse is not requested on
                    // every scroll event.
                    if (scrollY < (int) howToHeading.getY()) {
                        if (startSessionTopRight.getVisibility() == View.VISIBLE) {
                            startSessionTopRight.setVisibility(View.GONE);
                            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    } else {
                        // Below the heading the top-right button is shown again; the GONE check
                        // makes this a one-time change per crossing.
                        if (startSessionTopRight.getVisibility() == View.GONE)
                            startSessionTopRight.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            grpHowTo.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            startSessionTopRight.setVisibility(View.GONE);
        }

        // The config flag shows the multiplier, but custom-cycle mode and custom presets hide it
        // again below.
        grpCyclesMultiplier.setVisibility(breatheConfig.isShow_multiplier() ? View.VISIBLE : View.GONE);

        // Custom-cycle mode replaces the multiplier with four step sliders and sizes the peek
        // height from the start button instead of the tutorial heading.
        if (breatheConfig.isCreateCustomCycle()) {
            grpCreateCustomCycles.setVisibility(View.VISIBLE);
            grpCyclesMultiplier.setVisibility(View.GONE);
            // Runs before the radio group listener is set, so the re-checks that the step sliders
            // trigger here apply no duration yet.
            setupCreateCustomCycles();
            btnStartSession.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // peek height: button position plus twice the action bar height
                    int y = (int) btnStartSession.getY();
                    // Same rule as the tutorial peek: the button's Y plus twice the action bar
                    // height.
                    int height = y;
                    TypedValue tv = new TypedValue();
                    if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                        height += actionBarHeight * 2;
                    }

                    ((BottomSheetBehavior) behavior).setPeekHeight(height);
                    // remove listener
                    btnStartSession.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        if (preset != null && preset.isCustom()) {
            grpCyclesMultiplier.setVisibility(View.GONE);
        }
        // The label depends only on whether the config marks an ongoing session.
        btnStartSession.setText(breatheConfig.isOngoingSession() ? "Resume Session" : "Start Session");
        btnStartSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                actionListener.startSession(breatheConfig, currConfig);
            }
        });

        //Sound configs
        switchAudioControl.setChecked(breatheConfig.isAudioEnabled());
        switchAudioControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setText(isChecked ? "ON" : "OFF");
                breatheConfig.setAudioEnabled(isChecked);
            }
        });

        if (breatheConfig.isShowAmbienceControl()) {
            grpAmbience.setVisibility(View.VISIBLE);
            // The stored ambience volume is applied to the sound manager right away and mirrored
            // in the seek bar and label, truncated to int for display.
            float ambientVolume = AwareApplication.singleton.getAmbiencePreferences().getVolume();
            AwareApplication.singleton.getSoundManager().setVolumeMix(ambientVolume);
            seekBarAmbientVolume.setProgress((int) ambientVolume);
            txtAmbientVolumeValue.setText(((int) ambientVolume) + "%");
            // Registered after the initial setProgress, so only later changes reach the config and
            // the sound manager.
            seekBarAmbientVolume.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                    // The config keeps the float progress, while the label and the mixer use the
                    // int progress.
                    breatheConfig.setAmbienceVol(progressFloat);
                    txtAmbientVolumeValue.setText(progress + "%");
                    AwareApplication.singleton.getSoundManager().setVolumeMix(progress);
                }

                @Override
                public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                }
            });
        }

        seekBarCycles.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Each ratio part is scaled by the multiplier and truncated. For example, ratio
                // 4:7:8:0 at 1.5 gives 6, 10 (from 10.5), 12 and 0, a 28-second cycle.
                breatheConfig.setBreatheMultiplier(progressFloat);
                String ratio = breatheConfig.getRatio();
                String[] ratios = ratio.split(":");
                Integer[] values = new Integer[ratios.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Float.valueOf(Integer.parseInt(ratios[i]) * progressFloat).intValue();
                }

                // Only two-, three- or four-part ratios add to the cycle length; any other count
                // leaves it at 0.
                float cycleInSeconds = 0;
                if (values.length == 2) {
                    cycleInSeconds = values[0] + values[1];
                } else if (values.length == 3) {
                    cycleInSeconds = values[0] + values[1] + values[2];
                } else if (values.length == 4) {
                    cycleInSeconds = values[0] + values[1] + values[2] + values[3];
                }
                breatheConfig.setPerCycleDuration((int) cycleInSeconds);
                // At 4:7:8:0 with multiplier 1 the cycle is 19 s, 60/19 is about 3.16, which is
                // stored as 4 and shown as "~4 cycles/min". The "~" appears only when the rate is
                // not a whole number.
                float cyclesPerMin = 60 / cycleInSeconds;
                breatheConfig.setCyclesPerMin((int) Math.ceil(cyclesPerMin));
                cyclesMin.setText("" + (cyclesPerMin % 1 != 0 ? "~" : "") + breatheConfig.getCyclesPerMin() + " cycles/min");

                // Zero-length steps are left out of the text, so 4:7:8:0 reads "4sec inhale : 7sec
                // hold : 8sec exhale". The first four values are read here, whatever the ratio's
                // length.
                String description = "" + (values[0] == 0 ? "" : (values[0] + "sec inhale")) +
                        (values[1] == 0 ? "" : (" : " + values[1] + "sec hold")) +
                        (values[2] == 0 ? "" : (" : " + values[2] + "sec exhale")) +
                        (values[3] == 0 ? "" : (" : " + values[3] + "sec hold"));
                // The scaled steps are stored as a four-part colon string, whatever the ratio's
                // length.
                breatheConfig.setCycle(values[0] + ":" + values[1] + ":" +
                        values[2] + ":" + values[3]);
                cyclesRatioDescp.setText(description);
                // Clearing and re-checking the same button makes the duration listener fire again,
                // so totalCyclesInSession is recomputed for the new cycle length; checking the
                // already checked button alone would not fire it.
                int selectedId = radioGroupDuration.getCheckedRadioButtonId();
                radioGroupDuration.clearCheck();
                radioGroupDuration.check(selectedId);
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        // Order matters. Outside custom-cycle mode this fires the multiplier listener, which sets
        // perCycleDuration before any duration is checked below. Its re-check of the radio group
        // happens before the duration listener exists, so nothing is applied twice.
        if (!breatheConfig.isCreateCustomCycle())
            seekBarCycles.setProgress(breatheConfig.getBreatheMultiplier());
        // Clearing guarantees that the later initial check counts as a change and fires the
        // listener.
        radioGroupDuration.clearCheck();
        if (font == null) {
            // The font is loaded once and applied to every duration option.
            font = Typeface.createFromAsset(getResources().getAssets(), "roboto-medium.ttf");
        }
        for (int i = 0; i < radioGroupDuration.getChildCount(); i++) {
            ((RadioButton) radioGroupDuration.getChildAt(i)).setTypeface(font);
        }
        radioGroupDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1; that skips the highlight, and the switch matches no case.
                if (checkedId != -1) {
                    setDurationView((RadioButton) group.findViewById(checkedId));
                }
                switch (checkedId) {
                    case R.id.txtDuration5m:
                        breatheConfig.setSessionDurationType(1);
                        breatheConfig.setSession_duration(5 * 60);
                        // Total cycles round up, so a partial cycle counts as a full one; 300 s at
                        // a 19 s cycle gives 15.79, stored as 16.
                        breatheConfig.setTotalCyclesInSession((int) Math.ceil(breatheConfig.getSession_duration() / (double) breatheConfig.getPerCycleDuration()));
                        txtSessionDuration.setText("5m");
                        break;
                    case R.id.txtDuration10m:
                        breatheConfig.setSessionDurationType(2);
                        breatheConfig.setSession_duration(10 * 60);
                        breatheConfig.setTotalCyclesInSession((int) Math.ceil(breatheConfig.getSession_duration() / (double) breatheConfig.getPerCycleDuration()));
                        txtSessionDuration.setText("10m");
                        break;
                    case R.id.txtDuration15m:
                        breatheConfig.setSessionDurationType(3);
                        breatheConfig.setSession_duration(15 * 60);
                        breatheConfig.setTotalCyclesInSession((int) Math.ceil(breatheConfig.getSession_duration() / (double) breatheConfig.getPerCycleDuration()));
                        txtSessionDuration.setText("15m");
                        break;
                    case R.id.txtDuration1m16s:
                        breatheConfig.setSessionDurationType(5);
                        // With a 19 s cycle, 76 s divides into exactly 4 cycles.
                        breatheConfig.setSession_duration(76);
                        breatheConfig.setTotalCyclesInSession((int) Math.ceil(breatheConfig.getSession_duration() / (double) breatheConfig.getPerCycleDuration()));
                        txtSessionDuration.setText("1m 16s");
                        break;
                    case R.id.txtDurationCustom:
                        // While a picker is open, further checks of the custom option do nothing.
                        if (!durationPickerShown) {
                            breatheConfig.setSessionDurationType(4);
                            // An ongoing session keeps its stored length and never opens the
                            // picker.
                            if (breatheConfig.isOngoingSession()) {
                                setDuration(Utils.getFormattedTimeDuration(breatheConfig.getSession_duration() * 1000), breatheConfig.getSession_duration());
                                break;
                            }
                            // Only a real tap, flagged by the click listener, opens the picker.
                            // Programmatic re-checks from the sliders or setup just reapply the
                            // stored duration.
                            if (isUserTappedCustomDuration) {
                                isUserTappedCustomDuration = false;
                            } else {
                                setDuration(Utils.getFormattedTimeDuration(breatheConfig.getSession_duration() * 1000), breatheConfig.getSession_duration());
                                break;
                            }
                            TimePickerDialog timePickerDialog = new TimePickerDialog();
                            timePickerDialog.setDurationSetListener(new TimePickerDialog.OnDurationSetListener() {
                                @Override
                                public void onDurationSet(String duration, int seconds) {
                                    durationPickerShown = false;
                                    // Values of 3600 s or more are rejected, as are values shorter
                                    // than one cycle; a rejected value leaves the duration and
                                    // label as they were.
                                    if (seconds > 60 * 60 - 1) {
                                        Utils.boastMe("Please set a session length less than 60 minutes");

                                    } else if (seconds < breatheConfig.getPerCycleDuration()) {
                                        // Under 5 minutes, every ratio except 4:7:8:0 gets a
                                        // confirmation. Cancelling applies 5 minutes and
                                        // confirming keeps the chosen length.
                                        Utils.boastMe("Your session length should be longer than " + Utils.getFormattedTimeDuration(breatheConfig.getPerCycleDuration() * 1000));
                                    } else if (seconds < 5 * 60 && !breatheConfig.getRatio().equals("4:7:8:0")) {
                                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("Are you sure?")
                                                .setContentText("90% of users who have benefited from this exercise do it for at least 5 minutes.")
                                                .setConfirmText("Continue")
                                                .setCancelText("5 minutes")
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        setDuration("5m", 5 * 60);
                                                        sDialog.cancel();
                                                    }
                                                })
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        setDuration(duration, seconds);
                                                        sDialog.cancel();
                                                    }
                                                });
                                        // The dialog cannot be dismissed by back or an outside
                                        // tap, so one of the two buttons always decides the
                                        // length.
                                        sweetAlertDialog.setCancelable(false);
                                        sweetAlertDialog.show();
                                    } else {
                                        setDuration(duration, seconds);
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                    // Resetting here as well as in onDurationSet lets the picker
                                    // open again after it is closed without a value.
                                    durationPickerShown = false;
                                }
                            })
                                    .setInitialDuration(breatheConfig.getSession_duration() * 1000)
                                    .show(getActivity().getFragmentManager(), "dailog");
                            // Set after show, so the guard blocks re-entry until onDurationSet or
                            // onDismiss clears it.
                            durationPickerShown = true;
                        }
                        break;
                }
            }
        });

        // A tap on the custom option sets the flag, then clears and checks it, so the listener
        // fires and opens the picker even when custom is already checked.
        contentView.findViewById(R.id.txtDurationCustom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!durationPickerShown) {
                    isUserTappedCustomDuration = true;
                    radioGroupDuration.clearCheck();
                    radioGroupDuration.check(R.id.txtDurationCustom);
                }
            }
        });

        // For the 4:7:8:0 ratio on a non-custom preset, only the custom and 1m 16s options remain.
        // Without a preset these options are left as they are.
        if (breatheConfig.getRatio().equals("4:7:8:0") && preset != null && !preset.isCustom()) {
            // Every option other than custom and 1m 16s is hidden, and the margins of 1m 16s are
            // zeroed.
            for (int i = 0; i < radioGroupDuration.getChildCount(); i++) {
                if (radioGroupDuration.getChildAt(i).getId() == R.id.txtDurationCustom || radioGroupDuration.getChildAt(i).getId() == R.id.txtDuration1m16s) {
                    radioGroupDuration.getChildAt(i).setVisibility(View.VISIBLE);
                    if (radioGroupDuration.getChildAt(i).getId() == R.id.txtDuration1m16s) {
                        RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) radioGroupDuration.getChildAt(i).getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        radioGroupDuration.getChildAt(i).setLayoutParams(params);
                    }
                } else {
                    radioGroupDuration.getChildAt(i).setVisibility(View.GONE);
                }
            }
            if (breatheConfig.getSession_duration() != 76) {
                breatheConfig.setSessionDurationType(4);
            } else {
                breatheConfig.setSessionDurationType(5);
            }
        }

        // The duration type is derived again from the stored seconds alone: 76, 300, 600 and 900
        // map to types 5, 1, 2 and 3, and any other value to custom (4).
        switch (breatheConfig.getSession_duration()) {
            case 76:
                breatheConfig.setSessionDurationType(5);
                break;
            case 5 * 60:
                breatheConfig.setSessionDurationType(1);
                break;
            case 10 * 60:
                breatheConfig.setSessionDurationType(2);
                break;
            case 15 * 60:
                breatheConfig.setSessionDurationType(3);
                break;
            default:
                breatheConfig.setSessionDurationType(4);
        }

        // This check fires the duration listener, which highlights the option and computes the
        // total cycles; for custom, the stored length is reapplied without a picker because no tap
        // is flagged.
        switch (breatheConfig.getSessionDurationType()) {
            case 5:
                radioGroupDuration.check(R.id.txtDuration1m16s);
                break;
            case 1:
                radioGroupDuration.check(R.id.txtDuration5m);
                break;
            case 2:
                radioGroupDuration.check(R.id.txtDuration10m);
                break;
            case 3:
                radioGroupDuration.check(R.id.txtDuration15m);
                break;
            case 4:
                radioGroupDuration.check(R.id.txtDurationCustom);
                break;
            default:
                radioGroupDuration.check(R.id.txtDuration5m);
        }

    }

    /**
     * Updates the label and the stored seconds, then recomputes total cycles as the ceiling of
     * seconds over the per-cycle duration. For example, 300 s with a 16 s cycle gives 18.75,
     * stored as 19.
     */
    private void setDuration(String duration, int seconds) {
        txtSessionDuration.setText(duration);
        breatheConfig.setSession_duration(seconds);
        breatheConfig.setTotalCyclesInSession((int) Math.ceil(breatheConfig.getSession_duration() / (double) breatheConfig.getPerCycleDuration()));
    }

    /**
     * Negative offsets, between collapsed and hidden, move the arrow down by up to 90 px. Positive
     * offsets, toward expanded, rotate it up to 180 degrees and raise the top bar. At 0.5 the
     * rotation is 90 degrees and the elevation is half of elevationMultipler.
     */
    private void animateBottomSheetArrows(float slideOffset) {
        if (slideOffset < 0) {
            slideOffset = Math.abs(slideOffset);
            arrow.setTranslationY(90 * slideOffset);
        } else {
            arrow.setRotation(180 * (slideOffset));
            ViewCompat.setElevation(topBar, elevationMultipler * slideOffset);
        }
    }

    private void showDurations(boolean visible) {
        grpDuration.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The chosen option gets the blue background, white 16-size text and 60-unit side padding.
     * Every other option gets grey, black_4a, 12-size text and 30-unit padding. All options reuse
     * the chosen button's top and bottom padding.
     */
    private void setDurationView(RadioButton radioButton) {
        radioButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_rect_blue));
        int paddingLeftRight = Float.valueOf(Utils.convertPixelsToDp(60 * Resources.getSystem().getDisplayMetrics().scaledDensity, getContext())).intValue();
        radioButton.setPadding(paddingLeftRight, radioButton.getPaddingTop(), paddingLeftRight, radioButton.getPaddingBottom());
        radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        radioButton.setTextSize(Utils.convertPixelsToDp(16 * Resources.getSystem().getDisplayMetrics().scaledDensity, getContext()));
        paddingLeftRight = Float.valueOf(Utils.convertPixelsToDp(30 * Resources.getSystem().getDisplayMetrics().scaledDensity, getContext())).intValue();
        for (int i = 0; i < radioGroupDuration.getChildCount(); i++) {
            if (radioGroupDuration.getChildAt(i).getId() != radioButton.getId()) {
                RadioButton radioGroupButton = ((RadioButton) radioGroupDuration.getChildAt(i));
                radioGroupButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_rect_grey));
                radioGroupButton.setPadding(paddingLeftRight, radioButton.getPaddingTop(), paddingLeftRight, radioButton.getPaddingBottom());
                radioGroupButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black_4a));
                radioGroupButton.setTextSize(Utils.convertPixelsToDp(12 * Resources.getSystem().getDisplayMetrics().scaledDensity, getContext()));
            }
        }
    }

    public void setOnConfigChangeListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Restores breatheConfig from a fresh copy of the snapshot, so edits made in the sheet are
     * discarded, then reports resumeSession with the snapshot and false. This also runs when the
     * sheet is dragged hidden.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Gson gson = new Gson();
        breatheConfig = gson.fromJson(gson.toJson(currConfig), BreatheConfig.class);
        actionListener.resumeSession(currConfig, false);
    }


    /**
     * startSession receives the edited config and the snapshot; resumeSession receives the
     * snapshot and a flag that this class always passes as false.
     */
    public interface OnActionListener {
        void startSession(BreatheConfig breatheConfig, BreatheConfig currConfig);

        void resumeSession(BreatheConfig currConfig, boolean isResuming);
    }

    /**
     * Adds one slider row per step. Each row's slider carries its step index as a string tag, and
     * its listener rebuilds the cycle from all four custom fields.
     */
    private void setupCreateCustomCycles() {
        if (!breatheConfig.isCreateCustomCycle())
            return;

        String[] stepCycleNames = new String[]{"Inhale", "Hold", "Exhale", "Hold"};

        for (int i = 0; i < stepCycleNames.length; i++) {
            View paramsView = LayoutInflater.from(getActivity()).inflate(R.layout.include_breathe_custom_params, null);

            ((ZTextView) paramsView.findViewById(R.id.breath_cycle_title)).setText(stepCycleNames[i]);
            AppCompatSeekBar seekBar = (AppCompatSeekBar) paramsView.findViewById(R.id.breath_cycle_slider);
            seekBar.setTag(i + "");
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int actionType = Integer.parseInt(seekBar.getTag() + "");
                    // Inhale and exhale are pushed from 0 to 1, which keeps any custom cycle at 2
                    // seconds or more. The code after this reads getProgress, so it sees the
                    // corrected value.
                    if (actionType == INHALE || actionType == EXHALE) { // inhale and exhale last at least one second
                        if (progress == 0) {
                            seekBar.setProgress(1);
                        }
                    }
                    ((ZTextView) paramsView.findViewById(R.id.breath_cycle_seconds)).setText(seekBar.getProgress() + "s");
                    // The field matching the tag is updated before the ratio string is rebuilt, so
                    // the new value is included.
                    if (seekBar.getTag() != null) {
                        switch (actionType) {
                            case INHALE:
                                customInHaleDuration = seekBar.getProgress();
                                break;
                            case INHALE_HOLD:
                                customInHaldeHold = seekBar.getProgress();
                                break;
                            case EXHALE:
                                customExhaleDuration = seekBar.getProgress();
                                break;
                            case EXHALE_HOLD:
                                customExhaleHold = seekBar.getProgress();
                                break;
                        }
                    }

                    float cycleInSeconds = 0;
                    LogMe.i("", "Ratio = >> " + getCustomCreatedCycleRatio() + " progressFloat " + (float) progress + " progress " + progress);
                    // The custom ratio always has four parts, and multiplying by 1 leaves each
                    // value in whole seconds. The defaults 7:2:7:0 give a 16 s cycle, and 60/16 =
                    // 3.75, stored as 4 cycles per minute.
                    String ratio = getCustomCreatedCycleRatio();
                    String[] ratios = ratio.split(":");
                    Integer[] values = new Integer[ratios.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = Float.valueOf(Integer.parseInt(ratios[i]) * 1f).intValue();
                        LogMe.i("", " ratio of " + i + " => " + values[i]);
                    }


                    if (values.length == 2) {
                        cycleInSeconds = values[0] + values[1];
                    } else if (values.length == 3) {
                        cycleInSeconds = values[0] + values[1] + values[2];
                    } else if (values.length == 4) {
                        cycleInSeconds = values[0] + values[1] + values[2] + values[3];
                    }
                    breatheConfig.setPerCycleDuration((int) cycleInSeconds);
                    float cyclesPerMin = 60 / cycleInSeconds;
                    breatheConfig.setCyclesPerMin((int) Math.ceil(cyclesPerMin));


                    String description = "" + (values[0] == 0 ? "" : (values[0] + "sec inhale")) +
                            (values[1] == 0 ? "" : (" : " + values[1] + "sec hold")) +
                            (values[2] == 0 ? "" : (" : " + values[2] + "sec exhale")) +
                            (values[3] == 0 ? "" : (" : " + values[3] + "sec hold"));
                    // Stored in the same four-part colon form that the multiplier path writes.
                    breatheConfig.setCycle(values[0] + ":" + values[1] + ":" +
                            values[2] + ":" + values[3]);
                    LogMe.i("", description + "");

                    // Re-checking fires the duration listener so totalCyclesInSession follows the
                    // new cycle length, as in the multiplier listener.
                    int selectedId = radioGroupDuration.getCheckedRadioButtonId();
                    radioGroupDuration.clearCheck();
                    radioGroupDuration.check(selectedId);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Initial positions match the default field values 7, 2, 7 and 0, and each row is
            // added to the layout after its listener is set.
            if (i == 0) {
                seekBar.setProgress(7);
            } else if (i == 1) {
                seekBar.setProgress(2);
            } else if (i == 2) {
                seekBar.setProgress(7);
            } else if (i == 3) {
                seekBar.setProgress(0);
            }

            createCustomCyclesLayout.addView(paramsView);

        }
    }

    /**
     * Joins the four custom step fields as "inhale:hold:exhale:hold", the format that the ratio
     * parsing expects.
     */
    private String getCustomCreatedCycleRatio() {
        return customInHaleDuration + ":" + customInHaldeHold + ":" + customExhaleDuration + ":" + customExhaleHold;
    }

}
