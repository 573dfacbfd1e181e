package mobi.upod.timedurationpicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stand-in for the duration picker library (not served here): a view to enter a duration, with a
 * number field for each of the time units that setTimeUnits chooses.
 */
public class TimeDurationPicker extends LinearLayout {
    public static final int HH_MM_SS = 0;
    public static final int HH_MM = 1;
    public static final int MM_SS = 2;
    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final NumberPicker seconds;

    /**
     * Three number wheels here; the real picker takes the duration as digits typed on a keypad.
     */
    public TimeDurationPicker(Context context) {
        super(context);
        hours = addField(99);
        minutes = addField(59);
        seconds = addField(59);
    }

    private NumberPicker addField(int max) {
        NumberPicker field = new NumberPicker(getContext());
        field.setMaxValue(max);
        addView(field);
        return field;
    }

    public void setTimeUnits(int timeUnits) {
        hours.setVisibility(timeUnits == MM_SS ? GONE : VISIBLE);
        seconds.setVisibility(timeUnits == HH_MM ? GONE : VISIBLE);
    }

    public void setDuration(long millis) {
        hours.setValue((int) (millis / 3600000));
        minutes.setValue((int) (millis / 60000 % 60));
        seconds.setValue((int) (millis / 1000 % 60));
    }

    /** The duration in milliseconds. */
    public long getDuration() {
        return hours.getValue() * 3600000L + minutes.getValue() * 60000L + seconds.getValue() * 1000L;
    }
}
