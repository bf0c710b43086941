/*
 * Lets the user switch a daily reminder on or off and choose its time. The state lives in default
 * shared preferences as the boolean "daily_reminders_set" and the "hour:minute" string
 * "daily_reminders_time", with timeSet holding that time's parts in memory. setViewData reads
 * both, shows the time and wires the toggle and edit button; switching on schedules through
 * Utils.setDailyReminder and enables reboot listening, switching off cancels the AlarmReceiver
 * broadcast and disables it. Picking a time in the dialog updates the display, reschedules, saves
 * the time and refreshes timeSet, so a later toggle reuses it.
 */
package com.daltetia.aware.ui.more.dailyreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.receiver.AlarmReceiver;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyReminderFragment extends Fragment {
    private static final String ARG_EMAIL = "email";
    private static final String ARG_PARAM2 = "param2";
    private String mEncodedEmail, mPreviousScreen;
    @BindView(R.id.reminders_set_btn_edit)
    TextView btnEdit;
    @BindView(R.id.reminders_set_hour)
    TextView txtHour;
    @BindView(R.id.reminders_set_mins)
    TextView txtMins;
    @BindView(R.id.reminders_set_label_am)
    TextView labelAm;
    @BindView(R.id.reminders_set_label_pm)
    TextView labelPm;
    @BindView(R.id.reminders_set_toggle)
    ToggleButton toggleReminders;
    @BindView(R.id.reminders_set_layout)
    LinearLayout remindersLayout;
    private String[] timeSet;
    private SharedPreferences sharedPreferences;

    public DailyReminderFragment() {
    }

    public static DailyReminderFragment newInstance(String param1, String param2) {
        DailyReminderFragment fragment = new DailyReminderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEncodedEmail = getArguments().getString(ARG_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PARAM2);
        }
        // Preferences are loaded here so they exist before onCreateView calls setViewData.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_reminder, container, false);
        ButterKnife.bind(this, view);
        setViewData(view);

        // Records a "Viewed Settings" event with the previous screen; a JSON failure is only
        // logged and does not stop the view from showing.
        try{
            JSONObject properties = new JSONObject();
            properties.put("Previous Screen", mPreviousScreen);
            AwareTracker.trackMPEvent(getActivity(), "Viewed Settings", properties);
        }catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setViewData(View view) {
        boolean set = sharedPreferences.getBoolean("daily_reminders_set", false);
        // The time is saved without padding, so "08:00" gives 8 and 0, and a pick of 7:05 is saved
        // as "7:5", which splits to 7 and 5.
        timeSet = sharedPreferences.getString("daily_reminders_time", "08:00").split(":");

        // The saved time is shown whether or not reminders are on.
        setTimeInUi(Integer.parseInt(timeSet[0]), Integer.parseInt(timeSet[1]));

        // The saved state is applied before the change listener is attached below, so restoring it
        // neither schedules nor cancels an alarm.
        if (set) {
            toggleReminders.setChecked(true);
        } else {
            toggleReminders.setChecked(false);
        }

        // An alpha of 0.3 marks the time block and edit button as inactive while reminders are
        // off.
        if (toggleReminders.isChecked()) {
            remindersLayout.setAlpha(1);
            btnEdit.setAlpha(1);
        } else {
            remindersLayout.setAlpha(0.3f);
            btnEdit.setAlpha(0.3f);
        }

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on edit do nothing while the toggle is off.
                if (toggleReminders.isChecked()) {
                    AwareTracker.sendGA(getActivity(), "Set Reminder", "Clicked Edit Reminder");
                    showTimePicker();
                }
            }
        });

        toggleReminders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AwareTracker.sendGA(getActivity(), "Set Reminder", "Clicked Reminder On");
                    remindersLayout.setAlpha(1);
                    btnEdit.setAlpha(1);

                    // The flag is saved first, then the time in timeSet is shown and scheduled;
                    // that is the stored time or the last one picked.
                    sharedPreferences.edit().putBoolean("daily_reminders_set", true).apply();
                    setTimeInUi(Integer.parseInt(timeSet[0]), Integer.parseInt(timeSet[1]));
                    setAlarm(Integer.parseInt(timeSet[0]), Integer.parseInt(timeSet[1]));
                } else {
                    AwareTracker.sendGA(getActivity(), "Set Reminder", "Clicked Reminder Off");
                    remindersLayout.setAlpha(.3f);
                    btnEdit.setAlpha(.3f);
                    disableReminders();
                }
            }
        });
    }

    /**
     * Cancelling matches a scheduled alarm only if its PendingIntent has the same request code and
     * its intent has the same action and receiver component.
     */
    private void disableReminders() {
        sharedPreferences.edit().putBoolean("daily_reminders_set", false).apply();
        Intent intentMorning = new Intent(AwareApplication.singleton, AlarmReceiver.class);
        intentMorning.setAction(Utils.ACTION_DAILY_REMINDERS);
        PendingIntent pendingIntentMorning = PendingIntent.getBroadcast(getContext(), Utils.DAILY_REMINDER_REQUEST_CODE, intentMorning, 0);
        AlarmManager alarmManagerMorning = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManagerMorning.cancel(pendingIntentMorning);
        Utils.listenToDeviceReboots(getActivity(), false);
    }

    private void showTimePicker() {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and show it
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Display, alarm, saved string and timeSet are all updated together, so a later
                // toggle-on reschedules the picked time.
                setTimeInUi(hourOfDay, minute);

                setAlarm(hourOfDay, minute);
                sharedPreferences.edit().putString("daily_reminders_time", hourOfDay + ":" + minute).apply();
                timeSet = new String[]{String.valueOf(hourOfDay), String.valueOf(minute)};

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("Action", "Set Daily Reminder");
                    AwareTracker.trackMPEvent(getActivity(), "Interaction Set Daily Reminders Screen", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }
            }
        }, hour, minute, true).show();
    }

    /**
     * Hour and minutes are each padded to two digits while the hour stays in 24-hour form; for
     * example 14:05 shows "14" and "05" with PM in the primary color, and 9:30 shows "09" and "30"
     * with AM highlighted.
     */
    private void setTimeInUi(int hour, int mins) {
        String minutes;
        int hour24 = hour;
        if (mins >= 0 && mins <= 9) {
            minutes = "0" + mins;
        } else {
            minutes = String.valueOf(mins);
        }
        String AM_PM;
        if (hour24 < 12) {
            AM_PM = "AM";
        } else {
            AM_PM = "PM";
        }
        String hours;
        if (hour24 >= 0 && hour24 <= 9) {
            hours = "0" + hour24;
        } else {
            hours = String.valueOf(hour24);
        }

        if (AM_PM.equals("AM")) {
            labelAm.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            labelPm.setTextColor(Color.parseColor("#70000000"));
        } else {
            labelAm.setTextColor(Color.parseColor("#70000000"));
            labelPm.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        txtHour.setText("" + hours);
        txtMins.setText("" + minutes);
    }

    /**
     * Builds a 12-hour label: 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM, so (13, 5)
     * returns "1:05 PM".
     */
    private String updateTime(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else
            timeSet = "AM";

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
        LogMe.i("", "hour " + hours + "   =  mins == " + minutes + " " + timeSet);
        return aTime;
    }

    /**
     * Schedules the reminder and turns reboot listening on; disableReminders turns it off again.
     */
    private void setAlarm(int hour, int minute) {
        Utils.setDailyReminder(getActivity(), hour, minute);
        Utils.listenToDeviceReboots(getActivity(), true);
    }

    public interface OnSetDailyReminderInteractor {
        void onDailyReminderFragmentInteraction(String urlOfTrack);
    }
}
