/*
 * Turns hardware media-button events and the energizer notification's custom actions into player
 * commands. Playback changes go through the static Controls methods. The play/pause toggle reads
 * the shared PlayerConstants.SONG_PAUSED flag to choose a direction. The showplayer and delete
 * actions also start activities. For delete, EnergizerPlayService is stopped first, then
 * MainActivity opens.
 */
package com.daltetia.aware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.daltetia.aware.controls.Controls;
import com.daltetia.aware.services.EnergizerPlayService;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity;
import com.daltetia.aware.utils.PlayerConstants;

public class EnergizersNotificationBroadcast extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent must carry an action, because each branch calls equals on getAction()
        // directly. Actions that match none of the branches are ignored.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            // Media-button intents are expected to carry the KeyEvent under EXTRA_KEY_EVENT.
            KeyEvent keyEvent = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A single press sends both a down and an up event. Acting only on ACTION_DOWN makes
            // each press run its command once.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode())
            {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The headset hook and the play/pause key share one toggle. If SONG_PAUSED is
                    // false, playback is paused; if it is true, playback resumes.
                    if(!PlayerConstants.SONG_PAUSED)
                        Controls.pauseControl(context);
                    else
                        Controls.playControl(context);
                    break;
                // The dedicated play, pause and stop keys are matched but trigger nothing.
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
        else if(((intent.getAction()).equals("com.daltetia.audioplayer.energizer.play"))){
            Controls.playControl(context);
        }
        else if((intent.getAction()).equals("com.daltetia.audioplayer.energizer.pause")){
            Controls.pauseControl(context);
        }

        else if(intent.getAction().equals("com.daltetia.audioplayer.energizer.next")){
            Controls.nextControl(context);
        }

        else if(intent.getAction().equals("com.daltetia.audioplayer.energizer.showplayer")){
            // Closing system dialogs collapses the notification shade, so the player activity
            // shows in front of it.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Intent in1 = new Intent(context, EnergizerPlayerActivity.class);
            // CLEAR_TOP brings an existing EnergizerPlayerActivity to the top instead of stacking
            // a second one. NEW_TASK is required when starting from a receiver.
            in1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in1);
        }
        else if(intent.getAction().equals("com.daltetia.audioplayer.energizer.delete")){
            // The energizer playback service is stopped before the user is sent back to
            // MainActivity.
            context.stopService(new Intent(context, EnergizerPlayService.class));
            Intent in1 = new Intent(context, MainActivity.class);
            in1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in1);
        }
        else if(intent.getAction().equals("com.daltetia.audioplayer.energizer.previous")){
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
