package com.daltetia.aware.utils;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Lowers a player's volume to zero in steps on a handler, then reports done.
 */
public class FadeAudio {

    private static final int STEPS = 10;

    public interface AudioFaderCallback {
        void done();
    }

    /**
     * fromVolume is the player's current volume (MediaPlayer scale, values above 1 count as 1).
     * The callback runs on the handler's thread after durationMs.
     */
    public static void fadeOut(final Handler handler, final MediaPlayer player, float fromVolume,
                               int durationMs, final AudioFaderCallback callback) {
        final float startVolume = Math.max(0f, Math.min(1f, fromVolume));
        final long stepDelay = Math.max(0, durationMs) / STEPS;

        Runnable step = new Runnable() {
            int stepNumber = 0;

            @Override
            public void run() {
                stepNumber++;
                float volume = startVolume * (STEPS - stepNumber) / STEPS;
                try {
                    player.setVolume(volume, volume);
                } catch (IllegalStateException ignored) {
                    // The player was reset or released meanwhile; the fade just ends.
                    stepNumber = STEPS;
                }
                if (stepNumber < STEPS) {
                    handler.postDelayed(this, stepDelay);
                } else if (callback != null) {
                    callback.done();
                }
            }
        };
        handler.postDelayed(step, stepDelay);
    }
}
