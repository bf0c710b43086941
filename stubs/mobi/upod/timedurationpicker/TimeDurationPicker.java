// Stand-in for the time-duration-picker library (mobi.upod.timedurationpicker): picks a duration in milliseconds
// with number wheels for hours, minutes and seconds; the time units say which wheels show.
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimeDurationPicker extends LinearLayout {

    public static final int HH_MM_SS = 0;
    public static final int HH_MM = 1;
    public static final int MM_SS = 2;

    private final NumberPicker mHours;
    private final NumberPicker mMinutes;
    private final NumberPicker mSeconds;
    private int mTimeUnits = HH_MM_SS;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHours = addPicker(context, 99);
        mMinutes = addPicker(context, 59);
        mSeconds = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    public void setTimeUnits(int timeUnits) {
        long duration = getDuration();
        mTimeUnits = timeUnits;
        mHours.setVisibility(timeUnits == MM_SS ? View.GONE : View.VISIBLE);
        mSeconds.setVisibility(timeUnits == HH_MM ? View.GONE : View.VISIBLE);
        // Without an hours wheel the minutes go on past 59.
        mMinutes.setMaxValue(timeUnits == MM_SS ? 99 : 59);
        setDuration(duration);
    }

    public void setDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long minutes = seconds / 60;
        if (mTimeUnits != MM_SS) {
            mHours.setValue((int) Math.min(mHours.getMaxValue(), minutes / 60));
            minutes = minutes % 60;
        }
        mMinutes.setValue((int) Math.min(mMinutes.getMaxValue(), minutes));
        mSeconds.setValue(mTimeUnits == HH_MM ? 0 : (int) (seconds % 60));
    }

    public long getDuration() {
        long hours = mTimeUnits == MM_SS ? 0 : mHours.getValue();
        long seconds = mTimeUnits == HH_MM ? 0 : mSeconds.getValue();
        return ((hours * 60 + mMinutes.getValue()) * 60 + seconds) * 1000;
    }
}
