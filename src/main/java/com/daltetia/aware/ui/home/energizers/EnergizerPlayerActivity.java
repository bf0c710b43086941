/*
 * Plays one energizer audio file through EnergizerPlayService and shows its progress, a play/pause
 * toggle, skip and rewind buttons and an optional ambience volume slider. onCreate reads the
 * "extras" bundle from the launching intent, and checkSession then looks up the energizer's stored
 * file name in the download preferences. It either starts the local file at once or downloads it
 * first behind a progress layout. Playback is handed over through static PlayerConstants state:
 * the song list, the flags, and a progress handler that feeds the seek bar and the time labels.
 * Going back, a finish broadcast or onDestroy stops the service and either reopens MainActivity or
 * returns normally, depending on isPlayingCourseEnergizer.
 */
package com.daltetia.aware.ui.home.energizers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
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
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.controls.Controls;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.services.DownloadSessionService;
import com.daltetia.aware.services.EnergizerPlayService;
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
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergizerPlayerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Intent action to open player
     */
    public static final String OPEN_ENERGIZER_PLAYER = "com.daltetia.audioplayer.energizer.start.play"; //$NON-NLS$

    /**
     * Action of the local broadcast that makes this screen behave as if back was pressed. The
     * receiver for it is registered in onCreate and unregistered in onDestroy.
     */
    public static final String ACTIVITY_ENERGIZER_PLAYER_FINISH = "com.daltetia.aware.service.finish";

    /**
     * Static so that toggleButton can reach it without an activity reference. Checked means
     * paused, because the change listener calls pauseControl when the button becomes checked.
     */
    public static ToggleButton mPlayPauseController;
    /**
     * Screen Name Constant *
     */
    private static final String PLAYER_SCREEN_NAME = "Energizer Player";

    /**
     * Data object
     **/
    private Bundle extras;
    private Context mContext;
    /**
     * Latest playback position in ms, written by PROGRESSBAR_HANDLER. It is static, so it outlives
     * a single instance until stopService converts it to minutes and resets it to 0.
     */
    private static int mProgressInMilliseconds;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * SeekBar component
     */
    public static AppCompatSeekBar mSeekbar;

    /**
     * Seekbar text views
     **/
    @BindView(R.id.player_start_time)
    ZTextView mProgressTime;

    @BindView(R.id.player_end_time)
    ZTextView mEndTime;

    /**
     * Component Responsible for Loading
     * Downloaded Data
     **/
    @BindView(R.id.player_download_progress)
    DonutProgress downloadProgress;

    @BindView(R.id.player_download_progress_layout)
    FrameLayout downloadProgressLayout;

    /**
     * Current course whose key locates the downloaded files and picks the icon. It is injected in
     * onCreate before the extras are read.
     */
    @Inject
    ModelCurrentsData modelCurrentsData;

    /**
     * Created in checkSession only on the download path. onProgress updates its text and a
     * successful download dismisses it.
     */
    private SweetAlertDialog downloadDialog;

    @BindView(R.id.player_session_title)
    ZTextView playerTitle;

    @BindView(R.id.player_session_description)
    ZTextView playerDescription;

    @BindView(R.id.start_end_time_layout)
    LinearLayout timeLayout;

    @BindView(R.id.player_session_details)
    LinearLayout playerSessionDetails;

    @BindView(R.id.player_control_layout)
    RelativeLayout playerControlLayout;

    @BindView(R.id.app_bar_title)
    ZTextView appBarTitle;

    @BindView(R.id.app_bar_right_icon)
    ImageView appbarRightIcon;

    @BindView(R.id.app_bar_left_icon)
    ImageButton appBarLeftIcon;

    @BindView(R.id.ambience_volume_controller)
    LinearLayout ambienceVolController;

    @BindView(R.id.volume_seekbar)
    AppCompatSeekBar volumeSeekBar;

    @BindView(R.id.player_session_icon)
    ImageView sessionIcon;

    @BindView(R.id.player_skip)
    ImageView skip;

    @BindView(R.id.player_rewind)
    ImageView rewind;

    /**
     * True when launched with is_playing_course_energizer. Leaving then uses the normal back
     * behaviour instead of opening MainActivity.
     */
    private boolean isPlayingCourseEnergizer = false;
    /**
     * Set in onResume and cleared in onPause. A download that finishes while this is false starts
     * playback on the next onResume.
     */
    private boolean isActivityVisible = false;
    /**
     * Success runnable saved when a download finishes while the screen is paused. onResume clears
     * it and runs it once.
     */
    private Runnable pendingDownloadStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Must come after setContentView and before any @BindView field is used below.
        ButterKnife.bind(this);

        mContext = this;

        // Kept static together with the toggle, so that setMax can reach it. This activity
        // receives its user drags through onProgressChanged.
        mSeekbar = (AppCompatSeekBar) findViewById(R.id.seekbar);
        mSeekbar.setOnSeekBarChangeListener(this);
        /**
         * Player Control Button*
         */
        mPlayPauseController = (ToggleButton) findViewById(R.id.player_control);

        appbarRightIcon.setVisibility(View.GONE);
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        // The arrow drawable is turned 180 degrees and tinted white so it serves as the back
        // button.
        appBarLeftIcon.setRotation(180);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Injection must come before the extras block and checkSession, which both read
        // modelCurrentsData.
        AwareApplication.singleton.getModleComponenet().inject(this);

        /** bundle data from intent *
         */
        extras = getIntent().getBundleExtra("extras");
        /**
         * extras possible null
         * check to pass check session
         */
        if (extras != null) {
            /**Data Bindings **/
            extras.getString("url", "");
            String name = extras.getString("name", "");
            String engName = extras.getString("eng_name", "");
            String fileName = extras.getString("file_name", "");
            // These names are only logged here; checkSession reads engz_file_name again from the
            // intent itself.
            String engzFileName = extras.getString("engz_file_name", "");

            playerSessionDetails.setVisibility(View.VISIBLE);
            playerTitle.setText(engName + "");
            playerDescription.setText("");
            // The description becomes the course title when a course is known; otherwise it stays
            // empty.
            if (modelCurrentsData != null && modelCurrentsData.getCurrentCourseDetails() != null)
                playerDescription.setText(modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle() + "");

            // getBoolean returns false when the key is missing, which gives the timeline route on
            // exit.
            isPlayingCourseEnergizer = extras.getBoolean("is_playing_course_energizer");

            LogMe.i("", "name " + name);
            LogMe.i("", "sessionFileName " + fileName);
            LogMe.i("", "engFileName " + engzFileName);
        } else {
            LogMe.i("", "bundle is null in energizer activity! fuck!");
            // With no extras there is nothing to play, so playback is stopped and the user leaves
            // the screen.
            showTimeline();
        }
        /**Checking for downloaded Session */
        if (extras != null) {
            // checkSession fetches the bundle from the intent again rather than using the field.
            checkSession(getIntent());

            // Progress Bar Message
            PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                // The handler is created on the main thread, so handleMessage may touch views.
                // msg.obj must be an Integer[] of {position, duration} in ms. For example, {65000,
                // 300000} stores 65000 as the position and moves the seek bar to 65000.
                @Override
                public void handleMessage(Message msg) {
                    Integer[] recvData = (Integer[]) msg.obj;
                    mProgressInMilliseconds = recvData[0];
                    mProgressTime.setText(UtilFunctions.getDuration(recvData[0]) + " / ");
                    mEndTime.setText(UtilFunctions.getDuration(recvData[1]) + "");
                    mSeekbar.setProgress(recvData[0]);
                }
            };
        }

        mPlayPauseController.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked from toggleButton also fires this listener whenever the state
                // changes, so a change made from code sends the pause or play control too.
                animateToggle(buttonView);
                if (isChecked) {
                    Controls.pauseControl(mContext);
                } else {
                    Controls.playControl(mContext);
                }
            }
        });

        /** Activity finish Receiver *
         */
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTIVITY_ENERGIZER_PLAYER_FINISH);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        AwareTracker.trackGAScreenView(this, PLAYER_SCREEN_NAME);

        // The slider appears only when ambient sound is enabled and not silent, the same test
        // stopService uses before resetting the volume.
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() && !AwareApplication.singleton.getAmbiencePreferences().isSilent()) {
            ambienceVolController.setVisibility(View.VISIBLE);
            float progress = AwareApplication.singleton.getAmbiencePreferences().getVolume();

            AwareApplication.singleton.getSoundManager().setVolumeMix(progress);
            volumeSeekBar.setProgress((int) progress);
            // The listener is attached after the initial setProgress, so restoring the saved value
            // does not write it back to the preferences.
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (progress >= 100) {
                        // Capped at 99, so a full slider stores and mixes 99 rather than 100.
                        progress = 99;
                    }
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

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAnimator
                        .animate(view)
                        .pulse()
                        .duration(400)
                        .start();

                // Skips 30 s ahead of the seek bar position, which follows the service through the
                // progress handler. For example, 65000 becomes 95000; no clamping happens here.
                EnergizerPlayService.seekTo(mSeekbar.getProgress() + 30000);
            }
        });

        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAnimator
                        .animate(view)
                        .pulse()
                        .duration(400)
                        .start();
                // Rewinds 10 s with no clamping here; a position of 5000 sends -5000.
                EnergizerPlayService.seekTo(mSeekbar.getProgress() - 10000);
            }
        });

        if (modelCurrentsData != null && modelCurrentsData.getCurrentCourseDetails() != null) {
            String iconKey;
            // Daily guides show their base course's icon, and every other course type shows its
            // own key's icon.
            if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
                iconKey = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
            } else {
                iconKey = modelCurrentsData.getCurrentCourseDetails().getKey();
            }
            // Cancels any earlier load into this view before the new request is made.
            Glide.clear(sessionIcon);

            String url = "https://cdn.example/resources/icons/courses/" + iconKey + ".png";
            Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(sessionIcon);
        }
    }

    /**
     * Chooses between local playback and a download. The file name is element engz_position of the
     * "energizers" array in the JSON stored under "keys_" plus the course key. The file is
     * expected at files/Download/courses/<key>/<key>/energizers/<name>.
     */
    private void checkSession(Intent intent) {
        Bundle extras = intent.getBundleExtra("extras");

        if (extras != null) {

            String url = extras.getString("url", "");
            // Whitespace becomes underscores, for example "Morning Boost" becomes "Morning_Boost".
            // This name goes to both the downloader and start.
            String fileName = extras.getString("engz_file_name", "").replaceAll("\\s", "_");
            int position = extras.getInt("engz_position", -1);

            // Stays empty when the JSON is absent or malformed or the position is out of range. In
            // that case the path below ends at "/energizers/".
            String jsonArrayKeyPosition = "";
            SharedPreferences downloadedSessionsList = DownloadsSharedPrefs.getDefaultSharedPprefs(EnergizerPlayerActivity.this);
            // A missing entry gives "", which makes the JSONObject constructor throw; the
            // exception is caught below.
            String jsonArrayString = downloadedSessionsList.getString("keys_" + modelCurrentsData.getCurrentCourseDetails().getKey(), "");

            try {
                JSONObject mainObject = new JSONObject(jsonArrayString);
                JSONArray assetKeyPositionJsonArray = mainObject.getJSONArray("energizers");
                jsonArrayKeyPosition = String.valueOf(assetKeyPositionJsonArray.get(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String fileUrl = getFilesDir() + "/Download/" + "courses/" + modelCurrentsData.getCurrentCourseDetails().getKey() + "/";
            fileUrl += modelCurrentsData.getCurrentCourseDetails().getKey() + "/energizers/" + jsonArrayKeyPosition;

            File downloadedSession = new File(fileUrl);

            // With an empty url neither branch runs: nothing plays and nothing downloads.
            if (url.length() != 0) {
                if (downloadedSession.exists()) {
                    timeLayout.setVisibility(View.VISIBLE);
                    start(downloadedSession, fileName, extras);
                } else {
                    // The seek bar stays disabled and at zero until the downloaded file starts.
                    mSeekbar.setEnabled(false);
                    mSeekbar.setProgress(0);

                    //start progress dialog
                    downloadDialog = new SweetAlertDialog(EnergizerPlayerActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    downloadDialog.setTitleText("Loading...");
                    downloadDialog.setCancelable(false);
                    downloadProgressLayout.setVisibility(View.VISIBLE);
                    playerControlLayout.setVisibility(View.GONE);

                    // The download starts 800 ms later. onSuccess and onError post back with
                    // runOnUiThread before they touch views.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // download session
                                    DownloadSessionService downloadSessionService = new DownloadSessionService();
                                    downloadSessionService.download(EnergizerPlayerActivity.this, url, fileName, new DownloadSessionService.OnDownloadResponse() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, final File response) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Playback is not started behind a paused screen.
                                                    // It starts when the screen resumes.
                                                    if (isActivityVisible) {
                                                        downloadDialog.dismiss();
                                                        playerControlLayout.setVisibility(View.VISIBLE);
                                                        timeLayout.setVisibility(View.VISIBLE);
                                                        downloadProgressLayout.setVisibility(View.GONE);
                                                        mSeekbar.setEnabled(true);
                                                        start(response, fileName, extras);
                                                        //play session
                                                    } else {
                                                        // The runnable stores itself. onResume sets
                                                        // isActivityVisible before it reruns the runnable,
                                                        // so on that run it takes the first branch.
                                                        pendingDownloadStart = this;
                                                        LogMe.i("", "Session has been download, but activity is not in foreground.");
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A failed download stops playback and leaves the
                                                    // screen.
                                                    showTimeline();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onProgress(long bytesWritten, long totalSize) {
                                            // Percent written, truncated by the cast; for example,
                                            // 512000 of 2048000 bytes gives 25.
                                            int progress = (int) ((bytesWritten * 100.0f) / totalSize);
                                            LogMe.i("", "progress bytesWritten" + progress + " totalSize " + totalSize);
                                            downloadDialog.setContentText(progress + "% " + "completed");
                                            downloadProgress.setProgress(progress);
                                        }
                                    });
                                }
                            },
                            800);
                }
            }
        } else {
            showTimeline();
        }
    }

    /**
     * Always stops playback first, then either opens MainActivity with the activities above it
     * cleared or goes back. This cannot loop with onBackPressed, because both choose their branch
     * from the same flag.
     */
    private void showTimeline() {
        stopService();

        if (!isPlayingCourseEnergizer) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Previous Screen", PLAYER_SCREEN_NAME);
            mainActivityIntent.putExtra("extras", bundle);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mainActivityIntent);
        } else {
            onBackPressed();
        }
    }

    /**
     * Stop Media *
     */
    private void stopService() {
        // Minutes are floored, so 250000 ms gives 4 and meets the threshold below, while 239999 ms
        // gives 3 and sends nothing.
        Long energizerTimePlayed = TimeUnit.MILLISECONDS.toMinutes(mProgressInMilliseconds);
        if (energizerTimePlayed < 1)
            energizerTimePlayed = 0L;
        else
            energizerTimePlayed = TimeUnit.MILLISECONDS.toMinutes(mProgressInMilliseconds);

        // The engagement event is sent only when the last reported position is at least 4 minutes.
        if (energizerTimePlayed >= 4) {
            try {
                //Using JSON
                JSONObject props = new JSONObject();//Create JSONObject here
                props.put("Feature", "Energizers");
                AwareTracker.trackMPEvent(null, "Mindful Engagement", props);
            } catch (Exception e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }
        }
        // Resetting here means a second call, such as onDestroy after showTimeline, cannot send
        // the event twice.
        mProgressInMilliseconds = 0;
        // This is Context's stopService(Intent), not this class's no-argument method.
        stopService(new Intent(this, EnergizerPlayService.class));
        Utils.resetDndSettingsIfEnabled();

        // Uses the same condition as onCreate, so the volume is reset only when the slider was in
        // use.
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() && !AwareApplication.singleton.getAmbiencePreferences().isSilent())
            AwareApplication.singleton.getSoundManager().resetVolume();
    }

    /***
     * Play Song
     *
     * @param file
     * @param sessionFileName
     * @param extras
     */
    private void start(File file, String sessionFileName, Bundle extras) {
        /** Update Flag Variable **/
        PlayerConstants.SONG_PAUSED = false;
        // Index 0 is the single item that setData puts into SONGS_LIST.
        PlayerConstants.SONG_NUMBER = 0;
        /**Start Event*/
        // Check if service is already playing
        if (!UtilFunctions.isServiceRunning(EnergizerPlayService.class.getName(), getApplicationContext())) {
            // Reached only when the service is not running yet. Otherwise start only resets the
            // two flags above and the running session carries on.
            setData(file.getPath());//Set Data to be transmitter
            AwareTracker.sendGA(this, "Audio Session", "Play Energizer");

            // The controller is created lazily from the stored encoded email. An empty or literal
            // "null" value ends playback through showTimeline before the service starts.
            if (AwareApplication.mController == null) {
                SharedPreferences defaultSharedPprefs = PreferenceManager.getDefaultSharedPreferences(this);
                String emailEncoded = defaultSharedPprefs.getString("ENCODED_EMAIL", "");
                if (emailEncoded != null && !emailEncoded.equals("null") && emailEncoded.length() != 0) {
                    AwareApplication.mController = Controller.newInstance(emailEncoded);
                } else {
                    showTimeline();
                    return;
                }
            }

            // The profile counter is updated before the service starts, and the same extras go to
            // the service as "session_bundle".
            AwareApplication.mController.updateProfile_TotalEnergizersTaken(extras);
            // Start service
            Intent service = new Intent(getApplicationContext(), EnergizerPlayService.class);
            service.putExtra("session_bundle", extras);
            startService(service);
        }
    }

    public static void toggleButton(boolean toggle) {
        // Does nothing before onCreate has set the button.
        if (mPlayPauseController != null) {
            mPlayPauseController.setChecked(toggle);
        }
    }

    public static void setMax(int max) {
        // There is no null check, so this may only be called after onCreate has assigned mSeekbar.
        mSeekbar.setMax(max);
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the pending runnable runs, so that it plays instead of saving itself again.
        isActivityVisible = true;
        if (pendingDownloadStart != null) {
            Runnable pending = pendingDownloadStart;
            pendingDownloadStart = null;
            pending.run();
        }
        UtilFunctions.isServiceRunning(EnergizerPlayService.class.getName(), getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
        // Sets a fade for the transition as the screen is paused.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Check if service is already playing
        if (fromUser && UtilFunctions.isServiceRunning(EnergizerPlayService.class.getName(), getApplicationContext())) {
            EnergizerPlayService.seekTo(progress);
        }
    }

    //Allowing user to go back to Timeline
    @Override
    public void onBackPressed() {
        // If the chosen route throws, the catch opens MainActivity and finishes instead.
        try {
            if (!isPlayingCourseEnergizer) {
                // allow user to go back to Timeline
                showTimeline();
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            startActivity(mainActivityIntent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before stopService runs again. That second run is harmless
        // because the first one reset the position to 0.
        super.onDestroy();
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        stopService();
    }

    /**
     * Enable Player to receive finish signal*
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // Any finish broadcast goes through the same exit route as the back button.
            if (action.equals(ACTIVITY_ENERGIZER_PLAYER_FINISH)) {
                onBackPressed();
            }
        }
    };

    /**
     * Set Data for transmission
     *
     * @param path
     */
    private void setData(String path) {
        /** Song Items Object **/
        PlayerConstants.SONGS_LIST.clear();
        // SONGS_LIST is cleared first, so after this call it holds only this one item.
        MediaItem songsList = new MediaItem();
        /** Album Meta *
         */
        String title = extras.getString("name") + "";
        String album = extras.getString("desc") + "";
        String file_url = path + "";

        if (title.equals("null") || title.equals(""))
            title = playerTitle.getText().toString();
        if (album.equals("null") || album.equals(""))
            album = playerDescription.getText().toString();

        songsList.setTitle(title);
        songsList.setAlbum(album);
        songsList.setArtist("");
        songsList.setDuration(1000);
        songsList.setPath(file_url);
        songsList.setAlbumId(2131623937L);
        songsList.setComposer("");
        PlayerConstants.SONGS_LIST.add(songsList);
    }

    /**
     * A 250 ms pulse on the toggle each time its state changes.
     */
    private void animateToggle(View view) {
        ViewAnimator
                .animate(view)
                .pulse()
                .duration(250)
                .start();
    }
}
