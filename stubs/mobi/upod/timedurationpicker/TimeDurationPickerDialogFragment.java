// Stand-in for the time-duration-picker library (mobi.upod.timedurationpicker): a dialog showing a
// TimeDurationPicker; OK hands the picked duration (ms) to onDurationSet.
package mobi.upod.timedurationpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class TimeDurationPickerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimeDurationPicker picker = new TimeDurationPicker(getActivity());
        picker.setTimeUnits(setTimeUnits());
        picker.setDuration(getInitialDuration());
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDurationSet(picker, picker.getDuration());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The wheels to show: TimeDurationPicker.HH_MM_SS, HH_MM or MM_SS. */
    protected int setTimeUnits() {
        return TimeDurationPicker.HH_MM_SS;
    }

    protected long getInitialDuration() {
        return 0;
    }

    public abstract void onDurationSet(TimeDurationPicker view, long duration);
}
