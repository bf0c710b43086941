/*
 * Duration picker dialog that reports a chosen duration to an OnDurationSetListener as formatted
 * text plus whole seconds. It also tells the same listener when the dialog is dismissed or
 * cancelled. Its setters return the dialog so they can be chained.
 */
package com.daltetia.aware.ui.tools.breathe;

import android.content.DialogInterface;

import com.daltetia.aware.utils.Utils;

import mobi.upod.timedurationpicker.TimeDurationPicker;
import mobi.upod.timedurationpicker.TimeDurationPickerDialogFragment;

public class TimePickerDialog extends TimeDurationPickerDialogFragment {

    private OnDurationSetListener listener;
    /**
     * Milliseconds; stays 0 unless setInitialDuration is called, and reaches the base class
     * through getInitialDuration.
     */
    private long initialDuration = 0;

    @Override
    protected int setTimeUnits() {
        return 2;
    }

    @Override
    protected long getInitialDuration() {
        return initialDuration;
    }

    @Override
    public void onDurationSet(TimeDurationPicker view, long duration) {
        // The picker value is in milliseconds, and integer division drops the remainder, so 90500
        // becomes 90 seconds.
        int sec = (int) duration / 1000;
        listener.onDurationSet(Utils.getFormattedTimeDuration(duration), sec);
    }

    public TimePickerDialog setDurationSetListener(OnDurationSetListener findSessionDurationInBegin) {
        listener = findSessionDurationInBegin;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both close paths call the listener unconditionally, so setDurationSetListener must have
        // been called first.
        listener.onDismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onDismiss();
    }

    public TimePickerDialog setInitialDuration(long durationInMillis) {
        initialDuration = durationInMillis;
        return this;
    }

    public interface OnDurationSetListener {
        void onDurationSet(String formattedTime, int duration);

        void onDismiss();
    }
}
