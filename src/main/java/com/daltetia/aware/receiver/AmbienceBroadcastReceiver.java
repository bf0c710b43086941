/*
 * Starts, switches or stops the ambient background sound through the application singleton. The
 * change and start actions run the same steps. Each takes the ambience key saved in preferences
 * and uses it as both key and name. It then registers the ambience with the sound manager only if
 * a file named by that key exists in the app's files directory. The stop action tells the sound
 * manager to stop the ambience.
 */
package com.daltetia.aware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.ui.tools.ambient.Ambience;

import java.io.File;

public class AmbienceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action strings this receiver compares against; senders must use these exact values.
     */
    public static final String AMBIENCE_START = "com.daltetia.aware.ambience.START";
    public static final String AMBIENCE_STOP_APP_EXIT = "com.daltetia.aware.ambience.STOP_APP_EXIT";
    public static final String AMBIENCE_CHANGE = "com.daltetia.aware.ambience.CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {

        // getAction() must be non-null because equals is called on it; an action matching none of
        // the three constants does nothing.
        if(intent.getAction().equals(AMBIENCE_CHANGE)){
            Ambience ambience = new Ambience();
            ambience.setAmbienceKey(AwareApplication.singleton.getAmbiencePreferences().getAmbience());
            ambience.setAmbienceName(ambience.getAmbienceKey());
            // The key doubles as the file name, so a saved key abc is looked up as the file abc
            // directly inside the files directory.
            File file = new File(AwareApplication.singleton.getFilesDir(), ambience.getAmbienceKey());
            if(file.exists()){
                ambience.setAmbienceUri(""+ Uri.fromFile(file).toString());
                AwareApplication.singleton.getSoundManager().register(ambience);
            }else {
                AwareApplication.singleton.getAmbiencePreferences().isSilent();
            }
        }else if(intent.getAction().equals(AMBIENCE_START)){
            Ambience ambience = new Ambience();
            ambience.setAmbienceKey(AwareApplication.singleton.getAmbiencePreferences().getAmbience());
            ambience.setAmbienceName(ambience.getAmbienceKey());
            File file = new File(AwareApplication.singleton.getFilesDir(), ambience.getAmbienceKey());
            if(file.exists()){
                ambience.setAmbienceUri(""+ Uri.fromFile(file).toString());
                AwareApplication.singleton.getSoundManager().register(ambience);
            }else{
                AwareApplication.singleton.getAmbiencePreferences().isSilent();
            }
        }else if(intent.getAction().equals(AMBIENCE_STOP_APP_EXIT)){
            AwareApplication.singleton.getSoundManager().stopAmbiance();
        }
    }
}
