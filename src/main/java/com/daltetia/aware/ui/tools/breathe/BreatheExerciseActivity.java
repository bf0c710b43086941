/*
 * Runs a guided breathing session: it parses the preset's four-part cycle, counts down from three,
 * then drives three concentric circles through chained inhale, hold, exhale and hold phases with
 * matching labels and optional sounds, while a chronometer and a session timer track time and
 * auto-hide the controls. Each circle's animation end callback posts that circle's next phase on
 * one of two handlers, and shared flags make each phase's sound and label fire once although three
 * circles report it. Opening the config sheet pauses everything; resumeExercise then applies the
 * returned cycle, rewinds the clock to a whole cycle and rebuilds the animations. Once the
 * chronometer passes the calculated session length, a completion animation plays and the screen
 * either asks for a name to save the cycle as a preset or closes. Tracker events go out at start,
 * on a changed cycle or audio setting, at 180 s of elapsed time and on destroy.
 */
package com.daltetia.aware.ui.tools.breathe;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.CountDownTimer;
import com.daltetia.aware.customwidgets.OnSwipeTouchListener;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheConfig;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheConfigBottomSheet;
import com.daltetia.aware.ui.tools.breathe.listing.ModelBreathePreset;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Breathe exercise screen.
 */

public class BreatheExerciseActivity extends BaseActivity implements BreatheExerciseView {
    /**
     * Most recently built exhale-start and inhale-start runnables; every circle listener
     * overwrites these fields, and pending posts are removed through h1 and h2 rather than through
     * them.
     */
    Runnable r1;
    Runnable r2;
    FrameLayout mainContentView;
    ImageView tick;
    ImageButton appBarLeftIcon;
    ImageView appbarRightIcon;
    ZTextView appBarTitle;
    LinearLayout bottomLayout;
    Chronometer chronometer;
    ZTextView breatheCycle;
    ZTextView changeConfig;
    FrameLayout breatheCirclesLayout;
    LinearLayout tickLayout;

    /**
     * Null until the application component injects it in onCreate, which is why attachView is
     * called only after the inject call.
     */
    @Inject
    BreatheExercisePresenter presenter;
    /**
     * Read from the intent in onCreate; its BreatheConfig and cycle are replaced whenever the
     * config sheet returns a result.
     */
    ModelBreathePreset preset;
    ImageView outerCircle;
    ImageView centerCircle;
    ImageView innerCircle;
    /**
     * Drives the three-second "Get Ready" countdown that runs before the first start and before
     * every resume.
     */
    private Handler sessionCountDownHandler;
    private Runnable sessionCountDownRunnable;
    ZTextView sessionCountDownTxt;
    private BottomSheetDialogFragment bottomSheetDialogFragment;
    private ZTextView breathText;
    private Toolbar toolbar;
    /**
     * Value shown by the start countdown; cancelCountDownHandler puts it back to 3 so each resume
     * counts from 3 again.
     */
    private int countDown = 3;
    Animation inhaleOuterCircle;
    Animation exhaleOuterCircle;
    Animation inhaleCenterCircle;
    Animation exhaleCenterCircle;
    Animation inhaleInnerCircle;
    Animation exhaleInnerCircle;
    Animation resetView;
    private SoundPool soundPool;
    private int holdSound;
    private int inhaleSound;
    private int exhaleSound;
    /**
     * Phase lengths in whole seconds, filled by setCycle from a cycle such as "4:7:8:0" (inhale 4,
     * inhale hold 7, exhale 8, exhale hold 0).
     */
    int inHaleDuration = 0, exhaleDuration = 0, inHaleHold = 0, exhaleHold = 0;
    /**
     * Ticks once a second for the calculated session length; its ticks only drive the auto-hide
     * and final show of the controls.
     */
    private CountDownTimer sessionDurationCountDown;
    private int TEXT_CROSSFADE_DURATION = 300;
    /**
     * Starts at 1 because the first "Inhale" label is set directly before the first phase; later
     * switches of the label to "Inhale" add one each.
     */
    private int cycleCounter = 1;
    /**
     * Holds the six circle animations so pause, completion and destroy can cancel them;
     * initCircleAnims refills it with new instances after a pause clears it.
     */
    private List<Animation> animations = new ArrayList<>();
    private float circleDimens = Utils.getScreenWidth() / 2.4f;
    /**
     * h1 carries the delayed exhale starts and the completion dialog, h2 the delayed inhale
     * starts; clearing them with removeCallbacksAndMessages(null) stops all pending phases.
     */
    Handler h1 = new Handler();
    Handler h2 = new Handler();
    /**
     * Phase guards shared by all three circles, so a phase's sound, hold counter and label run
     * once per cycle; each phase runnable clears the guards of the opposite phase.
     */
    private boolean inHaleHoldCalled = false;
    private boolean exhaleHoldCalled = false;
    private boolean inHaleCalled = false;
    private boolean exhaleCalled = false;
    private int VIEW_TIMEOUT_SECS = 5;
    /**
     * Decremented on each session timer tick; the controls hide only when it reaches exactly 0,
     * and showInViews sets it back to VIEW_TIMEOUT_SECS.
     */
    private int viewsHideTimeout = VIEW_TIMEOUT_SECS;
    private AlertDialog createPresetDialog;
    /**
     * Hold countdown state; the runnable is rebuilt on every hold so it reads the latest count.
     */
    private int holdCountDown;
    private Handler holdCountDownHanlder;
    private Runnable holdCountDownRunnable;
    /**
     * Chronometer base minus the current time, recorded at a pause, which is minus the elapsed
     * milliseconds, for example -50,000 after 50 s; adding it to the current time later restores
     * the base.
     */
    long timeWhenStopped = 0;
    /**
     * Set during a pause and after completion; animation end callbacks and phase runnables return
     * early while it is true, and the start countdown uses it to resume rather than restart the
     * session timer.
     */
    boolean pause = false;
    /**
     * Reported with the stop event; set only when a sheet result changed the cycle or the audio
     * setting.
     */
    private boolean cycleAltered = false;
    /**
     * Keeps the 180-second engagement event to a single send per activity.
     */
    private boolean isMindfulEngagementTracked = false;
    float parentCenterX = 0f;
    float parentCenterY = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_breathe);

        // Keeps the display on while this activity's window is shown, so a long session is not cut
        // by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        // Injection must come first, because attachView is called on the injected presenter.
        AwareApplication.singleton.getAppComponent().inject(this);
        presenter.attachView(this);
        //Setup toolbar
        toolbar = findViewById(R.id.base_toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        setTitle("");
        appBarTitle.setText("");
        appBarTitle.setTextColor(Color.parseColor("#4a4a4a"));
        appBarTitle.setTextSize(18);
        appbarRightIcon.setVisibility(View.GONE);
        appBarLeftIcon.setImageResource(R.drawable.vd_close_vector);
        appBarLeftIcon.setRotation(180f);
        appBarLeftIcon.setColorFilter(Color.parseColor("#4a4a4a"), PorterDuff.Mode.SRC_IN);
        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        breathText = findViewById(R.id.breath);

        // The screen cannot run without a preset: missing extras throw right here instead of
        // failing later on a null preset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            preset = (ModelBreathePreset) bundle.getSerializable("model_preset");
        } else
            throw new NullPointerException("Bundle presets cannot be null");

        // Presets without a name fall back to the title "Breathe"; the title text is later
        // reported as the breathe name in the stop event.
        if (preset.getName() == null)
            appBarTitle.setText("Breathe");
        else
            appBarTitle.setText("" + preset.getName());
        // Add data to the MixPanel
        try {
            // The reported cycle drops every ":0" segment, so "4:7:8:0" is sent as "4:7:8"; a JSON
            // failure is only logged and the session still starts.
            JSONObject props = new JSONObject();
            props.put("Breathe Name", preset.getName() == null ? "Custom" : preset.getName());
            props.put("Breath Cycle", preset.getCycle().replace(":0", ""));
            props.put("Audio On", preset.getBreatheConfig().isAudioEnabled());
            props.put("Duration Selected", preset.getBreatheConfig().getSession_duration());
            AwareTracker.trackMPEvent(this, "Played Breathe", props);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }
        // Set defaults
        preset.getBreatheConfig().setDurationEnabled(false);
        // The ambience control flag is true only when ambient sound is enabled and not silenced;
        // onDestroy reads it to decide whether to reset the volume.
        preset.getBreatheConfig().setShowAmbienceControl(
                AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() &&
                        !AwareApplication.singleton.getAmbiencePreferences().isSilent());
        // A single sheet instance is reused for every opening; its arguments are replaced before
        // each show so it sees the current config.
        bottomSheetDialogFragment = new BreatheConfigBottomSheet();
        bottomSheetDialogFragment.setArguments(getBundleArgs());

        ((BreatheConfigBottomSheet) bottomSheetDialogFragment).setOnConfigChangeListener(new BreatheConfigBottomSheet.OnActionListener() {
            @Override
            public void startSession(BreatheConfig breatheConfig, BreatheConfig oldConfig) {
                // Tracking
                if (!oldConfig.getCycle().equals(breatheConfig.getCycle()) || oldConfig.isAudioEnabled() != breatheConfig.isAudioEnabled()) {
                    cycleAltered = true;
                    try {
                        JSONObject props = new JSONObject();
                        props.put("Breath Cycle", breatheConfig.getCycle().replace(":0", ""));
                        props.put("Audio On", breatheConfig.isAudioEnabled());
                        AwareTracker.trackMPEvent(BreatheExerciseActivity.this, "Alter Breathe", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }
                }
                // The preset's cycle must follow the new config because resumeExercise re-parses
                // preset.getCycle() before rebuilding the animations.
                preset.setBreatheConfig(breatheConfig);
                preset.setCycle(breatheConfig.getCycle());
                bottomSheetDialogFragment.dismiss();
                // Presets without a key are applied for this session only and are not sent to the
                // presenter.
                if (preset.getKey() != null)
                    presenter.updateBreatheConfig(breatheConfig, preset.isCustom(), preset.getKey());
                resumeExercise();
            }

            @Override
            public void resumeSession(BreatheConfig breatheConfig, boolean isCloseClicked) {
                // Applies the returned config exactly like startSession, but never marks the cycle
                // as altered or sends an event.
                preset.setBreatheConfig(breatheConfig);
                preset.setCycle(breatheConfig.getCycle());
                bottomSheetDialogFragment.dismiss();
                if (preset.getKey() != null)
                    presenter.updateBreatheConfig(breatheConfig, preset.isCustom(), preset.getKey());
                resumeExercise();
            }
        });
        changeConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a pause is in progress with the sheet already shown, so the
                // sheet is not shown twice.
                if (pause && bottomSheetDialogFragment.isVisible())
                    return;
                pauseExercise();
                // pauseExercise runs first so the circles, timers and sounds are stopped before
                // the sheet covers the screen.
                bottomSheetDialogFragment.setArguments(getBundleArgs());
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        });
        // Must run before initCircleAnims, whose animation durations are built from the parsed
        // inhale and exhale seconds.
        setCycle(preset.getCycle());
        initCircleAnims();

        LogMe.i("", "Session duration calculated " + preset.getBreatheConfig().getTotalSessionDurationCalculated() + " secs");
        // Length is the calculated session seconds times 1000 plus 1 ms, e.g. 190 s gives 190,001
        // ms with a tick every 1000 ms.
        sessionDurationCountDown = new CountDownTimer((1000 * preset.getBreatheConfig().getTotalSessionDurationCalculated()) + 1, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick moves the hide counter toward 0; during the last 10,000 ms showInViews
                // runs on every tick, which also resets the counter, so the controls stay visible
                // to the end.
                viewsHideTimeout--;
                if (viewsHideTimeout == 0)
                    hideOutViews();
                if (millisUntilFinished <= 10000)
                    showInViews();
            }

            @Override
            public void onFinish() {
            }
        };
        //Setup chronometer
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Whole seconds since the base; the base already includes any earlier paused time,
                // so this counts session time and not wall time.
                long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                LogMe.i("Chronometer", chronometer.getText() + " ----- " + time);
                // Exact equality on the 180-second tick; the flag guards against a second send if
                // that second is reported twice.
                if (time == 180 && !isMindfulEngagementTracked) {
                    isMindfulEngagementTracked = true;
                    try {
                        // Add data to the MixPanel
                        JSONObject props = new JSONObject();
                        props.put("Feature", "Breathe");
                        AwareTracker.trackMPEvent(null, "Mindful Engagement", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }
                }
                long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                // Completion is judged here and not by the session timer: a 190-second session
                // finishes on the tick where elapsed time reaches 191 s, and stopping first keeps
                // later ticks from starting the completion again.
                if (elapsedMillis / 1000 >= preset.getBreatheConfig().getTotalSessionDurationCalculated() + 1) {
                    chronometer.stop();
                    onExerciseDoneAnimationSetup();
                }
            }
        });
        // timeWhenStopped is still 0 here, so the base is simply now; the chronometer is only
        // started when the start countdown ends.
        chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);

    }

    /**
     * Builds the circle backgrounds and six scale animations from the current cycle, recomputes
     * the session length and the chronometer's total suffix, then starts the three-second
     * countdown whose end starts the timers and loads the sounds; it serves both the first start
     * and every resume.
     */
    private void initCircleAnims() {
        this.innerCircle = findViewById(R.id.inner_circle);
        // Each circle gets its own oval ShapeDrawable; changeColor later casts the background to
        // ShapeDrawable, so this setup must stay in place.
        this.innerCircle.setBackground(getCircleDrawable("#FFFFFF", Float.valueOf(Utils.convertPixelsToDp(350 * Resources.getSystem().getDisplayMetrics().scaledDensity, this)).intValue()));

        this.centerCircle = findViewById(R.id.center_circle);
        this.centerCircle.setBackground(getCircleDrawable("#434D7D", Float.valueOf(Utils.convertPixelsToDp(450 * Resources.getSystem().getDisplayMetrics().scaledDensity, this)).intValue()));

        this.outerCircle = findViewById(R.id.outer_circle);
        this.outerCircle.setBackground(getCircleDrawable("#4990E2", Float.valueOf(Utils.convertPixelsToDp(550 * Resources.getSystem().getDisplayMetrics().scaledDensity, this)).intValue()));

        innerCircle.setTag("0");
        centerCircle.setTag("1");
        outerCircle.setTag("2");
        AccelerateDecelerateInterpolator deceleration = new AccelerateDecelerateInterpolator();
        final AccelerateDecelerateInterpolator accedec = new AccelerateDecelerateInterpolator();

        // Inhale grows the inner circle from 1 to 1.45 times its size over the inhale seconds and
        // exhale shrinks it back over the exhale seconds; with a 4-second inhale the duration is
        // 4000 ms.
        this.inhaleInnerCircle = getAnimation(false, 1f, 1.45f, 1, 1.45f, inHaleDuration * 1000);
        this.exhaleInnerCircle = getAnimation(true, 1.45f, 1f, 1.45f, 1, exhaleDuration * 1000);
        inhaleInnerCircle.setInterpolator(accedec);
        exhaleInnerCircle.setInterpolator(accedec);
        // Registered so pause, completion and destroy can cancel every circle animation from one
        // list.
        animations.add(inhaleInnerCircle);
        animations.add(exhaleInnerCircle);

        // The center ring grows to 1.65 and the outer to 1.8, more than the inner 1.45, so the
        // gaps between the rings widen as the circles expand.
        this.inhaleCenterCircle = getAnimation(false, 1f, 1.65f, 1, 1.65f, inHaleDuration * 1000);
        this.exhaleCenterCircle = getAnimation(true, 1.65f, 1f, 1.65f, 1, exhaleDuration * 1000);
        inhaleCenterCircle.setInterpolator(accedec);
        exhaleCenterCircle.setInterpolator(accedec);
        animations.add(inhaleCenterCircle);
        animations.add(exhaleCenterCircle);

        this.inhaleOuterCircle = getAnimation(false, 1f, 1.8f, 1, 1.8f, inHaleDuration * 1000);
        inhaleOuterCircle.setInterpolator(deceleration);
        this.exhaleOuterCircle = getAnimation(true, 1.8f, 1f, 1.8f, 1, exhaleDuration * 1000);
        exhaleOuterCircle.setInterpolator(deceleration);
        animations.add(inhaleOuterCircle);
        animations.add(exhaleOuterCircle);

        //Duration calc
        preset.getBreatheConfig().setTotalSessionDurationCalculated(preset.getBreatheConfig()
                .getTotalCyclesInSession() * preset.getBreatheConfig().getPerCycleDuration());
        // Total seconds are cycles times per-cycle seconds, e.g. 10 × 19 = 190, shown after the
        // elapsed time as "/03:10"; from 3600 s on hours are added, so 3700 gives "/01:01:40".
        if (preset.getBreatheConfig().getTotalSessionDurationCalculated() > 3599)
            chronometer.setFormat("%s/" + String.format(Locale.ENGLISH, "%02d:%02d:%02d", preset.getBreatheConfig().getTotalSessionDurationCalculated() / 3600,
                    preset.getBreatheConfig().getTotalSessionDurationCalculated() % 3600 / 60,
                    preset.getBreatheConfig().getTotalSessionDurationCalculated() % 60
            ));
        else
            chronometer.setFormat("%s/" + String.format(Locale.ENGLISH, "%02d:%02d", preset.getBreatheConfig().getTotalSessionDurationCalculated() % 3600 / 60,
                    preset.getBreatheConfig().getTotalSessionDurationCalculated() % 60)
            );

        // The countdown shares this text view with the hold counters, which may have moved it with
        // a top margin.
        sessionCountDownTxt.setVisibility(View.VISIBLE);
        ViewAnimator.animate(sessionCountDownTxt).zoomIn().duration(400).start();
        breathText.setText("Get Ready");
        if (preset.getDescription() == null)
            breatheCycle.setText("" + preset.getCycle().replace(":0", ""));
        else
            breatheCycle.setText("" + preset.getCycle().replace(":0", ""));
        sessionCountDownHandler = new Handler();
        // First runs 1400 ms after posting, then every 1000 ms: the text shows 3, then 2, then 1,
        // and the session starts when the count reaches 0, about 3.4 s after setup.
        sessionCountDownRunnable = new Runnable() {
            @Override
            public void run() {
                countDown--;
                if (countDown == 0) {
                    changeConfig.setVisibility(View.VISIBLE);
                    ViewAnimator.animate(changeConfig).fadeIn().start();
                    cancelCountDownHandler();
                    ViewAnimator.animate(sessionCountDownTxt).zoomOut().duration(400)
                            .custom(new AnimationListener.Update<ZTextView>() {
                                @Override
                                public void update(ZTextView view, float value) {
                                    if (value == 1)
                                        view.setVisibility(View.GONE);
                                }
                            }, 0, 1).start();
                    // A true pause flag here means this countdown belongs to a resume: the session
                    // timer continues instead of restarting, and clearing the flag lets the
                    // animation callbacks run again.
                    if (pause) {
                        pause = false;
                        sessionDurationCountDown.resume();
                    } else
                        sessionDurationCountDown.start();
                    //Start chronometer
                    chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                    chronometer.start();
                    // A new sound pool is built on every start because pauseExercise releases the
                    // previous one; its load callback is what starts the circles.
                    registerSoundPool();
                } else {
                    sessionCountDownTxt.setText("" + countDown);
                    sessionCountDownHandler.postDelayed(sessionCountDownRunnable, 1000);
                }
            }
        };
        sessionCountDownTxt.setText("" + countDown);
        // The initial number is set before posting so the first second shows 3 rather than stale
        // text.
        sessionCountDownHandler.postDelayed(sessionCountDownRunnable, 1400);
    }

    /**
     * Reuses the countdown text to count a hold down from the given seconds: the first decrement
     * comes after 1400 ms and then one per second, so a 7-second hold hides the number at 7.4 s;
     * isupdateMargin true clears the top margin (exhale hold), false pushes the number down
     * (inhale hold).
     */
    private void showHoldCounter(int countDown, boolean isupdateMargin) {
        this.holdCountDown = countDown;

        // A previous hold countdown is removed before the new one starts, so two countdowns never
        // write to the same text.
        if (holdCountDownHanlder == null)
            holdCountDownHanlder = new Handler();
        else
            holdCountDownHanlder.removeCallbacks(holdCountDownRunnable);
        // Cast assumes the text view sits directly inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sessionCountDownTxt.getLayoutParams();
        if (isupdateMargin)
            params.setMargins(0, 0, 0, 0);
        else
            params.setMargins(0, Float.valueOf(Utils.convertPixelsToDp(140 * Resources.getSystem().getDisplayMetrics().scaledDensity, this)).intValue(), 0, 0);
        sessionCountDownTxt.setLayoutParams(params);
        sessionCountDownTxt.setVisibility(View.VISIBLE);
        ViewAnimator.animate(sessionCountDownTxt).zoomIn().duration(400).start();
        holdCountDownRunnable = new Runnable() {
            @Override
            public void run() {
                holdCountDown--;
                if (holdCountDown == 0) {
                    ViewAnimator.animate(sessionCountDownTxt).zoomOut().duration(400)
                            .custom(new AnimationListener.Update<ZTextView>() {
                                @Override
                                public void update(ZTextView view, float value) {
                                    if (value == 1)
                                        view.setVisibility(View.GONE);
                                }
                            }, 0, 1).start();
                    holdCountDownHanlder.removeCallbacks(holdCountDownRunnable);
                } else {
                    sessionCountDownTxt.setText("" + holdCountDown);
                    holdCountDownHanlder.postDelayed(holdCountDownRunnable, 1000);
                }
                LogMe.i("", " Hold counter " + holdCountDown);
            }
        };

        sessionCountDownTxt.setText("" + this.holdCountDown);
        holdCountDownHanlder.postDelayed(holdCountDownRunnable, 1400);
    }

    /**
     * Links one circle's inhale and exhale animations so the end of each, after its hold delay,
     * starts the other; all three circles are wired with the same shared flags, keeping them in
     * step.
     */
    private void setAnimation(final ImageView circle, final Animation inhaleAnim, final Animation exhaleAnim) {
        inhaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // The animation is built to repeat forever in reverse; cancelling it at the first
                // repeat ends it there, so onAnimationEnd below hands over to the next phase
                // instead of a reverse pass.
                circle.getAnimation().cancel();
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Cancels done while pausing or finishing also end animations; returning here
                // keeps them from scheduling a new phase.
                if (pause)
                    return;
                // The first of the three circles to finish its inhale starts the hold sound,
                // counter and label; the flag stops the other two, and the exhale runnable clears
                // it for the next cycle.
                if (inHaleHold != 0 && !inHaleHoldCalled) {
                    LogMe.i("BreatheLog", "Hold");
                    inHaleHoldCalled = true;
                    playSound(holdSound, exhaleHold);
                    showHoldCounter(inHaleHold, false);
                    ViewAnimator.animate(breathText).fadeOut().duration(TEXT_CROSSFADE_DURATION)
                            .thenAnimate(breathText).fadeIn().duration(TEXT_CROSSFADE_DURATION)
                            .custom(new AnimationListener.Update<ZTextView>() {
                                @Override
                                public void update(ZTextView view, float value) {
                                    view.setText("Hold");
                                }
                            }, 0, 1).start();
                }
                // Every circle posts its own runnable, and each starts that circle's exhale; only
                // the first to run plays the sound and swaps the label, because it sets
                // exhaleCalled and clears the inhale guards.
                r1 = new Runnable() {
                    @Override
                    public void run() {
                        if (pause)
                            return;
                        circle.startAnimation(exhaleAnim);
                        if (!exhaleCalled) {
                            exhaleCalled = true;
                            inHaleCalled = false;
                            inHaleHoldCalled = false;
                            LogMe.i("BreatheLog", "Runnable running - exhale anim");
                            playSound(exhaleSound, inHaleDuration);
                            ViewAnimator.animate(breathText).fadeOut().duration(TEXT_CROSSFADE_DURATION)
                                    .thenAnimate(breathText).fadeIn().duration(TEXT_CROSSFADE_DURATION)
                                    .custom(new AnimationListener.Update<ZTextView>() {
                                        @Override
                                        public void update(ZTextView view, float value) {
                                            view.setText("Exhale");
                                        }
                                    }, 0, 1).start();
                        }
                    }
                };
                // Delay equals the inhale hold in ms, so a 7-second hold starts the exhale after
                // 7000 ms, and a zero hold posts it at once.
                h1.postDelayed(r1, inHaleHold * 1000);


            }
        });

        exhaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                circle.getAnimation().cancel();
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (pause)
                    return;
                // Mirrors the inhale hold, with the counter shown at zero top margin.
                if (exhaleHold != 0 && !exhaleHoldCalled) {
                    LogMe.i("BreatheLog", "Hold");
                    exhaleHoldCalled = true;
                    playSound(holdSound, exhaleHold);
                    showHoldCounter(exhaleHold, true);
                    ViewAnimator.animate(breathText).fadeOut().duration(TEXT_CROSSFADE_DURATION)
                            .thenAnimate(breathText).fadeIn().duration(TEXT_CROSSFADE_DURATION)
                            .custom(new AnimationListener.Update<ZTextView>() {
                                @Override
                                public void update(ZTextView view, float value) {
                                    view.setText("Hold");
                                }
                            }, 0, 1).start();
                }
                // Every circle's runnable starts that circle's inhale; the first one also plays
                // the sound, advances the label and clears the exhale guards for the next cycle.
                r2 = new Runnable() {
                    @Override
                    public void run() {
                        if (pause)
                            return;
                        circle.startAnimation(inhaleAnim);
                        if (!inHaleCalled) {
                            {
                                inHaleCalled = true;
                                exhaleCalled = false;
                                exhaleHoldCalled = false;
                                LogMe.i("BreatheLog", "Runnable running - inhale anim");
                                playSound(inhaleSound, exhaleDuration);
                                ViewAnimator.animate(breathText).fadeOut().duration(TEXT_CROSSFADE_DURATION)
                                        .thenAnimate(breathText).fadeIn().duration(TEXT_CROSSFADE_DURATION)
                                        .custom(new AnimationListener.Update<ZTextView>() {
                                            @Override
                                            public void update(ZTextView view, float value) {
                                                // The update callback runs many times during the
                                                // fade; only the first call, while the label still
                                                // reads something else, adds a cycle, so the count
                                                // rises once per inhale.
                                                if (!breathText.getText().equals("Inhale")) {
                                                    cycleCounter++;
                                                    LogMe.i("", " Cycle counter " + cycleCounter);
                                                }
                                                view.setText("Inhale");
                                            }
                                        }, 0, 1).start();
                            }
                        }
                    }
                };
                // Delay equals the exhale hold in ms; with no exhale hold the next inhale is
                // posted straight away.
                h2.postDelayed(r2, exhaleHold * 1000);
            }
        });
    }

    /**
     * Scales about the view's center (pivot 0.5 of its own size on both axes); fillAfter keeps the
     * end scale while the hold delay runs, and dur is in milliseconds.
     */
    private Animation getAnimation(boolean isReverse, float fromX, float toX, float fromY, float toY, int dur) {
        Animation scale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setDuration((long) dur);
        scale.setFillAfter(true);
        return scale;
    }

    /**
     * Plain solid oval whose paint color changeColor animates later; the given size becomes its
     * intrinsic width and height.
     */
    private ShapeDrawable getCircleDrawable(String colorString, int sizePx) {
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.getPaint().setColor(Color.parseColor(colorString));
        d.setIntrinsicWidth(sizePx);
        d.setIntrinsicHeight(sizePx);
        return d;
    }

    /**
     * Builds a new pool on each start or resume, since pause and completion release the old one,
     * and loads the three raw sounds found by name.
     */
    private void registerSoundPool() {
        // With a single stream only one cue plays at a time.
        int MAX_STREAMS = 1;
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(MAX_STREAMS)
                    .build();
        } else {
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_NOTIFICATION, 0);
        }
        // Fallback to the stream-type constructor if the builder gave no pool.
        if (soundPool == null) {
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_NOTIFICATION, 0);
        }
        // The ids returned by load are the sample ids that playSound passes to play.
        inhaleSound = soundPool.load(this, this.getResources().getIdentifier(
                "inhale", "raw", this.getPackageName()), 1);
        exhaleSound = soundPool.load(this, this.getResources().getIdentifier(
                "exhale", "raw", this.getPackageName()), 1);
        holdSound = soundPool.load(this, this.getResources().getIdentifier(
                "hold", "raw", this.getPackageName()), 1);

        // Once a sound has loaded, show the circles and start the breathing animation
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                LogMe.i("", "\nCycles: " + preset.getBreatheConfig().getCycle());
                LogMe.i("", "\nTotal cycles " + preset.getBreatheConfig().getTotalCyclesInSession());
                LogMe.i("", "\nSession duration: " + preset.getBreatheConfig()
                        .getTotlaSessionDurationCalculatedFormatted() + " (" +
                        preset.getBreatheConfig().getSession_duration() + " secs)");
                LogMe.i("", "Session duration based on cycles => " + preset.getBreatheConfig().getTotalCyclesInSession() *
                        preset.getBreatheConfig().getPerCycleDuration());

                // The callback fires once per loaded sample; the visibility check lets only the
                // first completion start the session, and because a pause hides the layout, the
                // first load after a resume starts it again.
                if (breatheCirclesLayout.getVisibility() != View.VISIBLE) {
                    breatheCirclesLayout.setVisibility(View.VISIBLE);
                    breatheCirclesLayout.setAlpha(0f);
                    breathText.setText("Inhale");
                    ViewAnimator.animate(breatheCirclesLayout).fadeIn().duration(600).
                            custom(new AnimationListener.Update<FrameLayout>() {
                                @Override
                                public void update(FrameLayout view, float value) {
                                    // Starts on the fade's final update, when the circles are
                                    // fully visible; all three inhales start together so the rings
                                    // stay in step.
                                    if (value == 1) {
                                        playSound(inhaleSound, exhaleDuration);
                                        setAnimation(innerCircle, inhaleInnerCircle, exhaleInnerCircle);
                                        setAnimation(centerCircle, inhaleCenterCircle, exhaleCenterCircle);
                                        setAnimation(outerCircle, inhaleOuterCircle, exhaleOuterCircle);
                                        innerCircle.startAnimation(inhaleInnerCircle);
                                        centerCircle.startAnimation(inhaleCenterCircle);
                                        outerCircle.startAnimation(inhaleOuterCircle);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 2000);
                                    }
                                }
                            }, 0, 1).start();
                }
            }
        });
    }


    /**
     * Fades out the config button, cycle label, title and close icon when the hide counter reaches
     * 0 while they are shown; they end as INVISIBLE, not GONE, which is the state showInViews
     * checks for.
     */
    private void hideOutViews() {
        if (viewsHideTimeout == 0 && changeConfig.getVisibility() == View.VISIBLE && appBarLeftIcon.getVisibility() == View.VISIBLE) {
            // Hide Layout
            ViewAnimator.animate(changeConfig, breatheCycle, appBarTitle, appBarLeftIcon).fadeOut().duration(1000).
                    custom(new AnimationListener.Update<View>() {
                        @Override
                        public void update(View view, float value) {
                            if (value == 1) {
                                changeConfig.setVisibility(View.INVISIBLE);
                                breatheCycle.setVisibility(View.INVISIBLE);
                                appBarTitle.setVisibility(View.INVISIBLE);
                                appBarLeftIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 0, 1).start();

            // The touch listener exists only while the controls are hidden: any touch brings them
            // back, and a swipe up opens the config sheet the same way the config button does.
            breatheCirclesLayout.setOnTouchListener(new OnSwipeTouchListener(BreatheExerciseActivity.this) {
                @Override
                public void onSwipeTop() {
                    super.onSwipeTop();
                    // Ignored while the hide counter still reads 0, so the swipe cannot open the
                    // sheet in that state.
                    if (viewsHideTimeout == 0)
                        return;
                    if (pause && bottomSheetDialogFragment.isVisible())
                        return;
                    pauseExercise();
                    bottomSheetDialogFragment.setArguments(getBundleArgs());
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showInViews();
                    return super.onTouch(v, event);
                }
            });
        }
    }


    /**
     * Every call resets the hide counter; the controls are only made visible again if they are
     * hidden, and the touch listener is removed with them.
     */
    private void showInViews() {
        viewsHideTimeout = VIEW_TIMEOUT_SECS;
        if (changeConfig.getVisibility() == View.INVISIBLE && appBarLeftIcon.getVisibility() == View.INVISIBLE) {
            // Show Layout
            changeConfig.setVisibility(View.VISIBLE);
            breatheCycle.setVisibility(View.VISIBLE);
            appBarTitle.setVisibility(View.VISIBLE);
            appBarLeftIcon.setVisibility(View.VISIBLE);
            ViewAnimator.animate(changeConfig, breatheCycle, appBarTitle, appBarLeftIcon).fadeIn().duration(1000).start();
            breatheCirclesLayout.setOnTouchListener(null);
        }
    }

    /**
     * Plays a loaded sample at full volume on both channels, once, at normal rate, only when a
     * pool exists and audio is enabled in the current config.
     */
    private void playSound(int sample, float duration) {
        if (soundPool != null && preset.getBreatheConfig().isAudioEnabled()) {
            soundPool.play(sample, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Splits the cycle on ":" into inhale, inhale hold, exhale and exhale hold seconds, e.g.
     * "4:7:8:0"; fewer than four parts or a non-numeric part throws.
     */
    private void setCycle(String cycle) {
        if (cycle == null)
            throw new NullPointerException("Cycle counts cannot be null");
        String[] splitStr = cycle.split(":");
        inHaleDuration = Integer.parseInt(splitStr[0]);
        inHaleHold = Integer.parseInt(splitStr[1]);
        exhaleDuration = Integer.parseInt(splitStr[2]);
        exhaleHold = Integer.parseInt(splitStr[3]);

        LogMe.i("", "Cycle ==> " + cycle);
    }

    /**
     * Resets the count to 3 before removing the pending tick, so the next countdown starts from 3.
     */
    private void cancelCountDownHandler() {
        countDown = 3;
        if (sessionCountDownHandler != null)
            sessionCountDownHandler.removeCallbacks(sessionCountDownRunnable);
    }

    /**
     * Stops sounds, animations, pending phases, timers and the countdown, then sends the stop
     * event with the time spent and resets the ambience volume when that control was on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool != null)
            soundPool.release();
        for (int i = 0; i < animations.size(); i++)
            animations.get(i).cancel();
        h1.removeCallbacksAndMessages(null);
        h2.removeCallbacksAndMessages(null);
        sessionDurationCountDown.cancel();
        cancelCountDownHandler();
        chronometer.stop();
        // Turn the stopped chronometer offset into a positive elapsed time
        if (timeWhenStopped == 0)
            timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        // Without a pause the offset is computed here; it is then made positive, reduced by 1000
        // ms and made positive again: an offset of -65,400 ms becomes 65,400, then 64,400,
        // reported as 64 s. After a pause or completion the stored value from that moment is used
        // instead.
        timeWhenStopped = timeWhenStopped < 0 ? -timeWhenStopped : timeWhenStopped;
        timeWhenStopped = timeWhenStopped -1000;
        timeWhenStopped = timeWhenStopped < 0 ? -timeWhenStopped : timeWhenStopped;

        // Add data to the MixPanel
        try {
            JSONObject props = new JSONObject();
            long timeSpentInSec = timeWhenStopped /1000;
            props.put("Breathe Name", appBarTitle.getText().toString());
            props.put("Breath Cycle", preset.getCycle().replace(":0", ""));
            props.put("Duration", timeSpentInSec);
            props.put("Altered Cycle", cycleAltered);
            AwareTracker.trackMPEvent(this, "Stopped Breathe", props);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }
        // Only done when the ambience control was shown, matching the flag set in onCreate.
        if (preset.getBreatheConfig().isShowAmbienceControl()) {
            AwareApplication.singleton.getSoundManager().resetVolume();
        }
    }

    /**
     * Stops the session so the config sheet can change it: the circles and controls are hidden,
     * the timers are halted and all animations and sounds are dropped so initCircleAnims can
     * rebuild them from the new cycle.
     */
    private void pauseExercise() {
        // Set before anything is cancelled, so the end callbacks fired by the cancels below return
        // without posting a next phase.
        pause = true;
        changeConfig.setVisibility(View.INVISIBLE);
        breatheCirclesLayout.setVisibility(View.INVISIBLE);

        // A 3-second scale back to 1, shared by all three circles.
        resetView = getAnimation(false, innerCircle.getScaleX(), 1f,
                innerCircle.getScaleY(), 1f, 3000);
        innerCircle.startAnimation(resetView);
        centerCircle.startAnimation(resetView);
        outerCircle.startAnimation(resetView);

        cancelCountDownHandler();
        sessionCountDownTxt.setVisibility(View.GONE);
        // Pause chronometer
        timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        // The offset stored just before this is minus the elapsed time, e.g. -50,000 ms after 50
        // s; resumeExercise and the countdown rebuild the base from it.
        chronometer.stop();
        // Reset Animations and pause session timer
        sessionDurationCountDown.pause();
        // Clears every phase guard so the rebuilt animations begin with a fresh inhale.
        exhaleHoldCalled = false;
        inHaleHoldCalled = false;
        exhaleCalled = false;
        inHaleCalled = false;
        h1.removeCallbacksAndMessages(null);
        h2.removeCallbacksAndMessages(null);
        if (holdCountDownHanlder != null)
            holdCountDownHanlder.removeCallbacks(holdCountDownRunnable);
        innerCircle.getAnimation().cancel();
        centerCircle.getAnimation().cancel();
        outerCircle.getAnimation().cancel();

        // Released here; registerSoundPool builds a new pool when the session resumes.
        if (soundPool != null)
            soundPool.release();

        for (int i = 0; i < animations.size(); i++)
            animations.get(i).cancel();
        // Emptied so the list holds only the animations built on the next initCircleAnims.
        animations.clear();
    }

    /**
     * Applies the possibly changed cycle, rewinds the clock to the last whole cycle, shows the
     * controls and reruns the setup with its countdown.
     */
    private void resumeExercise() {
        setCycle(preset.getCycle());
        // Sets the offset to minus the whole completed cycles in ms: after 50,000 ms with a
        // 19-second cycle, 2 cycles are complete, so -50,000 + 50,000 - 38,000 gives -38,000 and
        // the chronometer continues from 38 s.
        timeWhenStopped += Math.abs(timeWhenStopped)
                - preset.getBreatheConfig().getPerCycleDuration()
                * Double.valueOf(Math.floor(Math.abs(timeWhenStopped)
                / preset.getBreatheConfig().getPerCycleDuration() / 1000)).intValue() * 1000;
        chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        showInViews();
        // Also recomputes the session length and the chronometer's total for the new cycle.
        initCircleAnims();
    }

    /**
     * Marks the preset's own config as an ongoing session without tutorial, then passes both the
     * config and the whole preset to the sheet.
     */
    private Bundle getBundleArgs() {
        Bundle args = new Bundle();
        BreatheConfig config = preset.getBreatheConfig();
        config.setOngoingSession(true);
        config.setShowTutorial(false);
        args.putSerializable(BreatheConfigBottomSheet.CONFIG, config);
        args.putSerializable(BreatheConfigBottomSheet.PRESET_DATA, preset);
        return args;
    }


    /**
     * Only logged; the session goes on with the config already applied locally.
     */
    @Override
    public void onUpdateError(String message) {
        LogMe.e("", "Error occurred when updating config");
    }

    /*
        Stops the breathing visuals, sound and timers, then enlarges the circles,
        changes their colors and shows the completion tick with a well done message.
     */

    private void onExerciseDoneAnimationSetup() {
        chronometer.setVisibility(View.GONE);
        changeConfig.setVisibility(View.GONE);
        breathText.setVisibility(View.GONE);
        // Set so that end callbacks from the cancels below do not schedule further phases.
        pause = true;
        changeConfig.setVisibility(View.INVISIBLE);

        // 10 ms scale resets, so the circles snap back to normal size before the completion
        // animation.
        innerCircle.startAnimation(getAnimation(false, innerCircle.getScaleX(), 1f,
                innerCircle.getScaleY(), 1f, 10));
        centerCircle.startAnimation(getAnimation(false, centerCircle.getScaleX(), 1f,
                centerCircle.getScaleY(), 1f, 10));
        outerCircle.startAnimation(getAnimation(false, outerCircle.getScaleX(), 1f,
                outerCircle.getScaleY(), 1f, 10));

        cancelCountDownHandler();
        // Hide count down hanlder
        sessionCountDownTxt.setVisibility(View.GONE);
        // Pause chronometer
        timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        chronometer.stop();
        // Reset Animations and pause session timer
        sessionDurationCountDown.pause();
        exhaleHoldCalled = false;
        inHaleHoldCalled = false;
        exhaleCalled = false;
        inHaleCalled = false;
        h1.removeCallbacksAndMessages(null);
        h2.removeCallbacksAndMessages(null);
        innerCircle.getAnimation().cancel();
        centerCircle.getAnimation().cancel();
        outerCircle.getAnimation().cancel();
        if (soundPool != null)
            soundPool.release();

        for (int i = 0; i < animations.size(); i++)
            animations.get(i).cancel();
        animations.clear();

        breatheCycle.setVisibility(View.INVISIBLE);
        // The toolbar is removed so the completion view can use the whole screen.
        toolbar.setVisibility(View.GONE);

        tickLayout.setBackground(getCircleDrawable("#EAEAEA", Float.valueOf(Utils.convertPixelsToDp(100 * Resources.getSystem().getDisplayMetrics().scaledDensity, this)).intValue()));
        // Top margins are read before the layouts change; the translations below move each circle
        // up by its margin.
        FrameLayout.LayoutParams outerCircleLayoutParams = (FrameLayout.LayoutParams) outerCircle.getLayoutParams();
        FrameLayout.LayoutParams centerCircleLayoutParams = (FrameLayout.LayoutParams) centerCircle.getLayoutParams();
        FrameLayout.LayoutParams innerCircleLayoutParams = (FrameLayout.LayoutParams) innerCircle.getLayoutParams();

        //Update layout params to fill parent
        FrameLayout.LayoutParams layoutParamsOuterCircle = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The circles' container now fills its parent so the enlarged circles are not clipped.
        breatheCirclesLayout.setLayoutParams(layoutParamsOuterCircle);
        breatheCirclesLayout.invalidate();

         //Reset cyrcles viewgroup margins
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The parent of mainContentView must be a CoordinatorLayout, as its params are replaced
        // with CoordinatorLayout ones and its padding cleared.
        mainContentView.setLayoutParams(params);
        mainContentView.setPadding(0, 0, 0, 0);

        // Compute the center of the circles layout
        parentCenterX = breatheCirclesLayout.getX() + breatheCirclesLayout.getWidth() / 2;
        // Center of the circles' container, taken from its position and size at this moment.
        parentCenterY = breatheCirclesLayout.getY() + breatheCirclesLayout.getHeight() / 2;

        // Moves the rings to the completion colors over one second; the eight-digit color for the
        // inner circle carries alpha, so it also becomes translucent.
        changeColor(outerCircle, 1000, Color.parseColor("#4990E2"), Color.parseColor("#424B7C"));
        changeColor(centerCircle, 1000, Color.parseColor("#434D7D"), Color.parseColor("#424B7C"));
        changeColor(innerCircle, 1000, Color.parseColor("#FFFFFF"), Color.parseColor("#60EAEAEA"));
        // Scale up circle and move it to up
        ViewAnimator.animate(outerCircle).duration(250)
                .startDelay(350).scaleX(outerCircle.getScaleX(), 2.75f)
                .scaleY(outerCircle.getScaleY(), 2.75f)
                .translationY(0, -outerCircleLayoutParams.topMargin)
                .interpolator(new AccelerateDecelerateInterpolator()).start();
        // The three rings grow to 2.75 times one after another with 350, 450 and 550 ms start
        // delays, 250 ms each; the center ring fades further when its scale finishes.
        ViewAnimator.animate(centerCircle).duration(250)
                .startDelay(450).scaleX(centerCircle.getScaleX(), 2.75f)
                .scaleY(centerCircle.getScaleY(), 2.75f)
                .translationY(0, -centerCircleLayoutParams.topMargin)
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        changeColor(centerCircle, 400, Color.parseColor("#434D7D"), Color.parseColor("#20EAEAEA"));
                    }
                })
                .start();
        // The inner circle finishes last, and its stop starts scaleDownCircles, so the second
        // stage begins only after all three have expanded.
        ViewAnimator.animate(innerCircle).duration(250).startDelay(550)
                .scaleX(innerCircle.getScaleX(), 2.75f)
                .scaleY(innerCircle.getScaleY(), 2.75f)
                .translationY(0, -innerCircleLayoutParams.topMargin)
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        scaleDownCircles();
                    }
                })
                .start();

    }

    /**
     * Shrinks the inner ring to 0.3 and the center to 0.4 inside the enlarged outer ring, pops in
     * the tick's round background and the tick, then after 3 s either opens the save dialog or
     * closes the screen.
     */
    private void scaleDownCircles() {
        // Now scale down inner circles
        ViewAnimator.animate(innerCircle).duration(250)
                .startDelay(100).scaleX(innerCircle.getScaleX(), 0.3f)
                .scaleY(innerCircle.getScaleY(), 0.3f)
                .interpolator(new AccelerateDecelerateInterpolator()).start();
        ViewAnimator.animate(centerCircle).duration(300)
                .startDelay(100).scaleX(centerCircle.getScaleX(), 0.4f)
                .scaleY(centerCircle.getScaleY(), 0.4f)
                .interpolator(new AccelerateDecelerateInterpolator()).start();

        // The tick background grows from 0 to 2.3 after 300 ms; its start callback shows the "Well
        // done!" label in white sliding in from below.
        ViewAnimator.animate(tickLayout).duration(200).startDelay(300)
                .scaleX(0f, 2.3f).scaleY(0f, 2.3f)
                .fadeIn().interpolator(new AccelerateDecelerateInterpolator())
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        // Show message and set textcolor to white
                        breathText.setText("Well done!");
                        breathText.setTextColor(Color.WHITE);
                        tickLayout.setVisibility(View.VISIBLE);
                        breathText.setVisibility(View.VISIBLE);
                        ViewAnimator.animate(breathText).slideBottom()
                                .duration(300).start();
                    }
                }).start();
        // Once the tick has scaled in, its image is swapped for an animated drawable and started.
        ViewAnimator.animate(tick).duration(200).startDelay(300)
                .scaleX(0f, 0.4f).scaleY(0f, 0.4f).fadeIn()
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        tick.setImageResource(R.drawable.vd_anim_tick);
                        ((Animatable) tick.getDrawable()).start();
                        // Posted on h1, which onDestroy clears, so leaving the screen in these
                        // 3 s shows no dialog on a finished screen.
                        h1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The "is_create_new" extra chooses between offering to save the
                                // cycle as a preset and closing at once.
                                if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_create_new")) {
                                    saveCustomPreset();
                                } else
                                    finish();
                            }
                        }, 3000);
                    }
                }).start();
    }

    /**
     * Animates the circle's ShapeDrawable paint between two ARGB colors; the cast needs the
     * background set by getCircleDrawable.
     */
    private void changeColor(final ImageView circle, long duration, Integer colorFrom, Integer colorTo) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(duration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((ShapeDrawable) circle.getBackground()).getPaint().setColor((Integer) animator.getAnimatedValue());
                // Changing the paint does not redraw by itself, so each step invalidates the view.
                circle.invalidate();
            }

        });
        colorAnimation.start();
    }

    /**
     * Offers a dialog to save the finished cycle under a name; offline it only shows a message and
     * the screen stays on the completion view.
     */
    private void saveCustomPreset() {
        if (Utils.isOnline()) {
            final String cycle = inHaleDuration + ":" + inHaleHold + ":" + exhaleDuration + ":" + exhaleHold;
            // Zero-length parts are left out: 4, 7, 8, 0 gives "4sec inhale : 7sec hold : 8sec
            // exhale".
            final String descpCycle = "" + ((inHaleDuration == 0 ? "" : inHaleDuration + "sec inhale") +
                    (inHaleHold == 0 ? "" : " : " + inHaleHold + "sec hold") +
                    (exhaleDuration == 0 ? "" : " : " + exhaleDuration + "sec exhale") +
                    (exhaleHold == 0 ? "" : " : " + exhaleHold + "sec hold"));
            View reasonsDialogView = LayoutInflater.from(BreatheExerciseActivity.this)
                    .inflate(R.layout.include_dialog_create_breathe_preset, null);
            createPresetDialog = new AlertDialog.Builder(BreatheExerciseActivity.this).create();
            ZTextView confirmButton = reasonsDialogView.findViewById(R.id.dialog_breath_confirm_button);
            ZTextView cancelButton = reasonsDialogView.findViewById(R.id.dialog_breath_cancel_button);
            final EditText presetName = reasonsDialogView.findViewById(R.id.dialog_breathe_preset_name);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name only shows a message and keeps the dialog open.
                    if (TextUtils.isEmpty(presetName.getText().toString())) {
                        Utils.boastMe("Enter a name");
                    } else {
                        preset.setName(presetName.getText().toString() + "");
                        preset.setDescription(descpCycle + "");
                        // The dialog stays open until onSaveComplete dismisses it and closes the
                        // screen.
                        presenter.savePreset(preset);
                        // Add data to the MixPanel
                        try {
                            JSONObject props = new JSONObject();
                            props.put("Created Custom Breathe", preset.getName() == null ? "Custom" : preset.getName());
                            props.put("Breath Cycle", preset.getCycle().replace(":0", ""));
                            AwareTracker.trackMPEvent(BreatheExerciseActivity.this, "Created Custom Breathe", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                        }

                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling closes the screen without saving.
                    createPresetDialog.dismiss();
                    finish();

                }
            });
            createPresetDialog.setView(reasonsDialogView);
            // Resizes for the soft keyboard so it does not cover the name field and buttons.
            createPresetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            createPresetDialog.show();
        } else {
            // Nothing is saved and the activity is not finished here.
            Utils.boastMe("Please connect to the Internet to save this preset");
        }
    }

    /**
     * Errors are only logged; the screen stays as it is.
     */
    @Override
    public void onPresentationError(String message, boolean retryable) {
        LogMe.i("", "" + message);
    }

    /**
     * Called after savePreset succeeds: closes the dialog if it was created and ends the activity.
     */
    @Override
    public void onSaveComplete() {
        if (createPresetDialog != null)
            createPresetDialog.dismiss();
        finish();
    }
}
