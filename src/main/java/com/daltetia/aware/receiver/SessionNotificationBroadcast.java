/*
 * Turns hardware media-button events and the session notification's custom actions into audio
 * player commands through the static Controls methods. The play/pause toggle reads the shared
 * PlayerConstants.SONG_PAUSED flag. The showplayer action opens AudioPlayerActivity. Delete pauses
 * playback rather than stopping a service, then opens MainActivity with the same delete action, so
 * that activity can react to it.
 */
package com.daltetia.aware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.daltetia.aware.controls.Controls;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.utils.PlayerConstants;

public class SessionNotificationBroadcast extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each intent needs a non-null action, because every branch calls equals on it. Unmatched
        // actions do nothing.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            KeyEvent keyEvent = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Each key press arrives as a down event and an up event. Filtering on ACTION_DOWN
            // runs the command once per press.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode())
            {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The hook and play/pause keys toggle playback: pause if SONG_PAUSED is false,
                    // otherwise play.
                    if(!PlayerConstants.SONG_PAUSED)
                        Controls.pauseControl(context);
                    else
                        Controls.playControl(context);
                    break;
                // The separate play, pause and stop keys are caught but do nothing.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("TAG","TAG: KEYCODE_MEDIA_NEXT");
                    Controls.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("TAG","TAG: KEYCODE_MEDIA_PREVIOUS");
                    Controls.previousControl(context);
                    break;
            }
        }
        else if(((intent.getAction()).equals("com.daltetia.audioplayer.play"))){
            Controls.playControl(context);
        }
        else if((intent.getAction()).equals("com.daltetia.audioplayer.pause")){
            Controls.pauseControl(context);
        }

        else if(intent.getAction().equals("com.daltetia.audioplayer.next")){
            Controls.nextControl(context);
        }

        else if(intent.getAction().equals("com.daltetia.audioplayer.showplayer")){
            // Collapses the notification shade so the opened player is visible.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Intent in1 = new Intent(context, AudioPlayerActivity.class);
            // CLEAR_TOP reuses an existing AudioPlayerActivity at the top of its task. NEW_TASK is
            // needed outside an activity context.
            in1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in1);
        }
        else if(intent.getAction().equals("com.daltetia.audioplayer.delete")){
            Controls.pauseControl(context);
            Intent in1 = new Intent(context, MainActivity.class);
            // The action is passed on so MainActivity can tell this launch apart from a normal
            // one.
            in1.setAction("com.daltetia.audioplayer.delete");
            // setFlags replaces all flags with NEW_TASK alone, unlike the showplayer branch, which
            // adds CLEAR_TOP.
            in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in1);
        }
        else if(intent.getAction().equals("com.daltetia.audioplayer.previous")){
            Controls.previousControl(context);
        }
    }

    /**
     * Returns the fully qualified name of the runtime class.
     */
    public String ComponentName() {
        return getClass().getName();
    }
}
