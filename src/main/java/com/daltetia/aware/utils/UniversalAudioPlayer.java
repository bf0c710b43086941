/*
 * Wraps two Android MediaPlayer instances behind one start, pause, resume, stop and volume
 * interface, and forwards their callbacks to optional listeners. start() resets player 1 to the
 * given Uri and prepares it asynchronously; when looping, it does the same for player 2.
 * onPrepared starts whichever player is mCurrent and chains the other to it with
 * setNextMediaPlayer. On each completion in looping mode, the finished player is re-prepared and
 * mCurrent switches, so the two players take turns. mState is the coarse state that every public
 * method reads or writes; stop() fades out through FadeAudio on the given Handler before stopping.
 */
package com.daltetia.aware.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.daltetia.aware.utils.log.LogMe;

import java.io.IOException;

/**
 * This class wraps the MediaPlayer class to provide
 * some additional functionality like volume.
 */
public class UniversalAudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    public static final int FADE_DURATION = 750;
    /**
     * Top of the 0 to 100 input scale for setVolume, and the base of its logarithm.
     */
    static final private int MAX_VOLUME = 100;
    private static final String TAG = UniversalAudioPlayer.class.getSimpleName();
    /**
     * Handler passed to FadeAudio so stop() can step the fade-out on it.
     */
    private final Handler mHandler;
    /**
     * Fixed at construction; decides whether start() prepares player 2 and whether completion
     * re-prepares a player.
     */
    private final boolean mLooping;
    private PlayerListener mPlayerListener;
    /**
     * mCurrent always points to mPlayer1 or mPlayer2; onPrepared starts a player only if it is
     * mCurrent, and it chains any other prepared player behind it.
     */
    private MediaPlayer mPlayer1, mPlayer2, mCurrent;
    /**
     * Optional extra MediaPlayer listeners, called from the matching callbacks of this class after
     * a null check.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private State mState = State.Stopped;
    /**
     * Uri from the last start() call; the looping re-prepare in onCompletion reads it again.
     */
    private Uri mUri;
    /**
     * Holds the gain from the last setVolume(float) call, after the log curve is applied; start() and
     * the loop re-prepare pass it to the players as is.
     */
    private float mCurrentVolume = 0.5f;
    private Context mContext;

    /**
     * Both players get this object as every listener, so callbacks from either one arrive in the
     * same methods and are told apart by comparing with mCurrent.
     */
    public UniversalAudioPlayer(Context context, Handler handler, boolean looping) {
        LogMe.i(TAG, "Constructor: " + (looping ? "looping" : "non-looping"));

        mContext = context;
        mHandler = handler;
        mLooping = looping;

        mPlayer1 = new MediaPlayer();
        mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer1.setOnPreparedListener(this);
        mPlayer1.setOnCompletionListener(this);
        mPlayer1.setOnErrorListener(this);
        mPlayer1.setOnInfoListener(this);

        mPlayer2 = new MediaPlayer();
        mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer2.setOnPreparedListener(this);
        mPlayer2.setOnCompletionListener(this);
        mPlayer2.setOnErrorListener(this);
        mPlayer2.setOnInfoListener(this);

        mCurrent = mPlayer1;
    }

    /**
     * Each private helper forwards one event to mPlayerListener when it is set; release() clears
     * the listener, so no events are sent after that.
     */
    private void onCompletion() {
        if (mPlayerListener != null) {
            mPlayerListener.onCompletion();
        }
    }

    private void onPause() {
        if (mPlayerListener != null) {
            mPlayerListener.onPause();
        }
    }

    private void onPlay() {
        if (mPlayerListener != null) {
            mPlayerListener.onPlay();
        }
    }

    private void onPreparing() {
        if (mPlayerListener != null) {
            mPlayerListener.onPreparing();
        }
    }

    private void onResume() {
        if (mPlayerListener != null) {
            mPlayerListener.onResume();
        }
    }

    private void onStop() {
        if (mPlayerListener != null) {
            mPlayerListener.onStop();
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * Preparing counts as playing, so right after start() this is already true while prepareAsync
     * is still running.
     */
    public boolean isPlaying() {
        return mState == State.Playing || mState == State.Preparing;
    }

    /**
     * {@inheritDoc}
     */
    public void onCompletion(MediaPlayer mp) {
        // In looping mode the state stays Playing, because the other player is already chained to
        // start when this one ends.
        if (!mLooping) {
            mState = State.Stopped;
        }

        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }

        onCompletion();

        if (!mLooping) {
            return;
        }

        // Re-prepare the finished player and swap, retrying after an IllegalStateException
        while (true) {
            try {
                // mCurrent is still the player that just finished. It is re-prepared as the next
                // one, then mCurrent moves to the other player, which the earlier
                // setNextMediaPlayer call has already started. An IllegalStateException restarts
                // from reset(), with no retry limit; an IOException ends the loop.
                mCurrent.reset();
                mCurrent.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mCurrent.setDataSource(mContext, mUri);
                mCurrent.setVolume(mCurrentVolume, mCurrentVolume);
                mCurrent.prepareAsync();
                if (mCurrent == mPlayer1) {
                    mCurrent = mPlayer2;
                } else {
                    mCurrent = mPlayer1;
                }
                break;
            } catch (IllegalStateException ignored) {
            } catch (IOException ignored) {
                mState = State.Stopped;
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        mState = State.Stopped;

        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mp, what, extra);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mp, what, extra);
        }

        // Returning false reports the info as not handled; the forwarded listener's own return
        // value is ignored.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void onPrepared(MediaPlayer mp) {
        // In looping mode the player that is not mCurrent is chained behind mCurrent instead of
        // being started; if setNextMediaPlayer throws IllegalArgumentException, no chaining
        // happens.
        if (mp == mCurrent) {
            mState = State.Playing;
            mp.start();
            onPlay();
        } else if (mLooping) {
            try {
                mCurrent.setNextMediaPlayer(mp);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void pause() {
        LogMe.i(TAG, "pause: "+mUri);

        // Saved so the catch below can put the state back.
        State previous = mState;
        mState = State.Paused;

        // Gives up if pause() throws IllegalStateException, so the calling thread does not wait
        // while the player rejects pause.
        try {
            mCurrent.pause();
            onPause();
        } catch (IllegalStateException ignored) {
            // Refused: the player keeps the state it had.
            mState = previous;
        }

    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. The 1250 ms delay is longer than the 1000 ms fade-out that stop() requests.
     */
    public void release() {
        LogMe.i(TAG, "release");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = State.Stopped;
                mPlayer1.release();
                mPlayer2.release();
            }
        }, 1250);

        // Cleared at once, so no listener events are sent even before the delayed release runs.
        mPlayerListener = null;
    }

    public void resume() {
        LogMe.i(TAG, "resume: "+mUri);

        State previous = mState;
        mState = State.Playing;

        try {
            // start() is skipped when the player is already running; onResume fires in both cases.
            if (!mCurrent.isPlaying()) {
                mCurrent.start();
            }
            onResume();
        } catch (IllegalStateException ignored) {
            // Refused: the player keeps the state it had.
            mState = previous;
        }
    }

    /**
     * Rewind the current song "x" seconds.
     */
    public boolean rewind(int seconds) {
        // Returns false when mCurrent reports no positive duration. Otherwise it seeks back
        // seconds*1000 ms, clamped at 0: at position 7000 ms, rewind(10) gives max(0, -3000),
        // which is 0.
        boolean rewound = false;
        if (null != mCurrent) {
            if (mCurrent.getDuration() > 0) {
                mCurrent.seekTo(Math.max(0, mCurrent.getCurrentPosition() - (seconds * 1000)));
                rewound = true;
            }
        }
        return rewound;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setPlayerListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    public void setVolume(float volume) {
        // A negative input is mirrored, so -50 gives the same gain as 50.
        if (volume < 0) {
            volume = volume * (-1);
        }

        // Log curve on a 0 to 100 scale: 0 gives 0, 50 gives about 0.15, 90 gives 0.5, and 99
        // or more gives 1.
        float volumeFloat = (float) (1 - (Math.log(Math.max(1, MAX_VOLUME - volume))
                / Math.log(MAX_VOLUME)));

        // Stored so that start() and the loop re-prepare give later prepared players the same
        // gain.
        mCurrentVolume = volumeFloat;

        if (mPlayer1 != null) {
            mPlayer1.setVolume(volumeFloat, volumeFloat);
        }

        if (mPlayer2 != null) {
            mPlayer2.setVolume(volumeFloat, volumeFloat);
        }
    }

    public void start(Uri uri) {
        start(uri, true);
    }

    /**
     * isRetain changes only the log text.
     */
    public void start(Uri uri, boolean isRetain) {
        LogMe.i(TAG, "start: " + uri + (isRetain ? " (retry)" : ""));

        // The same Uri while already Playing is a no-op; in Paused, Preparing or Stopped state the
        // same Uri restarts from the beginning.
        if (mUri != null && uri != null && mUri.equals(uri) && mState == State.Playing) {
            return;
        }

        mUri = uri;

        try {
            mState = State.Preparing;

            mPlayer1.reset();
            mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer1.setDataSource(mContext, mUri);
            mPlayer1.setVolume(mCurrentVolume, mCurrentVolume);
            // Set before prepareAsync so that onPrepared starts player 1 and chains player 2
            // behind it, whichever finishes preparing first.
            mCurrent = mPlayer1;
            mPlayer1.prepareAsync();

            if (mLooping) {
                mPlayer2.reset();
                mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer2.setDataSource(mContext, mUri);
                mPlayer2.setVolume(mCurrentVolume, mCurrentVolume);
                mPlayer2.prepareAsync();
            }

            onPreparing();
        } catch (IOException ignored) {
            // An IOException goes through onError with MEDIA_ERROR_UNKNOWN, which sets Stopped and
            // informs the error listener; onPreparing is not sent.
            onError(mPlayer1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            // An IllegalStateException is only printed, and mState stays Preparing.
            e.printStackTrace();
        }
    }

    public void stop() {
        LogMe.i(TAG, "stop");

        // The state becomes Stopped at once, while the audio is still fading.
        mState = State.Stopped;

        FadeAudio.AudioFaderCallback audioFaderCallback = new FadeAudio.AudioFaderCallback() {
            @Override
            public void done() {
                try {
                    mCurrent.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };

        // Fades mCurrent from mCurrentVolume over 1000 ms on mHandler, then the callback stops it;
        // onStop fires right away, before the fade ends.
        FadeAudio.fadeOut(mHandler, mCurrent, mCurrentVolume, 1000, audioFaderCallback);
        onStop();

    }

    public static enum State {
        Paused, Playing, Preparing, Stopped
    }

    /**
     * Each method is called by the private helper of the same name; in looping mode onCompletion
     * fires on every pass.
     */
    public static interface PlayerListener {

        void onCompletion();

        void onPause();

        void onPlay();

        void onPreparing();

        void onResume();

        void onStop();

    }

}
