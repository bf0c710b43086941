/*
 * Shows and edits the Mindy notification settings: a switch for daily content, and a button
 * showing the reminder time that opens a time picker. onCreate reads the fragment arguments and
 * takes a MindyPreferences object from the application singleton. onCreateView binds the views,
 * logs a view event, injects and attaches the presenter, and wires the listeners. Switch and
 * picker changes only change that preferences object in memory. onPause serializes it to JSON with
 * Gson and pushes the string both to the application's prefs holder and, through the presenter, to
 * FirebaseLoad.
 */
package com.daltetia.aware.ui.more.settings;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.preferences_models.MindyPreferences;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class MindySettingsFragment extends BaseFragment implements MindySettingsView {
    /**
     * Argument keys; newInstance and onCreate must use the same strings, or the values read back
     * are null.
     */
    private static final String ARG_EMAIL = "email";
    private static final String ARG_PARAM2 = "param2";
    private String mEncodedEmail;
    /**
     * Sent as the "Previous Screen" property of the view event; null when the fragment has no
     * arguments.
     */
    private String mPreviousScreen;
    @BindView(R.id.mindy_settings_notif_switch)
    SwitchCompat muteMindy;
    @BindView(R.id.settings_mindy_notif_time_set)
    Button savedTime;
    @BindView(R.id.mindy_settings_notif_set_time)
    LinearLayout updateTime;
    @Inject
    public MindySettingsPresenter mindySettingsPresenter;
    /**
     * Loaded once in onCreate; the switch listener and setTimeInUi write into it, and onPause
     * serializes it.
     */
    private MindyPreferences mindyPreferences;

    public MindySettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MindySettingsFragment.
     */
    public static MindySettingsFragment newInstance(String email, String encoded_email) {
        MindySettingsFragment fragment = new MindySettingsFragment();
        // The values go into the arguments Bundle so that they come back when the system recreates
        // the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_PARAM2, encoded_email);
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

        // Fetched before onCreateView so the view setup can read the notification state and the
        // time from it.
        mindyPreferences = AwareApplication.singleton.getMindyPrefs().getPrefs();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mindy_settings, container, false);
        // Must run before any use of muteMindy, savedTime or updateTime, which stay null until
        // they are bound.
        ButterKnife.bind(this, rootView);

        try {
            JSONObject props = new JSONObject();
            // JSONObject.put removes the key when the value is null, so without arguments the
            // event carries no Previous Screen property.
            props.put("Previous Screen", mPreviousScreen);
            AwareTracker.trackMPEvent(getActivity(), "Viewed Mindy Settings", props);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }

        //dagger injection
        AwareApplication application = (AwareApplication) getActivity().getApplicationContext();
        // Injection happens here rather than in onCreate, so mindySettingsPresenter is null until
        // the view has been created, and onPause relies on this having run.
        application.getModleComponenet().inject(this);
        mindySettingsPresenter.attachView(this);

        boolean mMindyStatus = mindyPreferences.getNotifications().isDaily_content();


        // The saved state is applied before the listener is set, so restoring it does not fire
        // the listener or send an analytics event.
        muteMindy.setChecked(mMindyStatus);
        muteMindy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle only updates the in-memory preferences and sends an analytics event;
                // nothing is written out until onPause.
                if (b) {
                    mindyPreferences.getNotifications().setDaily_content(true);
                    AwareTracker.sendGA(getActivity(), "Mindy Notifications", "Enabled", "Mindy Notifications Enabled");
                } else {
                    mindyPreferences.getNotifications().setDaily_content(false);
                    AwareTracker.sendGA(getActivity(), "Mindy Notifications", "Disabled", "Mindy Notifications Disabled");
                }
            }
        });

        if (mMindyStatus) {
            muteMindy.setChecked(true);
        } else {
            muteMindy.setChecked(false);
        }


        // The label shows the stored string as it is; after a pick, setTimeInUi replaces it with
        // hour, minute and an AM/PM suffix.
        String time = mindyPreferences.getTime();
        savedTime.setText(time);

        updateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // new Handler() binds to the looper of the thread running onClick, the main
                // thread, so the picker opens there 200 ms after the tap.
                final Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTimePicker();
                    }
                }, 200);
            }
        });
        return rootView;
    }

    /**
     * The picker starts at the current clock time, not at the saved time, in 24-hour mode; only a
     * confirmed pick reaches setTimeInUi.
     */
    private void showTimePicker() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                setTimeInUi(selectedHour, selectedMinute);

            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.show();

    }

    /**
     * Pads hour and minute to two digits, puts a suffixed form in the label and an unsuffixed form
     * in the preferences; for example 7 and 5 give the label "07:05 AM" and the stored "07:05",
     * and 12 and 0 give "12:00 PM" and "12:00".
     */
    private void setTimeInUi(int selectedHour, int selectedMinute) {

        String minute;
        String am_pm = "AM";

        if (selectedMinute >= 0 && selectedMinute <= 9) {
            minute = "0" + selectedMinute;
        } else
            minute = String.valueOf(selectedMinute);

        // PM for hours 12 to 23, AM for 0 to 11.
        if (selectedHour > 12 || (selectedHour != 0 && selectedHour == 12)) {
            am_pm = "PM";
        }

        String hour;
        if (selectedHour >= 0 && selectedHour <= 9) {
            hour = "0" + selectedHour;
        } else
            hour = String.valueOf(selectedHour);


        String time = hour + ":" + minute + " " + am_pm;
        savedTime.setText(time);

        // The preference keeps only hour and minute, so the suffix never reaches storage.
        time = hour + ":" + minute;
        mindyPreferences.setTime(time);

    }

    /**
     * Nothing is shown for presenter errors on this screen.
     */
    @Override
    public void onPresentationError(String error) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Gson serializes the model's fields by reflection, so the JSON includes any switch and
        // time changes made while the screen was open.
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(mindyPreferences, MindyPreferences.class);
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> myMap = gson.fromJson(json, type);

        // The same JSON string goes to the local prefs holder and then to the presenter; this runs
        // on every pause, even when nothing changed.
        AwareApplication.singleton.getMindyPrefs().updatePrefs(json);

        mindySettingsPresenter.updatePrefs(json);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
