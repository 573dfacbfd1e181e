/*
 * Turns a notification button broadcast into a PlayerService command and starts the service with
 * it. "playButton" becomes "actionPlay", "stopButton" becomes "actionStop" and "closeButton"
 * becomes "actionTerminate".
 */
package info.syviren.whitenoise.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent mi = new Intent(context, PlayerService.class);

        if (intent.getAction().equals("playButton")) {
            mi.setAction("actionPlay");
        } else if (intent.getAction().equals("stopButton")) {
            mi.setAction("actionStop");
        } else if (intent.getAction().equals("closeButton")) {
            mi.setAction("actionTerminate");
        }
        context.startService(mi);
    }
}
