/*
 * Starts the app the way a device launcher would: it resolves the package's launch intent, builds
 * the activity it names, and keeps building each activity that the current one starts until one
 * starts no other. It then lets five seconds of looper time pass and prints the final screen's
 * class and each catalog sound's name, marking the locked ones.
 */
package info.syviren.whitenoise;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric launches the app as the manifest declares it, follows the
 * activity that it opens, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        AppHost.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        Intent next;
        // Each activity is built with setup() before its started intents are read, so an activity
        // that forwards in onCreate is followed; the loop stops at the first one that starts
        // nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(next);
        }
        AppHost.run(5000);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        LinearLayout sounds = activity.findViewById(R.id.llSoundsImage);
        // Reads one list child per catalog entry, so it relies on the list's first children
        // following the catalog order.
        for (int i = 0; i < SoundCatalog.sounds.length; i++) {
            LinearLayout item = (LinearLayout) sounds.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.tvSoundDescription)).getText().toString();
            // 0 is View.VISIBLE, so a sound counts as locked when its lock icon is showing.
            boolean locked = item.findViewById(R.id.ivLocked).getVisibility() == 0;
            System.out.println("  " + name + (locked ? "  [locked]" : ""));
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; an unknown class throws
        // ClassNotFoundException, and a class that is not an Activity makes asSubclass throw
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.run(100);
        return activity;
    }
}
