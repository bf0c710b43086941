/*
 * Bottom sheet about daily reminders whose message depends on whether a session was completed. The
 * first time it is shown, judged by the daily_reminders_set flag, it schedules a daily reminder at
 * reminderHour:reminderMins through Utils, saves the time and the flag, and offers an edit button
 * that opens the reminder settings screen. The title and HTML description are chosen from the
 * completion state and whether reminders were already set. Edit, close and dismissal each remove
 * the first-time play flags from the default preferences.
 */
package com.daltetia.aware.ui.onboarding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.Utils;

public class FragmentDailyReminderBottomSheet extends BottomSheetDialogFragment {
    private static final String ARG_EMAIL = "email";
    private static final String ARG_SESSION_COMPLETED = "session_completed";

    private String mEncodedEmail;
    private boolean sessionCompleted;
    /**
     * Has to agree with the 8:00 AM written into the descriptions below.
     */
    private final int reminderHour = 8;
    private final int reminderMins = 0;

    private SharedPreferences sharedPreferences;

    /**
     * Values go in the arguments bundle, which the platform restores when the fragment is
     * recreated.
     */
    public static FragmentDailyReminderBottomSheet newInstance(String encodedEmail, boolean sessionCompleted) {
        FragmentDailyReminderBottomSheet fragment = new FragmentDailyReminderBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, encodedEmail);
        args.putBoolean(ARG_SESSION_COMPLETED, sessionCompleted);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the email stays null and sessionCompleted stays false.
        if (getArguments() != null) {
            mEncodedEmail = getArguments().getString(ARG_EMAIL);
            sessionCompleted = getArguments().getBoolean(ARG_SESSION_COMPLETED);
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottomsheet_reminder, null);
        dialog.setContentView(contentView);
        ZTextView title = contentView.findViewById(R.id.reminder_bottom_sheet_title);
        HTMLZTextView description = contentView.findViewById(R.id.reminder_bottom_sheet_descp);
        ZTextView edit = contentView.findViewById(R.id.reminder_bottom_sheet_edit);
        ZTextView close = contentView.findViewById(R.id.reminder_bottom_sheet_close);

        // Read before the writes below, so the first showing says a reminder has been set.
        boolean dailyRemindersSet = AwareSharedPrefs.getDefaultSharedPprefs().getBoolean("daily_reminders_set", false);
        if (!dailyRemindersSet) {
            //Set daily reminder if first time
            Utils.setDailyReminder(getContext(), reminderHour, reminderMins);
            Utils.listenToDeviceReboots(getContext(), true);
            // Stored as hour:minutes without padding, so 8 and 0 give 8:0.
            sharedPreferences.edit().putString("daily_reminders_time", reminderHour + ":" + reminderMins).apply();
            sharedPreferences.edit().putBoolean("daily_reminders_set", true).apply();
            // The edit button is made visible and wired only on this first-time branch.
            edit.setVisibility(ZTextView.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Previous Screen", "Navigation Menu");
                    bundle.putString("mEncodedEmail", mEncodedEmail);
                    bundle.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_EDIT_SET_REMINDERS);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    dismiss();
                    // Dismissal also runs onDismiss, which clears the same keys again; removing
                    // keys that are already absent changes nothing.
                    clearPreferences();
                }
            });
        }

        // Four texts: completed or not, crossed with reminders already set or just set.
        if (sessionCompleted) {
            title.setText("Congratulations!");
            if (dailyRemindersSet) description.setHtml("It's a great start. Meditate everyday to make it a part of your routine.");
            else description.setHtml("It's a great start. To help you make meditation a part of your daily routine, <b>a daily reminder has been set at 8:00 AM</b>.");
        } else {
            title.setText("Beginnings are difficult");
            if (dailyRemindersSet) description.setHtml("The key is to be patient to experience the benefits of meditation. Give it another try tomorrow.");
            else description.setHtml("The key is to be patient to experience the benefits of meditation. To help you with that, a <b>daily reminder has been set at 8:00 AM</b>.");
}
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                clearPreferences();
            }
        });


        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        params.getBehavior();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        clearPreferences();
    }

    /**
     * Removes the first-time play flags, including the one ActivityOnboardingStories sets before
     * opening the player.
     */
    private void clearPreferences() {
        AwareSharedPrefs.getDefaultSharedPprefs().edit().remove("first_time_play_set_reminder").apply();
        AwareSharedPrefs.getDefaultSharedPprefs().edit().remove("first_time_play_session_completed").apply();
    }

}
