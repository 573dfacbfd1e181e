package info.syviren.whitenoise.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import mobi.upod.timedurationpicker.TimeDurationPicker;
import mobi.upod.timedurationpicker.TimeDurationPickerDialogFragment;

/*
* DialogFragment used to set the sleep time.
* The duration picked using the TimePicker is passed
* to the container Activity to handle the rest of the job.
* */
public class TimerDialogFragment extends TimeDurationPickerDialogFragment {

    private TimerSetListener listener;

    @Override
    public void onDurationSet(TimeDurationPicker timeDurationPicker, long duration) { // duration is returned in milliseconds
        listener.onTimerSet(duration);
    }

    // initial duration in milliseconds
    @Override
    protected long getInitialDuration() {
        return 0;
    }

    @Override
    protected int setTimeUnits() {
        return TimeDurationPicker.HH_MM;
    }

    // Container Activity must implement this interface
    public interface TimerSetListener {
        void onTimerSet(long time);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before API 23 the platform calls only this overload. From 23 on, onAttach(Context) sets
        // the listener, so the check keeps it from being set twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener = (TimerSetListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement TimerSetListener.
        // onDurationSet relies on the listener being set here.
        listener = (TimerSetListener) context;
    }
}
