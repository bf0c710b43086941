/*
 * Runs the screen that plays one guided audio session: it finds the session's audio file in app
 * storage or downloads it, hands it to SessionPlayService, and shows playback progress in a seek
 * bar and time labels. Startup runs onCreate, then integrateFit, which may ask for location
 * permission and connect a Google Fit client first. It then reaches continueSession, which saves
 * the session bundle to the "current_session" preferences and calls checkSession, which ends in
 * start. The service reports position through the shared PlayerConstants.PROGRESSBAR_HANDLER, and
 * the static toggleButton and setMax let other code drive the static play toggle and seek bar.
 * Stopping goes through the onBackPressed dialog, then showFeedback, which records minutes from
 * the static progress and Fit fields, saves the session, and calls moveOnToNext to advance the
 * course before returning to MainActivity.
 */
package com.daltetia.aware.ui.player;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.controls.Controls;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.services.DownloadSessionService;
import com.daltetia.aware.services.GoogleFitService;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.DownloadsSharedPrefs;
import com.daltetia.aware.utils.MediaItem;
import com.daltetia.aware.utils.PlayerConstants;
import com.daltetia.aware.utils.UtilFunctions;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the session progress bar and as the view that the injected
 * SessionPlayerPresenter is attached to; the presenter receives listened seconds from
 * saveSessionData.
 */
public class AudioPlayerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, SessionPlayerView {

    /**
     * Static so that the static toggleButton can reach it; checked means paused, because the
     * checked listener pauses playback and unchecking resumes it.
     */
    public static ToggleButton mPlayPauseController;

    @BindView(R.id.session_details)
    LinearLayout playerSessionDetails;

    @BindView(R.id.player_layout)
    RelativeLayout playerControlLayout;


    /**
     * Course, timeline and module data for the session; onCreate replaces it with the copy passed
     * in the intent, and injects again if that copy lacks course details or a timeline.
     */
    @Inject
    ModelCurrentsData modelCurrentsData;

    /**
     * Static session progress bar measured in milliseconds, as posted by the progress handler; the
     * static setMax and the skip and rewind buttons also read or change it.
     */
    public static AppCompatSeekBar mSeekbar;

    @BindView(R.id.player_timer)
    ZTextView mProgressTime;

    @BindView(R.id.session_duration)
    ZTextView mEndTime;

    @BindView(R.id.toolbar_title)
    ZTextView appBarTitle;

    @BindView(R.id.toolbar_right_icon)
    ImageView appBarRightIcon;

    @BindView(R.id.img_icon_toolbar_left)
    ImageButton appBarLeftIcon;

    @BindView(R.id.session_name)
    ZTextView playerTitle;

    @BindView(R.id.session_description)
    ZTextView playerDescription;

    @BindView(R.id.ambient_sound)
    LinearLayout ambienceVolController;

    @BindView(R.id.player_volume)
    AppCompatSeekBar volumeSeekBar;

    @BindView(R.id.player_time_layout)
    LinearLayout timeLayout;

    @BindView(R.id.player_session_icon)
    ImageView sessionIcon;

    @BindView(R.id.toolbar_right_icon_layout)
    FrameLayout rightIconLayout;

    @BindView(R.id.player_donut_progress)
    DonutProgress downloadProgress;

    @BindView(R.id.download_progress_layout)
    FrameLayout downloadProgressLayout;

    @BindView(R.id.skip_forward)
    ImageView skip;
    @BindView(R.id.rewind)
    ImageView rewind;

    private Context mContext;

    /**
     * Session bundle from the intent's "session_bundle" extra, or rebuilt from the
     * "current_session" preferences by mapAndGetExtras when the intent carries none.
     */
    private Bundle extras;

    /**
     * Log tag for the Google Fit connection and permission messages.
     */
    public static final String FIT_TAG = "Google Fit Sessions";
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult; other codes are ignored there.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Kept so the Stop button can check whether a download is still running and leave through
     * showTimeline instead of the feedback path.
     */
    private DownloadSessionService downloadSession;
    /**
     * isPreviousSession comes from "flag_update_firebase", isLastSession from
     * "flag_is_last_session", and both steer moveOnToNext; isActivityVisible is set in onResume
     * and cleared in onPause to decide whether download results apply now or wait.
     */
    private boolean isPreviousSession = false, isLastSession = false, isActivityVisible = false;
    /**
     * The stop dialog is created once in onCreate and its listeners are replaced on each back
     * press; the download dialog is created per download.
     */
    private SweetAlertDialog pStopSessionDialog, downloadDialog;
    /**
     * fileName is the bundle's file_name with whitespace turned into underscores, used for
     * analytics and the fallback file; email is the encoded email from default preferences, used
     * to identify the tracking user.
     */
    private String fileName = "", email;
    /**
     * Last playback position in milliseconds from the progress handler; static so the static
     * updateProfileStats can turn it into minutes, and saveSessionData into seconds.
     */
    private static int mProgressInMilliseconds;
    /**
     * Static, so a client built by one instance of the screen is reused by later ones;
     * buildFitnessClient only builds when it is null.
     */
    private static GoogleApiClient mClient;
    /**
     * Set in onCreate and used as the start time of the Fit session written in updateProfileStats.
     */
    private static long mSessionStartTime;

    /**
     * Makes sure start runs the toggle's entry animation, which starts the service, at most once
     * per instance.
     */
    private boolean isAnimated = false;
    /**
     * Guards against calling continueSession from both the connected and the failed Fit callbacks.
     */
    private boolean isSessionContinued = false;
    /**
     * A download result callback that arrived while the screen was not visible; onResume runs it
     * once and clears it.
     */
    private Runnable pendingDownloadResult;

    @Inject
    SessionPlayerPresenter playerPresenter;
    /**
     * Default shared preferences, assigned in onCreate before integrateFit reads the Fit flags
     * from them.
     */
    SharedPreferences mSharedPref;

    /**
     * Order matters here: views are bound and dependencies injected before use, and the toggle,
     * seek bar, preferences and email are set before integrateFit, which may call continueSession
     * and checkSession right away and read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Binding must follow setContentView, because the annotated views only exist once the
        // layout is inflated.
        ButterKnife.bind(this);
        // Injection comes before attachView, since playerPresenter stays null until the component
        // fills it.
        AwareApplication.singleton.getAppComponent().inject(this);
        playerPresenter.attachView(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        // The onboarding flag switches the toolbar to a close icon and a tinted logo on a white
        // background; otherwise it shows a white back arrow and hides the right icon.
        extras = getIntent().getBundleExtra("session_bundle");
        if (extras != null && extras.getBoolean("flag_onboarding_day_1", false)) {
            appBarLeftIcon.setImageResource(R.drawable.vd_close_vector);
            appBarRightIcon.setImageDrawable(null);
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.LTGRAY);
            }
            appBarRightIcon.setImageResource(R.drawable.vd_app_bar_logo);
            appBarRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            // Replaces both layouts with wrap-content sizes so the logo keeps its own size in the
            // toolbar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            rightIconLayout.setLayoutParams(params);

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            appBarRightIcon.setLayoutParams(params1);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else {
            appBarRightIcon.setVisibility(View.GONE);
            appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
            // The arrow drawable is rotated half a turn so it points back.
            appBarLeftIcon.setRotation(180);
            appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        }
        appBarTitle.setText("");
        mContext = AudioPlayerActivity.this;
        pStopSessionDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
        mPlayPauseController = (ToggleButton) findViewById(R.id.player_control);
        mSeekbar = (AppCompatSeekBar) findViewById(R.id.seekbar);
        mSeekbar.setOnSeekBarChangeListener(this);

        // An intent copy with course details and a timeline takes priority; otherwise the module
        // component injects the model again.
        modelCurrentsData = (ModelCurrentsData) getIntent().getSerializableExtra("modelCurrentsData");
        if (modelCurrentsData == null ||
                modelCurrentsData.getCurrentCourseDetails() == null ||
                modelCurrentsData.getTimeline() == null) {
            ((AwareApplication) getApplication()).getModleComponenet().inject(AudioPlayerActivity.this);
        }

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        // Back sends a tracker event with the current day when a timeline exists, then opens the
        // same stop dialog as the system back key.
        appBarLeftIcon.setOnClickListener(v -> {
            // Back button
            try {
                JSONObject props = new JSONObject();
                props.put("Action", "Back");
                if (modelCurrentsData.getTimeline() != null)
                    props.put("Day", "Day " + modelCurrentsData.getTimeline().getCurrent_day());
                props.put("File Name", fileName);
                AwareTracker.trackMPEvent(AudioPlayerActivity.this, "Interaction Player Screen", props);
            } catch (JSONException e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }
            onBackPressed();
        });

        email = mSharedPref.getString("ENCODED_EMAIL", "");
        // Holds the saved copy of the session bundle that continueSession writes and
        // mapAndGetExtras reads.
        SharedPreferences sharedPrefs = getSharedPreferences("current_session", Context.MODE_PRIVATE);

        String action = getIntent().getAction();
        // The delete action skips the Fit check and file lookup: the bundle is rebuilt from
        // preferences, the seek range is taken from the service, and the stop dialog opens at
        // once.
        if (action != null && action.equals("com.daltetia.audioplayer.delete")) {
            LogMe.i("", "ACTION => STOP SERVICE - DELETE");
            mapAndGetExtras(sharedPrefs);
            if (mSeekbar != null)
                mSeekbar.setMax(SessionPlayService.getMaxDuration());
            onBackPressed();
        } else {
            // All other launches go through the Fit check, which ends in continueSession and so in
            // checkSession.
            integrateFit();
        }

        // Checked pauses and unchecked plays; setChecked from toggleButton also fires this
        // listener when the state changes.
        mPlayPauseController.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                animateToggle(buttonView);
                if (isChecked) {
                    Controls.pauseControl(mContext);
                    try {
                        JSONObject props = new JSONObject();
                        props.put("Action", "Pause");
                        props.put("File Name", fileName);
                        AwareTracker.trackMPEvent(AudioPlayerActivity.this, "Interaction Player Screen", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }

                    // Integer division gives whole minutes; a progress of 185000 ms gives 185 s,
                    // then 3 minutes.
                    long mins = (mSeekbar.getProgress() / 1000) / 60;
                    AwareTracker.sendGA(AudioPlayerActivity.this, "Player", "Clicked Pause", fileName, mins);
                } else {
                    Controls.playControl(mContext);
                    try {
                        JSONObject props = new JSONObject();
                        props.put("Action", "Play");
                        props.put("File Name", fileName);
                        AwareTracker.trackMPEvent(AudioPlayerActivity.this, "Interaction Player Screen", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }

                    AwareTracker.sendGA(AudioPlayerActivity.this, "Player", "Clicked Play", fileName);
                    // Resuming from the toggle while the stop dialog is open closes it, so the
                    // dialog never stays up over a playing session.
                    if (pStopSessionDialog.isShowing()) {
                        pStopSessionDialog.dismiss();
                    }
                }
            }
        });

        // The service posts an Integer array of position and duration in milliseconds; the handler
        // is created on the UI thread, so the views update there.
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Integer[] time = (Integer[]) msg.obj;
                // Stores the position for the stats and save methods; the seek bar update that
                // follows passes fromUser false, so onProgressChanged does not seek again.
                mProgressInMilliseconds = time[0];
                if (null != mProgressTime) {
                    mProgressTime.setText(UtilFunctions.getDuration(time[0]) + " / ");
                }
                if (null != mEndTime) {
                    mEndTime.setText("" + UtilFunctions.getDuration(time[1]));
                }
                if (mSeekbar != null) {
                    mSeekbar.setProgress(time[0]);
                }
            }
        };
        AwareTracker.trackGAScreenView(this, "Session Player");
        // The Fit session written at stop time starts from when this screen was created, not from
        // when playback began.
        mSessionStartTime = System.currentTimeMillis();

        if (null != extras) {
            // Concatenating with an empty string turns a missing name into the text "null" instead
            // of throwing.
            String title = "" + extras.getString("name");
            playerSessionDetails.setVisibility(View.VISIBLE);

            playerTitle.setText("" + title);

            if (modelCurrentsData != null && modelCurrentsData.getCurrentCourseDetails() != null) {
                String iconName = "";
                // Daily guides take their icon and storage folder from the base course, other
                // course types from their own key; checkSession and saveSessionData make the same
                // choice.
                if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE)
                    iconName = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
                else
                    iconName = modelCurrentsData.getCurrentCourseDetails().getKey();

                // Clears any earlier Glide request on the view before loading the new icon.
                Glide.clear(sessionIcon);
                String iconURL = "https://cdn.example/resources/icons/courses/" + iconName + ".png";
                // Image Details.
                Glide.with(this)
                        .load(iconURL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(sessionIcon);

                playerDescription.setText("" + modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle());
            }
        }


        // The volume slider appears only when ambience is enabled and not silent, and the stored
        // volume is applied to the sound mix as the screen opens.
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() && !AwareApplication.singleton.getAmbiencePreferences().isSilent()) {
            ambienceVolController.setVisibility(View.VISIBLE);
            float currentVolume = AwareApplication.singleton.getAmbiencePreferences().getVolume();
            AwareApplication.singleton.getSoundManager().setVolumeMix(currentVolume);
            volumeSeekBar.setProgress((int) currentVolume);

            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Caps the mix at 99, so a slider at 100 sets and stores 99.
                    if (progress >= 100)
                        progress = 99;

                    AwareApplication.singleton.getSoundManager().setVolumeMix(progress);
                    AwareApplication.singleton.getAmbiencePreferences().setAmbienceVolume(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            ambienceVolController.setVisibility(View.GONE);
        }

        // Skips 30 seconds ahead of the seek bar position: at 120000 ms it seeks to 150000.
        skip.setOnClickListener(v -> {
            ViewAnimator.animate(v).pulse().duration(400).start();
            SessionPlayService.seekTo(mSeekbar.getProgress() + 30000);
        });

        // Goes back 10 seconds from the seek bar position: at 45000 ms it seeks to 35000.
        rewind.setOnClickListener(v -> {
            ViewAnimator.animate(v).pulse().duration(400).start();
            SessionPlayService.seekTo(mSeekbar.getProgress() - 10000);
        });
    }

    /**
     * Lets code outside this screen set the toggle; because the listener fires on a change, this
     * also pauses or plays and sends the tracker event.
     */
    public static void toggleButton(boolean isChecked) {
        if (mPlayPauseController != null) {
            mPlayPauseController.setChecked(isChecked);
        }
    }

    /**
     * Resolves the audio for the session in the intent's bundle: the course's downloaded key file
     * first, then a file named fileName in app storage, and otherwise a download. Either found
     * file goes to start, and with no bundle the service stops and the screen leaves through
     * showTimeline.
     */
    private void checkSession(Intent intent) {
        Bundle extras = intent.getBundleExtra("session_bundle");
        if (extras != null) {
            final String url = extras.getString("url", "");
            // Every whitespace run becomes one underscore, so "Morning Calm 2" becomes
            // "Morning_Calm_2".
            fileName = extras.getString("file_name", "").replaceAll("\\s", "_");

            try {
                JSONObject props = new JSONObject();
                props.put("Type", "Session Player");
                props.put("File Name", fileName);
                AwareTracker.trackMPEvent(this, "Viewed Player", props);

                // A failing identify call is logged to Crashlytics inside its own catch, so the
                // already sent "Viewed Player" event is unaffected.
                try {
                    JSONObject superProps = new JSONObject();
                    superProps.put("Last Track Played", Utils.getCurrentTime());
                    AwareTracker.identifyMPUser(this, email, superProps);
                } catch (Exception e) {
                    // Crashlytics
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }

            // Missing flags read as false; moveOnToNext uses both when the session ends.
            isPreviousSession = extras.getBoolean("flag_update_firebase");
            isLastSession = extras.getBoolean("flag_is_last_session");

            // With an empty url nothing is played or downloaded, and the screen stays as it is.
            if (url.length() != 0) {
                File file = null;
                String baseCourse = "", folder = "";
                if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
                    baseCourse = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
                    folder = "daily_guides";
                } else {
                    baseCourse = modelCurrentsData.getCurrentCourseDetails().getKey();
                    folder = "sessions";
                }
                // The downloads preferences hold, under "keys_" plus the course, a JSON object
                // with one array of file keys per folder.
                String key = "keys_" + baseCourse;
                SharedPreferences defaultPrefs = DownloadsSharedPrefs.getDefaultSharedPprefs(this);
                String keysJsonArray = defaultPrefs.getString(key, "");

                String keyForSession = "";
                try {
                    // Expects the second space-separated word of the name to be the session
                    // number, as in "Day 4".
                    String[] fileNameStrArray = extras.getString("name").split(" ");
                    JSONObject jsonObject = new JSONObject(keysJsonArray);

                    if (folder.equals("daily_guides")) {
                        // Wraps the number into the course length: with duration 7, "Day 9" gives
                        // 9 % 7 = 2 and array index 1, while "Day 14" gives 0, which maps to day 7
                        // and index 6.
                        int y = Integer.parseInt(fileNameStrArray[1]) % Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration());
                        int day = y == 0 ?
                                Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration()) : y;
                        keyForSession = jsonObject.getJSONArray(folder).get(day - 1).toString();
                    } else {
                        // For courses the number indexes the sessions array directly: "Day 3"
                        // reads index 2.
                        keyForSession = jsonObject.getJSONArray(folder).get(Integer.parseInt(fileNameStrArray[1]) - 1).toString();
                    }

                } catch (JSONException e) {
                    // On a parse failure keyForSession stays empty, so the path names the folder
                    // itself, isFile is false and the lookup falls through.
                    e.printStackTrace();
                }

                // Layout under app storage is Download/courses/<course>/<course>/<folder>/<key>.
                file = new File(getFilesDir() + "/Download/courses/" + baseCourse + "/" + baseCourse + "/" + folder + "/" + keyForSession);
                if (file.isFile()) {
                    start(file, fileName, extras);
                } else {
                    // Fallback is a file named after fileName directly in app storage, where a
                    // file from the download path below may sit.
                    File f = new File(getFilesDir(), "" + fileName);
                    if (f.exists())
                        start(f, fileName, extras);
                    else {

                        // The seek bar is disabled and zeroed while downloading, so a drag cannot
                        // seek; onSuccess enables it again.
                        mSeekbar.setEnabled(false);
                        mSeekbar.setProgress(0);

                        downloadDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                        downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        downloadDialog.setTitleText("Loading...");
                        downloadDialog.setCancelable(false);
                        // The donut progress replaces the player controls until the download ends.
                        downloadProgressLayout.setVisibility(View.VISIBLE);
                        playerControlLayout.setVisibility(View.GONE);

                        // The download begins 800 ms after this point on the UI thread's handler.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject props = new JSONObject();
                                    props.put("Type", "Session Player");
                                    props.put("File Name", fileName);
                                    AwareTracker.trackMPEvent(AudioPlayerActivity.this, "Start Download", props);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Kept in a field so the Stop button can ask whether this download
                                // is still running.
                                downloadSession = new DownloadSessionService();
                                downloadSession.download(AudioPlayerActivity.this, url, fileName, new DownloadSessionService.OnDownloadResponse() {

                                    // One props object is shared by the callbacks: onProgress
                                    // keeps writing the total size into it, so the completion
                                    // event carries "File Size".
                                    final JSONObject props = new JSONObject();

                                    @Override
                                    public void onSuccess(final int i, final Header[] headers, final File file) {
                                        // Results are handled on the UI thread, where the views
                                        // and the visibility flag are read.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A download that finishes while the activity is not
                                                // visible is held and applied when the activity
                                                // resumes.
                                                if (isActivityVisible) {
                                                    try {
                                                        props.put("Type", "Session Player");
                                                        props.put("File Name", fileName);
                                                        AwareTracker.trackMPEvent(AudioPlayerActivity.this, "Completed Download", props);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Restores the controls hidden for the download,
                                                    // then plays the downloaded file.
                                                    mSeekbar.setEnabled(true);
                                                    downloadDialog.dismiss();
                                                    playerControlLayout.setVisibility(View.VISIBLE);
                                                    timeLayout.setVisibility(View.VISIBLE);
                                                    downloadProgressLayout.setVisibility(View.GONE);
                                                    start(file, fileName, extras);
                                                } else {
                                                    LogMe.i("", "Session has been download, but activity is not in foreground.");
                                                    // Stores this runnable itself; onResume runs it
                                                    // again, now with the screen visible, so the same
                                                    // success steps apply then.
                                                    pendingDownloadResult = this;
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(final int i, final Header[] headers, final Throwable throwable, final File file) {
                                        // A failed download leaves through showTimeline, now or,
                                        // when the screen is hidden, on the next resume.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Errors that arrive while the activity is not
                                                // visible are held until the activity resumes.
                                                if (isActivityVisible)
                                                    showTimeline();
                                                else
                                                    pendingDownloadResult = this;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onProgress(long bytesWritten, long totalSize) {

                                        try {
                                            if (props != null)
                                                props.put("File Size", totalSize);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Percent as an int: 2500000 of 10000000 bytes gives 25.
                                        int progress = (int) (bytesWritten * 100.0f / totalSize);
                                        LogMe.i("", "progress bytesWritten" + progress + " totalSize " + totalSize);
                                        downloadDialog.setContentText(progress + "% completed");
                                        downloadProgress.setProgress(progress);
                                    }
                                });
                            }
                        }, 800);
                    }
                }
            }
        } else {
            // No bundle means nothing to play, so any running playback is stopped and the screen
            // leaves.
            stopService();
            showTimeline();
        }
    }

    /**
     * Shows the download error toast and returns to MainActivity, clearing activities above it,
     * then finishes; the Stop button and a missing bundle use the same exit.
     */
    private void showTimeline() {
        Utils.toastMe("There was an error while downloading the session");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Stops playback and undoes its side effects: do-not-disturb settings and, when ambience is on
     * and not silent, the ambience volume.
     */
    private void stopService() {
        Intent serviceIntent = new Intent(this, SessionPlayService.class);
        stopService(serviceIntent);

        // Reset DND settings if enabled
        Utils.resetDndSettingsIfEnabled();

        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() && !AwareApplication.singleton.getAmbiencePreferences().isSilent())
            AwareApplication.singleton.getSoundManager().resetVolume();
    }

    /**
     * Starts playback only when SessionPlayService is not already running: the shared song list is
     * replaced by one item for the file and the service starts once the toggle animation ends.
     * When the service already runs, only a new progress handler is installed, so the screen
     * follows the existing playback.
     */
    private void start(File file, String fileName, Bundle extras) {
        // Resets the shared playback state to the first song, not paused, before the service reads
        // it.
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_NUMBER = 0;
        if (!UtilFunctions.isServiceRunning(SessionPlayService.class.getName(), getApplicationContext())) {
            // The song list is shared with the service, so it is emptied first and holds only this
            // session.
            PlayerConstants.SONGS_LIST.clear();
            MediaItem song = new MediaItem();

            String mName = "" + extras.getString("name");
            String mDesc = "" + extras.getString("desc");
            String mPath = "" + file.getPath();

            song.setTitle(mName);
            song.setAlbum(mDesc);
            song.setArtist("");
            song.setDuration(1000L);
            song.setPath(mPath);
            song.setAlbumId(2131623937L);
            song.setComposer("");
            PlayerConstants.SONGS_LIST.add(song);

            // The service receives the bundle and course details it needs for progress; the
            // timeline and module mapping must be present here.
            final Intent serviceIntent = new Intent(getApplicationContext(), SessionPlayService.class);
            serviceIntent.putExtra("session_bundle", extras);
            serviceIntent.putExtra("courseDuration", modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration());
            serviceIntent.putExtra("courseType", "" + modelCurrentsData.getCurrentCourseDetails().getCourseType());
            serviceIntent.putExtra("currentDay", modelCurrentsData.getTimeline().getCurrent_day());
            serviceIntent.putExtra("coursePercentage", modelCurrentsData.getModuleMapping().getComplete_percentage());
            serviceIntent.putExtra("courseKey", modelCurrentsData.getCurrentCourseDetails().getKey());

            // After the first run isAnimated stays true, so a later call on this instance neither
            // animates nor starts the service.
            if (!isAnimated) {
                mPlayPauseController.setAlpha(0.0f);
                ViewAnimator.animate(mPlayPauseController)
                        .scaleX(0.0f, 1.0f)
                        .scaleY(0.0f, 1.0f)
                        .alpha(0.0f - 10.0f, 0.0f + 20.0f)
                        .interpolator(new AccelerateDecelerateInterpolator())
                        .duration(700)
                        .custom(new AnimationListener.Update<ToggleButton>() {
                            @Override
                            public void update(ToggleButton toggleButton, float value) {
                                // The custom update gets values from 0 to 1 over the 700 ms
                                // animation; at 1 the toggle is fully shown, and only then do the
                                // time labels appear and the service start.
                                if (value == 1.0f) {
                                    timeLayout.setVisibility(View.VISIBLE);
                                    startService(serviceIntent);
                                }
                            }
                        }, 0.0f, 1.0f)
                        .start();
                isAnimated = true;
            }
        } else {
            // Unlike the handlers in onCreate and onResume, this one does not check the views for
            // null.
            PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Integer[] time = (Integer[]) msg.obj;
                    mProgressInMilliseconds = time[0];
                    mProgressTime.setText(UtilFunctions.getDuration(time[0]) + " / ");
                    mEndTime.setText("" + UtilFunctions.getDuration(time[1]));
                    mSeekbar.setProgress(time[0]);
                }
            };
        }
    }

    /**
     * Sets the seek range in the same milliseconds as the posted progress; it relies on the static
     * seek bar set in onCreate.
     */
    public static void setMax(int max) {
        mSeekbar.setMax(max);
    }

    /**
     * Installs a fresh progress handler if playback is running, replays a held download result,
     * reports the resume and restarts ambience when it is enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set before the held result runs, so that result takes its visible branch.
        isActivityVisible = true;
        if (UtilFunctions.isServiceRunning(SessionPlayService.class.getName(), getApplicationContext())) {
            PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Integer[] time = (Integer[]) msg.obj;
                    mProgressInMilliseconds = time[0];

                    if (null != mProgressTime) {
                        mProgressTime.setText(UtilFunctions.getDuration(time[0]) + " / ");
                    }
                    if (null != mEndTime) {
                        mEndTime.setText("" + UtilFunctions.getDuration(time[1]));
                    }
                    if (mSeekbar != null) {
                        mSeekbar.setProgress(time[0]);
                    }
                }
            };
        }
        if (pendingDownloadResult != null) {
            // The field is cleared before running, so a result that stores itself again is not
            // lost or run twice.
            Runnable pending = pendingDownloadResult;
            pendingDownloadResult = null;
            pending.run();
        }
        AwareApplication.activityResumed(this);

        // Ambience restarts by broadcast on every resume when enabled; onPause stops it again.
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled()) {
            Intent action = new Intent("com.daltetia.aware.ambience.START");
            sendBroadcast(action);
        }
    }

    /**
     * Only drags by the user seek the service; progress set by the handler reports fromUser false
     * and is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && UtilFunctions.isServiceRunning(SessionPlayService.class.getName(), getApplicationContext())) {
            SessionPlayService.seekTo(progress);
        }
    }

    @Override
    public void onPresentationError(String s) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Converts the last position into whole minutes and records stats; 90000 ms gives 1 minute and
     * 59999 ms gives 0.
     */
    public static void updateProfileStats() {
        long currentMins = TimeUnit.MILLISECONDS.toMinutes(mProgressInMilliseconds);
        if (currentMins < 1)
            currentMins = 0;
        else
            currentMins = TimeUnit.MILLISECONDS.toMinutes(mProgressInMilliseconds);

        updateProfileStats(currentMins);
    }

    /**
     * Sends the listened seconds to the presenter under the day label "day_" plus the current day,
     * for example "day_4"; nothing is saved under one second.
     */
    private void saveSessionData() {
        // Save session
        long currentSecs;

        // toSeconds truncates, so 999 ms counts as 0 and skips the save.
        if (TimeUnit.MILLISECONDS.toSeconds(mProgressInMilliseconds) < 1)
            currentSecs = 0;
        else
            currentSecs = TimeUnit.MILLISECONDS.toSeconds(mProgressInMilliseconds);

        // Save only when some of the session was listened to
        if (currentSecs > 0) {
            String courseKey;
            if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE)
                courseKey = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
            else
                courseKey = modelCurrentsData.getCurrentCourseDetails().getKey();
            // Daily guides save under their base course, others under their own key, matching
            // where their audio is stored.
            playerPresenter.saveSession(1,
                    false, "-1", courseKey,
                    "day_" + modelCurrentsData.getTimeline().getCurrent_day(), currentSecs);
        }
    }

    /**
     * Ends a session the user confirmed stopping: stats and listened time are recorded first, from
     * the last position, then the saved bundle is cleared and the toggle shrinks away before
     * moving on.
     */
    private void showFeedback() {
        Utils.resetDndSettingsIfEnabled();

        updateProfileStats();
        saveSessionData();

        if (extras != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("current_session", Context.MODE_PRIVATE);
            // Clearing "current_session" means a later launch without a bundle rebuilds empty
            // extras.
            sharedPreferences.edit().clear().commit();
            AwareTracker.sendGA(this, "Player", "Clicked Stop", fileName);

            // All remaining steps wait for the end of the shrink animation, so without a bundle
            // the screen neither stops nor moves on here.
            ViewAnimator.animate(mPlayPauseController)
                    .scaleX(1.0f, 0.0f)
                    .scaleY(1.0f, 0.0f)
                    .alpha(1f, 0.0f)
                    .interpolator(new AccelerateDecelerateInterpolator())
                    .duration(700)
                    .custom(new AnimationListener.Update<ToggleButton>() {
                        @Override
                        public void update(ToggleButton toggleButton, float value) {
                            // At the animation's end value playback stops, the course advances and
                            // the screen closes.
                            if (value == 1.0f) {
                                stopService();
                                moveOnToNext();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            }
                        }
                    }, 0.0f, 1.0f)
                    .start();
        }
    }

    /**
     * Static so it works from the static overload; every step needs AwareApplication.mController
     * to be set.
     */
    private static void updateProfileStats(Long mins) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);

        if (AwareApplication.mController != null) {

            // A Fit session from screen creation to now is written only when the user enabled
            // integration and the shared client is connected.
            if (mSharedPref.getBoolean("enable_fit_integration", false) &&
                    mClient != null && mClient.isConnected()) {
                long endTime = System.currentTimeMillis();
                LogMe.i("GoogleFitService", "Start time => " + Utils.getFormatedTime(mSessionStartTime) + ", End time => " + Utils.getFormatedTime(endTime));
                GoogleFitService.startService(mClient, mSessionStartTime, endTime);
            }

            // Sessions of 5 minutes or more also send the "Mindful Engagement" event.
            if (mins >= 5) {
                // Mindful Engagement
                try {
                    JSONObject props = new JSONObject();
                    props.put("Feature", "Guided Sessions");
                    AwareTracker.trackMPEvent(null, "Mindful Engagement", props);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }
            }

            // Called with the stored encoded email before the session count and minutes are added
            // to the profile.
            Controller.newInstance(mSharedPref.getString("ENCODED_EMAIL", ""));
            AwareApplication.mController.updateProfile_TotalNumberOfSessions();
            AwareApplication.mController.updateProfile_TotalMinsListened(mins);
        }
    }

    /**
     * Pauses first, then asks for confirmation: Resume plays again, Stop records the stop and ends
     * playback.
     */
    @Override
    public void onBackPressed() {
        // code here to show dialog
        Controls.pauseControl(mContext);
        pStopSessionDialog.setTitleText("Stop Session");
        pStopSessionDialog.setContentText("Do you want to stop listening to this session?");
        pStopSessionDialog.setCancelable(false);
        pStopSessionDialog.setCancelText("Resume");
        pStopSessionDialog.setConfirmText("Stop");

        pStopSessionDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pStopSessionDialog.dismiss();
                // Reloads the seek range from the service before resuming, since the range may not
                // have been set on this instance.
                if (mSeekbar != null)
                    mSeekbar.setMax(SessionPlayService.getMaxDuration());
                Controls.playControl(mContext);

                try {
                    JSONObject props = new JSONObject();
                    props.put("Action", "Resume");
                    props.put("File Name", fileName);
                    AwareTracker.trackMPEvent(AudioPlayerActivity.this, "Interaction Player Screen", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }
            }
        });

        // Stop sends the shown elapsed time, stops the service, then leaves either to the timeline
        // when a download is still running or through the feedback path.
        pStopSessionDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                try {
                    JSONObject props = new JSONObject();
                    props.put("Action", "Stop");
                    if (mProgressTime != null)
                        props.put("Duration", mProgressTime.getText().toString());
                    props.put("File Name", fileName);
                    AwareTracker.trackMPEvent(AudioPlayerActivity.this, "Interaction Player Screen", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                stopService();

                pStopSessionDialog.dismiss();

                if (downloadSession != null && downloadSession.isDownloadingSession())
                    showTimeline();
                else
                    showFeedback();
            }
        });
        pStopSessionDialog.show();
    }

    /**
     * This only acts when no bundle came with the intent. It rebuilds the extras from what
     * continueSession saved, with missing keys read as false or "", and the replay and
     * last-session flags that checkSession would have read from them.
     */
    private void mapAndGetExtras(SharedPreferences sharedPrefs) {
        if (extras == null) {
            extras = new Bundle();
            extras.putBoolean("flag_update_firebase", sharedPrefs.getBoolean("flag_update_firebase", false));
            // Whether the selected session is the last one of the course
            extras.putBoolean("flag_is_last_session", sharedPrefs.getBoolean("flag_is_last_session", false));
            extras.putString("file_name", sharedPrefs.getString("file_name", ""));
            extras.putString("name", sharedPrefs.getString("name", ""));
            extras.putString("desc", sharedPrefs.getString("desc", ""));
            extras.putString("url", sharedPrefs.getString("url", ""));
            isPreviousSession = extras.getBoolean("flag_update_firebase");
            isLastSession = extras.getBoolean("flag_is_last_session");
        }
    }

    private void moveOnToNext() {
        // The duration is stored as text, so "21" becomes 21 here.
        Integer courseDuration = Integer.valueOf(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration());
        // Courses raise their completion only for a new session: on the last session of the last
        // day, as when current day "21" equals duration "21", or while completion is below 100.
        if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_COURSE) {
            // Auto-complete the course on its last day
            if (isLastSession && Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day()) == Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration())) {
                Controller.getInstance().updateCoursePercentage(isPreviousSession, courseDuration);
            } else if (!isPreviousSession) {
                if (modelCurrentsData.getModuleMapping().getComplete_percentage() != null && Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage()) < 100) {
                    LogMe.i("", "CurrentPercentage => " + modelCurrentsData.getModuleMapping().getComplete_percentage());
                    Controller.getInstance().updateCoursePercentage(isPreviousSession, courseDuration);
                } else if (modelCurrentsData.getModuleMapping().getComplete_percentage() != null) {
                    int currentPercentage = Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage());
                    if (currentPercentage < 100) {
                        LogMe.i("", "percentage => " + currentPercentage);
                        Controller.getInstance().updateCoursePercentage(isPreviousSession, courseDuration);
                    }
                }
            }

        } else if (!isPreviousSession) {
            LogMe.i("", "isPreviousSession => " + isPreviousSession);
            // Other course types, daily guides among them, advance their current day instead,
            // unless this was a replayed session.
            AwareApplication.mController.updateCurrentDay(CourseType.TYPE_DAILY_GUIDE, courseDuration);
        }

        // Returns to MainActivity with the session's name and file name, clearing any activities
        // above it.
        Intent intent = new Intent(AudioPlayerActivity.this, MainActivity.class);
        intent.putExtra("name", extras.getString("name"));
        intent.putExtra("file_name", extras.getString("file_name"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Marks the screen hidden so download results wait, and stops ambience after a 200 ms delay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AwareApplication.activityPaused(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AwareApplication.singleton.stopAmbience();
            }
        }, 200);
    }

    /**
     * Destroying the screen also stops playback and its side effects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
    }

    /**
     * Connects the Fit client when the user granted access, and every outcome ends in
     * continueSession: the first connect or failure callback continues the session, a build
     * exception continues at once, and an existing client reconnects and continues without
     * waiting.
     */
    private void buildFitnessClient() {
        if (mClient == null) {
            try {
                // enableAutoManage ties the connection to this activity's lifecycle and reports
                // failures through the listener below.
                mClient = new GoogleApiClient.Builder(this)
                        .addApi(Fitness.HISTORY_API)
                        .addApi(Fitness.SESSIONS_API)
                        .addApi(Fitness.CONFIG_API)
                        .addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ_WRITE))
                        .addConnectionCallbacks(
                                new GoogleApiClient.ConnectionCallbacks() {
                                    @Override
                                    public void onConnected(Bundle bundle) {
                                        LogMe.i(FIT_TAG, "Connected!!!");

                                        mClient.connect();

                                        // Only the first of the connected and failed callbacks
                                        // continues the session, so checkSession runs once.
                                        if (!isSessionContinued) {
                                            isSessionContinued = true;
                                            continueSession();
                                        }
                                    }

                                    @Override
                                    public void onConnectionSuspended(int i) {
                                        // If your connection to the sensor gets lost at some point,
                                        // you'll be able to determine the reason and react to it here.
                                        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                            LogMe.i(FIT_TAG, "Connection lost.  Cause: Network Lost.");
                                        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                            LogMe.i(FIT_TAG, "Connection lost.  Reason: Service Disconnected");
                                        }
                                    }
                                }
                        )
                        .enableAutoManage(this, 0, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                LogMe.i(FIT_TAG, "Google Play services connection failed. Cause: " +
                                        result.toString());
                                Utils.boastMe("Exception while connecting to Google Play services");

                                if (!isSessionContinued) {
                                    isSessionContinued = true;
                                    continueSession();
                                }
                            }
                        })
                        .build();
            } catch (Exception e) {
                // If the client cannot be built, playback continues without Fit.
                e.printStackTrace();
                continueSession();
            }
        } else {
            // A client from an earlier instance is reused, and the session continues without
            // waiting for the connection.
            mClient.connect();
            continueSession();
        }
    }

    /**
     * Fit access here depends on fine location permission being granted.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains the Fit link before asking for permission: Continue records the choice and asks the
     * system, and the result arrives in onRequestPermissionsResult; Not now turns integration off
     * and continues.
     */
    private void requestPermissions() {
        SweetAlertDialog permission = new SweetAlertDialog(this);
        permission.setTitleText("Link with Google Fit");
        permission.setContentText("Track your meditation sessions on Google Fit");
        permission.setCancelable(false);
        permission.setCancelText("Not now");
        permission.setConfirmText("Continue");

        permission.setConfirmClickListener(sweetAlertDialog -> {
            permission.dismiss();
            boolean shouldProvideRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(AudioPlayerActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION);

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            AwareTracker.sendGA(AudioPlayerActivity.this, "Google Fit Integration", "Clicked Yes", "Clicked Yes");
            // Recording the consent lets integrateFit skip this dialog next time once the
            // permission is granted.
            mSharedPref.edit().putBoolean("fit_permissions", true).commit();

            if (shouldProvideRationale) {
                LogMe.i(FIT_TAG, "Displaying permission rationale to provide additional context.");
                Snackbar.make(
                        findViewById(R.id.player_parent),
                        "Permission Required",
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request permission
                                ActivityCompat.requestPermissions(AudioPlayerActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_PERMISSIONS_REQUEST_CODE);
                            }
                        })
                        .show();
            } else {
                LogMe.i(FIT_TAG, "Requesting permission");
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the request
                // previously and ticked the 'Don't ask again' checkbox.
                ActivityCompat.requestPermissions(AudioPlayerActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSIONS_REQUEST_CODE);
            }
        });

        permission.setCancelClickListener(sweetAlertDialog -> {
            permission.dismiss();
            // Turns integration off, so the next start goes straight to continueSession.
            mSharedPref.edit().putBoolean("enable_fit_integration", false).commit();
            AwareTracker.sendGA(AudioPlayerActivity.this, "Google Fit Integration", "Clicked No", "Clicked No");
            continueSession();
        });
        permission.show();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        LogMe.i(FIT_TAG, "onRequestPermissionResult");
        // A grant builds the Fit client, which continues the session itself; a cancel or denial
        // continues without Fit.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
                LogMe.i(FIT_TAG, "User interaction was cancelled.");
                continueSession();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                buildFitnessClient();
            } else {
                // Permission denied.
                Utils.boastMe("Permission denied");
                continueSession();
            }
        }
    }

    /**
     * With a bundle, it saves the bundle to the "current_session" preferences and resolves the
     * session; without one it rebuilds the bundle from those preferences and takes the seek range
     * from the service.
     */
    private void continueSession() {

        SharedPreferences sharedPrefs = getSharedPreferences("current_session", Context.MODE_PRIVATE);
        if (extras != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Save extras to serialize data
            for (String key : extras.keySet()) {
                // Booleans stay booleans, and all other values are saved as their text, so an int
                // extra is read back only as a string.
                if (extras.get(key) instanceof Boolean)
                    editor.putBoolean(key, Boolean.valueOf(extras.get(key).toString()));
                else
                    editor.putString(key, extras.get(key).toString());
            }
            // commit writes synchronously, so the saved copy exists before checkSession may start
            // playback or a download.
            editor.commit();

            // The toggle starts invisible so start's entry animation can reveal it.
            mPlayPauseController.setAlpha(0.0f);
            mSeekbar.setProgress(0);
            checkSession(getIntent());
        } else {
            mapAndGetExtras(sharedPrefs);
            if (mSeekbar != null)
                mSeekbar.setMax(SessionPlayService.getMaxDuration());
        }
    }

    /**
     * Decides how the session starts: Fit disabled goes straight to continueSession; Fit enabled
     * asks for permission when it is missing or consent was never recorded, and otherwise builds
     * the client.
     */
    private void integrateFit() {
        if (mSharedPref.getBoolean("enable_fit_integration", false)) {
            boolean hasFitPermissionEnabledBefore = mSharedPref.getBoolean("fit_permissions", false);
            if (!checkPermissions()) {
                requestPermissions();
            } else {
                if (!hasFitPermissionEnabledBefore)
                    requestPermissions();
                else
                    buildFitnessClient();
            }
        } else {
            continueSession();
        }
    }

    /**
     * Short pulse on the tapped toggle, in the same style as the skip and rewind buttons.
     */
    private void animateToggle(View v) {
        ViewAnimator.animate(v).pulse().duration(250).start();
    }

    /**
     * Resets the ambience volume when the screen stops, under the same condition as stopService.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() && !AwareApplication.singleton.getAmbiencePreferences().isSilent())
            AwareApplication.singleton.getSoundManager().resetVolume();
    }

    private File[] fileSearch(String directory, final String keyword) {
        String day = keyword.toLowerCase().replace(" ", "_") + "_";
        return new File(directory).listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getAbsolutePath().contains(day);
            }
        });
    }
}
