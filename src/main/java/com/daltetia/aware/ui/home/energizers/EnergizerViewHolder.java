/*
 * Holds the views of one energizer row, looked up once by id when the holder is created, plus the
 * Day item the adapter binds into it. The adapter reads and writes these fields directly:
 * mSetReminder's tag carries the Set or Edit Reminder state, and the details layout shows the time
 * of a pending reminder.
 */
package com.daltetia.aware.ui.home.energizers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.home.timeline.Day;

public class EnergizerViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final ZTextView mEnergizerName;
    public final ZTextView mEnergizerDescp;
    public final ZTextView mReminderSetDetails;
    public final ZTextView mEnergizerSessionLength;
    public final Button mSetReminder;
    public final RelativeLayout mmReminderSetDetailsLayout;
    /**
     * Replaced on every bind; the click listeners read it when the click happens.
     */
    public Day mItem;

    public EnergizerViewHolder(View view) {
        super(view);
        mView = view;
        mEnergizerName = view.findViewById(R.id.energizer_name);
        mEnergizerDescp = view.findViewById(R.id.energizer_descp);
        mReminderSetDetails = view.findViewById(R.id.energizer_reminder_details);
        mmReminderSetDetailsLayout = view.findViewById(R.id.energizer_reminder_details_layout);
        mSetReminder = view.findViewById(R.id.energizer_set_reminder);
        mEnergizerSessionLength = view.findViewById(R.id.energizer_length);

    }

    @Override
    public String toString() {
        return super.toString() + " '" + mEnergizerName.getText() + "'";
    }
}
