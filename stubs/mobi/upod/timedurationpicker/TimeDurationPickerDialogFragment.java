package mobi.upod.timedurationpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the duration picker library (not served here): a dialog that shows a
 * TimeDurationPicker preset to getInitialDuration() and on OK hands its duration to onDurationSet.
 */
public abstract class TimeDurationPickerDialogFragment extends DialogFragment {
    private TimeDurationPicker picker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        picker = new TimeDurationPicker(getActivity());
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

    /** The duration shown at first, in milliseconds. */
    protected long getInitialDuration() {
        return 0;
    }

    /** One of TimeDurationPicker's HH_MM_SS, HH_MM and MM_SS. */
    protected int setTimeUnits() {
        return TimeDurationPicker.HH_MM_SS;
    }

    public abstract void onDurationSet(TimeDurationPicker view, long duration);
}
