/*
 * Shows the player screen for one track and runs playback through SinglesPlayerService. onCreate
 * reads the track extras and, if a track is given, starts the service. It then binds to the
 * service in every case. Updates come back two ways: the bound listener drives the play/pause
 * toggle, and static handlers in PlayerConstants carry position, duration and stop messages. User
 * actions go out through Controls for play and pause, and through seekPlayer for seeking.
 * stopPlayer is the single exit path. It saves the listened time once, unbinds, stops the service,
 * resets Do Not Disturb and finishes.
 */
package com.daltetia.aware.ui.meditation.singles;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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

import butterknife.ButterKnife;

import com.github.florent37.viewanimator.ViewAnimator;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.controls.Controls;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.meditation.singles.details.ModelSinglesDetails;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;
import com.daltetia.aware.ui.player.SessionPlayerPresenter;
import com.daltetia.aware.ui.player.SessionPlayerView;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.PlayerConstants;
import com.daltetia.aware.utils.UtilFunctions;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Plays one track of a single through SinglesPlayerService and mirrors its progress. Opened from
 * the singles details screen with the track, or from the splash screen while the service plays.
 */
public class SinglesPlayerActivity extends BaseActivity implements SessionPlayerView {

    private static final String PLAYER_SCREEN_NAME = "Singles Player";

    ToggleButton toggleButton;
    DonutProgress downloadProgress;
    FrameLayout downloadProgressLayout;
    AppCompatSeekBar mSeekbar;
    ZTextView appBarTitle;
    ImageView appbarRightIcon;
    ImageButton appBarLeftIcon;
    LinearLayout playerSessionDetails;
    ZTextView playerTitle;
    ZTextView playerDescription;
    LinearLayout timeLayout;
    ZTextView mProgressTime;
    ZTextView mEndTime;
    RelativeLayout playerControlLayout;
    AppCompatSeekBar volumeSeekBar;
    LinearLayout ambienceVolController;
    ImageView skip;
    ImageView rewind;

    /**
     * Null until the app component injects it in onCreate. It is attached right after injection
     * and detached in onDestroy.
     */
    @Inject
    SessionPlayerPresenter playerPresenter;

    private Context mContext;
    private ModelTrack mTrack;
    private ModelSinglesDetails mSinglesDetails;
    private String mSinglesName = "";
    private String mContentId = "";
    private boolean isFromRecommended = false;
    /**
     * Last position in milliseconds from the progress handler. saveSession truncates it to
     * seconds, so 59,999 ms counts as 59 s and anything under 1,000 ms saves nothing.
     */
    private int mProgressInMilliseconds = 0;
    /**
     * stopPlayer can run more than once (back press, then a stop or complete callback), and this
     * flag keeps the session from being recorded twice.
     */
    private boolean isSessionSaved = false;
    /**
     * True only while setToggle changes the button. The checked-change listener then returns
     * early, so mirroring the service's state sends no command back.
     */
    private boolean isTogglingFromService = false;

    private SinglesPlayerService mPlayerService;
    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound. Every
     * unbind is guarded by this flag and then clears it.
     */
    private boolean isServiceBound = false;

    /**
     * The listener maps playing to unchecked and paused to checked, because checked means paused.
     * Stopped and completed both end the screen.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mPlayerService = ((SinglesPlayerService.LocalBinder) iBinder).getService();
            isServiceBound = true;
            mPlayerService.registerListener(new SinglesPlayerService.ServiceInteractor() {
                @Override
                public void onPlaying() {
                    setToggle(false);
                }

                @Override
                public void onPaused() {
                    setToggle(true);
                }

                @Override
                public void onStopped() {
                    stopPlayer();
                }

                @Override
                public void onCompleted() {
                    stopPlayer();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the service is lost unexpectedly, not on unbindService,
            // so stopPlayer and onDestroy clear the flag themselves.
            mPlayerService = null;
            isServiceBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singles_player);
        // Binding and injection must come after setContentView and before any view or presenter is
        // used below.
        ButterKnife.bind(this);
        AwareApplication.singleton.getAppComponent().inject(this);
        playerPresenter.attachView(this);

        mContext = this;

        appbarRightIcon.setVisibility(View.GONE);
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        appBarLeftIcon.setRotation(180);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        // The back icon runs the same stop path as the system back button.
        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        downloadProgressLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);

        // Checked before reading extras. It decides only what happens when no track is passed.
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SinglesPlayerService.class.getName(), getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("model") != null) {
            mTrack = (ModelTrack) extras.get("model");
            // May be null if no "details" extra is given. saveSession then records nothing.
            mSinglesDetails = (ModelSinglesDetails) extras.get("details");
            mSinglesName = extras.getString("singles_name", "");
            mContentId = extras.getString("id", "");
            isFromRecommended = extras.getBoolean("isFromRecommended", false);

            appBarTitle.setText(mSinglesName);
            playerSessionDetails.setVisibility(View.VISIBLE);
            playerTitle.setText(mTrack.getName() + "");
            playerDescription.setText(mTrack.getDescription() == null ? "" : mTrack.getDescription());

            // A downloaded track is played from its file (the download manager adds ".mp3").
            String filePath = extras.getString("file_path", "");
            File downloaded = new File(filePath + ".mp3");
            // The length check stops an empty path from matching a file named just ".mp3". If the
            // file exists, the track url is replaced, so the service plays from disk.
            if (filePath.length() > 0 && downloaded.exists()) {
                mTrack.setUrl(downloaded.getPath());
            }
        } else if (!isServiceRunning) {
            // Nothing to play and nothing playing.
            finish();
            // Returning here skips the listeners, handlers and binding for an activity that is
            // already finishing.
            return;
        } else {
            // A running service with no extras gets only a generic title. Position and duration
            // arrive through the handlers.
            appBarTitle.setText("Singles");
        }

        // The handlers are static, so assigning them here routes the service's messages to this
        // instance and replaces any earlier screen's handlers.
        setHandlers();

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made to mirror the service are not sent back to it.
                if (isTogglingFromService) {
                    return;
                }
                animateView(buttonView, 250);
                // Checked means paused.
                if (isChecked) {
                    Controls.pauseControl(mContext);
                    // The track name is null-guarded because a screen opened without extras has no
                    // track.
                    AwareTracker.sendGA(SinglesPlayerActivity.this, "Singles Player", "Clicked Pause", mTrack != null ? mTrack.getName() : "");
                } else {
                    Controls.playControl(mContext);
                    AwareTracker.sendGA(SinglesPlayerActivity.this, "Singles Player", "Clicked Play", mTrack != null ? mTrack.getName() : "");
                }
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the progress handler also triggers this callback. Without the
                // fromUser check, every tick would seek the player to its own position.
                if (fromUser && mPlayerService != null) {
                    mPlayerService.seekPlayer(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateView(view, 400);
                if (mPlayerService != null) {
                    // Seek bar units are milliseconds, because the handler sets max to the
                    // duration. At 290,000 of 300,000, skipping goes to 300,000, not 320,000.
                    mPlayerService.seekPlayer(Math.min(mSeekbar.getProgress() + 30000, mSeekbar.getMax()));
                }
            }
        });

        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateView(view, 400);
                if (mPlayerService != null) {
                    // Rewinds 10 s, floored at zero: a position of 4,000 goes to 0.
                    mPlayerService.seekPlayer(Math.max(mSeekbar.getProgress() - 10000, 0));
                }
            }
        });

        setAmbienceController();

        Intent service = new Intent(getApplicationContext(), SinglesPlayerService.class);
        // The service is started only when a track is given. Otherwise the earlier check has
        // already found it running, so binding just attaches to it.
        if (mTrack != null) {
            service.putExtra("model", mTrack);
            startService(service);
        }
        bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);

        AwareTracker.trackGAScreenView(this, PLAYER_SCREEN_NAME);
    }

    /**
     * The service posts {position ms, duration ms, percent} every second, and a message on stop.
     */
    private void setHandlers() {
        // A no-argument Handler uses the looper of the thread that creates it, here the main
        // thread, so view updates are safe to make inside it.
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Integer[] recvData = (Integer[]) msg.obj;
                if (mSeekbar == null || recvData == null) {
                    return;
                }
                mProgressInMilliseconds = recvData[0];
                // SeekBar clamps progress to its current max, so the max is set first. Otherwise a
                // longer track's position would be cut to the old max.
                mSeekbar.setMax(recvData[1]);
                mSeekbar.setProgress(recvData[0]);
                mProgressTime.setText(UtilFunctions.getDuration(recvData[0]) + " / ");
                mEndTime.setText(UtilFunctions.getDuration(recvData[1]) + "");
            }
        };

        PlayerConstants.STOP_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message contents are ignored. Any stop message ends the screen.
                stopPlayer();
            }
        };
    }

    private void setAmbienceController() {
        // The volume row shows only when ambient sound is enabled and not silent.
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() && !AwareApplication.singleton.getAmbiencePreferences().isSilent()) {
            ambienceVolController.setVisibility(View.VISIBLE);
            float progress = AwareApplication.singleton.getAmbiencePreferences().getVolume();

            AwareApplication.singleton.getSoundManager().setVolumeMix(progress);
            // The stored volume is a float, and the cast truncates it, so 42.7 shows as 42.
            volumeSeekBar.setProgress((int) progress);
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A value of 100 becomes 99 before it is both applied and stored, so the saved
                    // volume never exceeds 99.
                    if (progress >= 100) {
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
    }

    /**
     * setChecked calls the checked-change listener synchronously. The guard flag wraps only that
     * call, and nothing happens when the button already shows the wanted state.
     */
    private void setToggle(boolean paused) {
        if (toggleButton != null && toggleButton.isChecked() != paused) {
            isTogglingFromService = true;
            toggleButton.setChecked(paused);
            isTogglingFromService = false;
        }
    }

    /**
     * Records the time listened once, then stops the service and leaves the screen.
     */
    private void stopPlayer() {
        // Saved first, while mProgressInMilliseconds still holds the last reported position.
        saveSession();
        if (isServiceBound) {
            if (mPlayerService != null) {
                // The listener is removed before unbinding, so no callback reaches a screen that
                // is shutting down.
                mPlayerService.unRegisterListener();
            }
            unbindService(mServiceConnection);
            isServiceBound = false;
        }
        // Runs even when not bound, because a started service keeps running after unbind until it
        // is stopped.
        stopService(new Intent(getApplicationContext(), SinglesPlayerService.class));
        Utils.resetDndSettingsIfEnabled();
        // Skipped when a repeat call arrives after finish has already been called.
        if (!isFinishing()) {
            finish();
        }
    }

    private void saveSession() {
        if (isSessionSaved) {
            return;
        }
        isSessionSaved = true;
        long currentSecs = TimeUnit.MILLISECONDS.toSeconds(mProgressInMilliseconds);
        if (currentSecs > 0 && mTrack != null && mSinglesDetails != null) {
            // Saves with the content id, the single's key, the track name and the whole seconds
            // listened.
            playerPresenter.saveSession(2, isFromRecommended, mContentId,
                    mSinglesDetails.getKey(), mTrack.getName(), currentSecs);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. stopPlayer finishes the activity, and the fade
        // transition is then applied to that exit.
        stopPlayer();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        // Covers exits that skip stopPlayer. It unbinds but does not stop the service, so a
        // started playback continues without this screen.
        if (isServiceBound) {
            if (mPlayerService != null) {
                mPlayerService.unRegisterListener();
            }
            unbindService(mServiceConnection);
            isServiceBound = false;
        }
        if (playerPresenter != null) {
            playerPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onPresentationError(String error) {
        // Presenter errors are only logged. The screen shows nothing to the user.
        LogMe.i("Presenter Errors", SinglesPlayerActivity.class.getSimpleName() + " - Error: " + error);
    }

    /**
     * Gives a short pulse on tapped controls: 250 ms for the toggle, 400 ms for skip and rewind.
     */
    private void animateView(View view, long duration) {
        ViewAnimator
                .animate(view)
                .pulse()
                .duration(duration)
                .start();
    }
}
