/*
 * Binds a list of energizer sessions (Day items) into rows, lets the user play one or schedule a
 * reminder for it, and records both actions in Firebase under
 * energizer_reminders_by_user/<email>/<module>/<voice>/Day N/<name>. A row tap runs play(), which
 * logs a taken entry and opens EnergizerPlayerActivity. The reminder button runs showTimePicker();
 * setAlarm() then finds the next occurrence of the chosen time, and set() fetches the audio if it
 * is absent, writes the reminder and hands it to SnoozeService. The map of active reminders, keyed
 * by energizer name, decides whether a row shows its edit state; setRemindersList() replaces that
 * map and set() adds to it after Firebase confirms a write. setFragmentContext() must be called
 * before any of this, because the module, voice and day all come from the fragment's current
 * timeline.
 */
package com.daltetia.aware.ui.home.energizers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.model.User;
import com.daltetia.aware.receiver.AlarmReceiver;
import com.daltetia.aware.services.DownloadSessionService;
import com.daltetia.aware.services.SnoozeService;
import com.daltetia.aware.ui.HomeInteractor;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.DownloadsSharedPrefs;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergizerRecyclerViewAdapter
        extends RecyclerView.Adapter<EnergizerViewHolder> {
    /**
     * Filled by the injector that the constructor calls; its email forms part of every Firebase
     * path written here, so it must be set before set() or play() runs.
     */
    @Inject
    User userDataModel;
    final static int current = 6;
    private final List<Day> mValues;
    /**
     * Active reminders keyed by energizer name, as returned by Day.getName(); a row shows its edit
     * state only when an entry exists and is not yet taken.
     */
    private Map<String, EnergizerReminders> energizersActiveRemindersList = new HashMap<>();
    private View rootView;
    private Context mContext;
    private CourseEnergizersFragment courseEnergizersFragment;
    /**
     * Session file name and day label from the caller; both travel in the reminder bundle as
     * file_name and name, and name becomes a path segment in set().
     */
    private String sessionPlayedFileName;
    private String sessionDay;
    private HomeInteractor listener;


    public EnergizerRecyclerViewAdapter(Context context, List<Day> items, String fileName, String day, HomeInteractor listener) {
        mContext = context;
        mValues = items;
        this.sessionPlayedFileName = fileName;
        this.sessionDay = day;
        this.listener = listener;
        // Injection fills userDataModel before any row can be bound or clicked.
        AwareApplication.singleton.getModleComponenet().inject(this);
    }

    @Override
    public EnergizerViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View view = rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rvlist_energizers_item, parent, false);


        return new EnergizerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EnergizerViewHolder holder, final int position) {

        // The holder keeps the bound item, and both click listeners set below read it from there.
        holder.mItem = mValues.get(position);
        holder.mSetReminder.setVisibility(View.VISIBLE);
        holder.mEnergizerName.setText(holder.mItem.getName());
        holder.mEnergizerDescp.setText(holder.mItem.getDesc());

        holder.mEnergizerSessionLength.setText(holder.mItem.getSession_length() + " mins");
        // The position captured here is the one at bind time; set() later uses it to pick the
        // entry from the module's energizers key list.
        holder.mSetReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogMe.i("", "Clicked item " + position);
                Bundle bundle = new Bundle();
                bundle.putString("desc", holder.mItem.getDesc());
                bundle.putString("url", holder.mItem.getAudioURL());
                bundle.putString("eng_name", holder.mItem.getName());
                bundle.putString("file_name", sessionPlayedFileName);
                bundle.putString("name", sessionDay);
                // coming from energizers
                String fileName = getCurrentTimeline().getCurrent_module() + "_" + getCurrentTimeline().getCurrent_voice() + "_energizer_" + holder.mItem.getName().replaceAll("\\s", "_");
                bundle.putString("engz_file_name", fileName);
                bundle.putInt("engz_position", position);
                // The button's tag is set during binding or after a time is picked, and it decides
                // whether analytics logs this click as an edit or as a new reminder.
                AwareTracker.sendGA(null, "Energizers Screen", (holder.mSetReminder.getTag().toString().toLowerCase().contains("edit") ? "Clicked Edit Reminder" : "Clicked Set Reminder"), holder.mItem.getName());

                showTimePicker(holder, bundle);
            }
        });

        /*
        This is to show edit reminders and previously set reminder timings on view
         */
        {
            // A missing entry and a taken one both fall into the else branch, which restores the
            // plain Set Reminder state; recycled holders need this reset or they keep showing the
            // previous row's edit state.
            EnergizerReminders energizerReminder = energizersActiveRemindersList.get(holder.mItem.getName());
            if (energizerReminder != null && !energizerReminder.isTaken()) {

                holder.mReminderSetDetails.setText("" + Utils.getFormattedTimeWithYear(energizerReminder.getTime()));
                holder.mmReminderSetDetailsLayout.setVisibility(View.VISIBLE);
                holder.mSetReminder.setTag("Edit Reminder");
                holder.mSetReminder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.vd_nav_reminders));
            } else {
                holder.mmReminderSetDetailsLayout.setVisibility(View.INVISIBLE);
                holder.mSetReminder.setTag("Set Reminder");
                holder.mSetReminder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.vd_reminder_clock));
            }
        }

        holder.mEnergizerSessionLength.setText(holder.mItem.getSession_length() + " mins");
        // getAdapterPosition() is read at click time and returns RecyclerView.NO_POSITION (-1) if
        // the item was removed after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(holder.mItem, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Opens a 24-hour time picker preset to the current time. Only when a time is chosen does it
     * switch the row to the edit state, drop any earlier reminder for this energizer, show the
     * next occurrence and call setAlarm().
     */
    private void showTimePicker(final EnergizerViewHolder holder, final Bundle bundle) {
        final Calendar c = Calendar.getInstance();

        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog =
                new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker,
                                          int selectedHour, int selectedMinute) {

                        holder.mmReminderSetDetailsLayout.setVisibility(View.VISIBLE);
                        holder.mSetReminder.setTag("Edit Reminder");
                        holder.mSetReminder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.vd_nav_reminders));


                        // The old reminder is removed by its time before the new one is made; the
                        // map entry itself is replaced only later, when set() reads the new
                        // reminder back from Firebase.
                        if (energizersActiveRemindersList.containsKey(holder.mItem.getName())) {
                            EnergizerReminders energizerReminder = energizersActiveRemindersList.get(holder.mItem.getName());
                            Utils.removeEnergizerReminderFor(mContext, energizerReminder.getTime());
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                        calendar.set(Calendar.SECOND, 0);
                        // A time already past today moves to tomorrow. Example: at 15:00, picking
                        // 09:00 gives tomorrow at 09:00, while picking 16:30 stays today.
                        if (calendar.getTimeInMillis() < System.currentTimeMillis())
                            calendar.add(Calendar.HOUR_OF_DAY, 24);

                        holder.mReminderSetDetails.setText("" + Utils.getFormattedTimeWithYear(calendar.getTimeInMillis()));
                        // setAlarm() works out the same instant by itself rather than reusing this
                        // calendar.
                        setAlarm(selectedHour, selectedMinute, bundle);

                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("Action", "Set Reminder");
                            properties.put("Energizer Name", bundle.getString("eng_name", ""));
                            AwareTracker.trackMPEvent(null, "Interaction Energizer Screen", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                        }

                    }
                }, hours, minutes, true);
        timePickerDialog.show();


    }

    /**
     * Formats a 24-hour time as 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23
     * lose 12 and get PM. Example: (18, 5) gives 6:05 PM and (0, 30) gives 12:30 AM.
     */
    private String updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        // Minutes below 10 get a leading zero, so 7 prints as 07.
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
     * Turns an hour and minute into the next future instant and passes it to set(); seconds are
     * zeroed, but milliseconds keep the current time's value, and the resulting number becomes the
     * reminder's key.
     */
    private void setAlarm(int hour, int min, Bundle bundle) {


        Calendar calendar = Calendar.getInstance();

        Calendar systemCal = Calendar.getInstance();

        Calendar endCal = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        long lCalTime = calendar.getTimeInMillis();
        // endCal holds the moment of the call, so a chosen time equal to or after it stays today
        // and anything earlier moves 24 hours ahead.
        if (lCalTime >= endCal.getTimeInMillis())
            set(bundle, lCalTime);
        else {
            // Time already passed today, move to the next day
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            set(bundle, calendar.getTimeInMillis());
        }

    }

    /**
     * Does the work behind a reminder: makes sure the audio file is on disk, then, once a first
     * read of the session's count node returns, writes the reminder to Firebase, records it
     * locally and starts SnoozeService to schedule it. lCalTime is the reminder instant in epoch
     * milliseconds and also serves as its id.
     */
    private void set(Bundle bundle, long lCalTime) {

        String file_url = bundle.getString("url", "");
        String file_name = bundle.getString("engz_file_name", "");

        file_name = file_name.replaceAll("\\s", "_");

        //Retrieve Engz File name
        String energizerFileName = "";
        // The module's key list is stored as JSON with an energizers array, and engz_position
        // indexes into it, so positions must follow that array's order. Missing or malformed JSON,
        // or an index out of range, prints the exception and leaves the name empty.
        SharedPreferences prefs = DownloadsSharedPrefs.getDefaultSharedPprefs(mContext);
        String modulekey = "keys_" + getCurrentTimeline().getCurrent_module();
        String energizerKeys = prefs.getString(modulekey, "");
        int index = bundle.getInt("engz_position");
        try {
            JSONObject json = new JSONObject(energizerKeys);
            JSONArray energizerArray = json.getJSONArray("energizers");
            energizerFileName = energizerArray.get(index).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: module m1 and file f.mp3 give
        // <filesDir>/Download/courses/m1/m1/energizers/f.mp3.
        String fullPath = mContext.getFilesDir() + "/Download/" + "courses" + "/" + getCurrentTimeline().getCurrent_module() + "/" + getCurrentTimeline().getCurrent_module() + "/energizers/" + energizerFileName;


        File file = new File(fullPath);

        // A download starts only when there is a URL and no file at that path; it uses the
        // whitespace-free engz_file_name, not the name read from preferences.
        if (file_url.length() != 0 && !file.exists())
            downloadFile(file_name, bundle.getString("url", ""));

        // Adds the instant as time_id; voice, module and intended_time are added inside the
        // callback before the bundle goes to the intent and the service.
        bundle.putString("time_id", String.valueOf(lCalTime));

        // This count node sits under the session name with underscores turned back into spaces,
        // not under the Day N node used below, and it is set to 0 only when absent. Everything
        // else in set() runs inside this one-shot read's callback, so nothing is scheduled until
        // Firebase answers.
        DatabaseReference mEngCount = FirebaseDatabase.getInstance().getReference().child("energizer_reminders_by_user/" + userDataModel.getEmail() + "/" + getCurrentTimeline().getCurrent_module() + "/" + getCurrentTimeline().getCurrent_voice() + "/" + bundle.getString("name").replaceAll("_", " ") + "/" + bundle.getString("eng_name") + "/count");
        mEngCount.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                LogMe.i("", "count = >>>>>>> " + dataSnapshot.getValue());
                if (dataSnapshot.getValue() == null)
                    mEngCount.setValue(0);

                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(AwareApplication.singleton, AlarmReceiver.class);

                // The day index is the timeline's current day minus one, with a floor of 1.
                // Example: day 3 gives Day 2, and day 1 gives Day 1. A non-numeric day makes
                // parseInt throw.
                int correctDay = Integer.parseInt(getCurrentTimeline().getCurrent_day()) - 1;
                if (correctDay <= 0)
                    correctDay = 1;
                // A second count node, under Day N, is likewise set to 0 only if absent; this read
                // runs independently of the writes below.
                final DatabaseReference _mEngCount = FirebaseDatabase.getInstance().getReference().child("energizer_reminders_by_user/" + userDataModel.getEmail() + "/" + getCurrentTimeline().getCurrent_module() + "/" + getCurrentTimeline().getCurrent_voice() + "/Day " + correctDay + "/" + bundle.getString("eng_name") + "/count");
                _mEngCount.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() == null)
                            _mEngCount.setValue(0);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Two writes share one value map. The all/<time> child keeps a history entry per
                // reminder, with the time also used as its priority, and the set child holds the
                // latest reminder for this energizer and day.
                DatabaseReference dbref = FirebaseDatabase.getInstance().getReference().child("energizer_reminders_by_user/" + userDataModel.getEmail() + "/" + getCurrentTimeline().getCurrent_module() + "/" + getCurrentTimeline().getCurrent_voice() + "/Day " + correctDay + "/" + bundle.getString("eng_name") + "/all/" + lCalTime);
                DatabaseReference dbrefCurrentReminder = FirebaseDatabase.getInstance().getReference().child("energizer_reminders_by_user/" + userDataModel.getEmail() + "/" + getCurrentTimeline().getCurrent_module() + "/" + getCurrentTimeline().getCurrent_voice() + "/Day " + correctDay + "/" + bundle.getString("eng_name") + "/set");
                bundle.putString("voice", getCurrentTimeline().getCurrent_voice());
                bundle.putString("module", getCurrentTimeline().getCurrent_module());
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("name", bundle.getString("eng_name"));
                values.put("time", lCalTime);
                values.put("taken", false);
                values.put("day", "Day " + correctDay);
                dbref.setValue(values, lCalTime);


                // updateChildren merges the fields into set. On success the node is read back,
                // turned into an EnergizerReminders, stored in the map under its name and reported
                // to the listener as new_reminder. The map change does not call
                // notifyDataSetChanged, since onTimeSet has already updated the row.
                dbrefCurrentReminder.updateChildren(values, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            databaseError.toException().printStackTrace();
                        } else {
                            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final EnergizerReminders newEnergizerReminder = dataSnapshot.getValue(EnergizerReminders.class);

                                    if (newEnergizerReminder != null) {
                                        energizersActiveRemindersList.put(newEnergizerReminder.getName(), newEnergizerReminder);
                                        Map<String, Object> extras = new HashMap<>();
                                        extras.put("new_reminder", newEnergizerReminder);
                                        listener.onEnergizerPlayedReminderAdded(extras);

                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }

                    }
                });


                String reminderID = correctDay + "";
                String engName = bundle.getString("eng_name", "");

                intent.putExtra("extras", bundle);

                intent.setAction("com.daltetia.audioplayer.energizer.start.play");
                // The request code is the millisecond time cast to int, which keeps only its low
                // 32 bits.
                PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) lCalTime, intent, 0);

                // Scheduling is handed to SnoozeService through the schedule action, with the
                // instant passed both as EXTRA_TIMER and as intended_time in the bundle.
                Intent mIntentService = new Intent(mContext, SnoozeService.class);
                bundle.putLong("intended_time", lCalTime);
                mIntentService.putExtra("extras", bundle);
                mIntentService.setAction("com.daltetia.aware.snooze.ACTION_SCHEDULE");
                mIntentService.putExtra("com.daltetia.aware.snooze.EXTRA_TIMER", lCalTime);
                mContext.startService(mIntentService);

                // Stores each scheduled instant in the energizers_pi_ids preferences, using the
                // time as both key and value.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("energizers_pi_ids", Context.MODE_PRIVATE);
                sharedPreferences.edit().putLong("" + lCalTime, lCalTime).apply();


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Fetches an energizer's audio after 800 ms on a Handler for the calling thread; a null or
     * empty name returns at once. Results are only logged, so nothing here retries a failed
     * download.
     */
    private void downloadFile(final String fileName, final String url) {
        if (fileName == null || fileName.length() == 0)
            return;
        final Handler downloadHandler = new Handler();
        downloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadSessionService downloadSessionService = new DownloadSessionService();
                downloadSessionService.download(mContext, url, fileName, new DownloadSessionService.OnDownloadResponse() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        LogMe.i("", "Energizer " + fileName + " download complete");
                    }

                    @Override
                    public void onError(int statusCode, Header[] headers, Throwable throwable, File file) {
                        LogMe.i("", "Energizer " + fileName + " error downloading => " + url);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // Computed as a float, so a totalSize of 0 gives infinity or NaN rather
                        // than an exception.
                        float percentDownload = bytesWritten * 100.0f / totalSize;
                        LogMe.i("", "progress bytesWritten" + (int) percentDownload + " totalSize " + totalSize);
                    }
                });
            }
        }, 800);
    }

    /**
     * Records a play as an already taken entry at the current time, in the same all/<time> and set
     * nodes that set() uses, then calls Utils.dndDeviceIfEnabled() and opens the player. The
     * listener hears of the new entry, but the map is not changed, so the row keeps its reminder
     * state until setRemindersList() runs.
     */
    private void play(Day item, int position) {

        int correctDay = Integer.parseInt(getCurrentTimeline().getCurrent_day()) - 1;
        if (correctDay <= 0)
            correctDay = 1;
        long lCalTime = System.currentTimeMillis();
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "" + item.getName());
        values.put("time", lCalTime);
        values.put("taken", true);
        values.put("day", "Day " + correctDay);
        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference().child("energizer_reminders_by_user/" + userDataModel.getEmail() + "/" + getCurrentTimeline().getCurrent_module() + "/" + getCurrentTimeline().getCurrent_voice() + "/Day " + correctDay + "/" + item.getName() + "/all/" + lCalTime);
        DatabaseReference dbrefCurrentReminder = FirebaseDatabase.getInstance().getReference().child("energizer_reminders_by_user/" + userDataModel.getEmail() + "/" + getCurrentTimeline().getCurrent_module() + "/" + getCurrentTimeline().getCurrent_voice() + "/Day " + correctDay + "/" + item.getName() + "/set");
        dbref.setValue(values, lCalTime);


        dbrefCurrentReminder.updateChildren(values, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    databaseError.toException().printStackTrace();
                } else {
                    databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            final EnergizerReminders newEnergizerReminder = dataSnapshot.getValue(EnergizerReminders.class);

                            if (newEnergizerReminder != null) {
                                Map<String, Object> extras = new HashMap<>();
                                extras.put("new_reminder", newEnergizerReminder);
                                listener.onEnergizerPlayedReminderAdded(extras);

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

            }
        });


        Utils.dndDeviceIfEnabled();

        // The player gets the same composed file name a reminder would, an empty session file name
        // and the flag marking this as a course energizer.
        String file_name = getCurrentTimeline().getCurrent_module() + "_" + getCurrentTimeline().getCurrent_voice() + "_energizer_" + item.getName().replaceAll("\\s", "_");

        Bundle b = new Bundle();
        b.putString("url", item.getAudioURL());
        b.putString("eng_name", item.getName());
        b.putString("file_name", "");
        b.putBoolean("is_playing_course_energizer", true);
        b.putString("engz_file_name", file_name);
        b.putInt("engz_position", position);
        Intent energizerIntent = new Intent(mContext, EnergizerPlayerActivity.class);
        energizerIntent.putExtra("extras", b);
        mContext.startActivity(energizerIntent);
    }

    /**
     * Copies the given entries into the adapter's own map, dropping older ones, and rebinds every
     * row so each shows its set or edit state afresh.
     */
    public void setRemindersList(Map<String, EnergizerReminders> list) {
        energizersActiveRemindersList.clear();
        energizersActiveRemindersList.putAll(list);
        notifyDataSetChanged();
    }

    /**
     * Must be called before any click, reminder or play action runs, because getCurrentTimeline()
     * dereferences this fragment.
     */
    public void setFragmentContext(CourseEnergizersFragment fragment) {
        this.courseEnergizersFragment = fragment;
    }

    /**
     * Read fresh on each call, so module, voice and day follow the fragment's current data; a
     * fragment that was never set makes this throw NullPointerException.
     */
    private Timeline getCurrentTimeline(){
        return courseEnergizersFragment.getModelCurrentsData().getTimeline();
    }
}
