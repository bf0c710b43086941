/*
 * Reschedules the daily reminder after a device reboot if the user enabled it, reading the enabled
 * flag and the hour:minute time from the default shared preferences.
 */
package com.daltetia.aware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

/**
 *
 * Devicereboot listener
 */

public class DeviceBootCompleteReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if(sp.getBoolean("daily_reminders_set", false)) {
                // Falls back to "08:00" when no time is stored; "21:30" splits into h 21 and m 30.
                // A value with no colon, or with non-numeric parts, throws here.
                String time = sp.getString("daily_reminders_time", "08:00");
                String[] times = time.split(":");
                int h = Integer.parseInt(times[0]);
                int m = Integer.parseInt(times[1]);
                Utils.setDailyReminder(context,h,m);
                LogMe.i("", "Device rebooted - Daily reminder is set at "+h+":"+m);
            }else{
                // With reminders off, nothing is scheduled and Utils.listenToDeviceReboots is
                // called with false.
                Utils.listenToDeviceReboots(context,false);
                LogMe.i("", "Device rebooted - Daily reminder is disabled by user");
            }
        }

    }
}
