/*
 * Runs playback as a foreground service and owns its notification, which has a large and a small
 * custom layout. The layouts, the notification and the manager are created in onCreate and kept in
 * static fields. This lets updateSoundName, updateChrono and setStopButton, which the activity
 * calls, refresh notification 1111; each swallows the RuntimeException raised if onCreate has not
 * run yet. onStartCommand dispatches on the intent action. actionPlay plays and goes to the
 * foreground, actionStop pauses but keeps the notification, and actionTerminate or
 * actionStopActivity fade out and stop the service. The notification buttons send broadcasts that
 * NotificationButtonsReceiver turns back into these actions.
 */
package info.syviren.whitenoise.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import info.syviren.whitenoise.R;
import info.syviren.whitenoise.SoundCatalog;

import java.text.DecimalFormatSymbols;

public class PlayerService extends Service {

    private static RemoteViews bigRemoteViews;
    private static RemoteViews smallRemoteViews;
    private static Notification notification;
    private static NotificationManager notificationManager;
    /**
     * Index into SoundCatalog.sounds for the current sound. PlayerActivity reads it and changes it
     * directly.
     */
    public static int soundIndex;
    /**
     * Set true by actionPlay and false by every stop or terminate action.
     */
    private static boolean playing;
    private Intent playerIntent;

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * Converts a time in milliseconds to hh:mm:ss
     */
    public static String formatElapsed(long time) {

        // For 3725000 ms: hours = 1, minutes = 62 % 60 = 2, seconds = 3725 % 60 = 5, which gives
        // "01:02:05". Hours are not wrapped, so 100 hours or more gives three digits.
        String hours = String.format("%02d", (int) (time / 3600000));
        String minutes = String.format("%02d", (int) (time / 60000 % 60));
        String seconds = String.format("%02d", (int) (time / 1000) % 60);

        return hours + ":" + minutes + ":" + seconds;
    }

    public static String formatTimer(long time) {

        // Zero stands for no timer, so the default locale's infinity symbol is returned.
        if (time == 0) {
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
            return dfs.getInfinity();
        }

        // Seconds are dropped, so 5400000 ms gives "01:30".
        String hours = String.format("%02d", (int) (time / 3600000));
        String minutes = String.format("%02d", (int) (time / 60000 % 60));

        return hours + ":" + minutes;
    }

    public static void updateSoundName(Context c) {
        try {
            bigRemoteViews.setTextViewText(R.id.tvSoundName, c.getString(SoundCatalog.sounds[soundIndex].getNameResId()));
            smallRemoteViews.setTextViewText(R.id.tvSoundName, c.getString(SoundCatalog.sounds[soundIndex].getNameResId()));
            // Reposts under the same id 1111 that startForeground uses, so the existing
            // notification is replaced rather than a new one added.
            notificationManager.notify(1111, notification);
        } catch (RuntimeException ignored) {
        }
    }

    public static void updateChrono(long time) {
        try {
            bigRemoteViews.setTextViewText(R.id.tvChrono, formatTimer(time));
            smallRemoteViews.setTextViewText(R.id.tvChrono, formatTimer(time));
            notificationManager.notify(1111, notification);
        } catch (RuntimeException ignored) {
        }

    }

    public static void setStopButton(Context c) {
        try {
            bigRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);

            // The broadcast carries "stopButton", which the receiver turns into actionStop, so
            // tapping the button pauses playback.
            bigRemoteViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(c, 3,
                    new Intent(c, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            smallRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);

            smallRemoteViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(c, 3,
                    new Intent(c, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            notificationManager.notify(1111, notification);

        } catch (RuntimeException ignored) {
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // Tapping the notification body opens PlayerActivity, with CLEAR_TOP closing any
        // activities above it.
        playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        playerIntent.setAction("goToPlayerActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        bigRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_big_layout);
        smallRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_small_layout);

        // The close button sends "closeButton", which becomes actionTerminate; it uses request
        // code 2, while play and stop use 3.
        bigRemoteViews.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2,
                new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        smallRemoteViews.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2,
                new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, the channel must exist before a notification is posted on it.
        createChannel(PlayerService.this, notificationManager);


        // The "6666" channel id matches the one createChannel registers.
        notification = new NotificationCompat.Builder(this, "6666")
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.app_name))
                .setSmallIcon(R.drawable.relaxing_sounds)
                .setContentIntent(pendingIntent)
                .setTicker(getText(R.string.app_name))
                .setCustomBigContentView(bigRemoteViews)
                .setContent(smallRemoteViews)
                .setChannelId("6666")
                .build();

    }

    private void createChannel(Context c, NotificationManager notificationManager) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = c.getString(R.string.app_name);
            String description = c.getString(R.string.app_name);
            // Low importance shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("6666", name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Do actions related to buttons

        if (intent.getAction().equals("actionPlay")) {

            playing = true;

            // The context is set before play so NoisePlayer can load the sound resource.
            NoisePlayer.setContext(getApplicationContext());
            NoisePlayer.play(SoundCatalog.sounds[soundIndex].getSoundResId());

            bigRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);
            smallRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);

            bigRemoteViews.setTextViewText(R.id.tvSoundName, getString(SoundCatalog.sounds[soundIndex].getNameResId()));
            bigRemoteViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            smallRemoteViews.setTextViewText(R.id.tvSoundName, getString(SoundCatalog.sounds[soundIndex].getNameResId()));
            smallRemoteViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            // Updates the activity's button if its views exist.
            PlayerActivity.showStopButton();

            notificationManager.notify(1111, notification);

            // Runs the service in the foreground while sound plays, showing this notification.
            startForeground(1111, notification);

        } else if (intent.getAction().equals("actionStop")) {

            // A pause: the service stays in the foreground and keeps its notification. The button
            // is rewired to "playButton", so the next tap resumes through actionPlay.
            playing = false;

            bigRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.button_play);
            bigRemoteViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            smallRemoteViews.setImageViewResource(R.id.ivPlay, R.drawable.button_play);
            smallRemoteViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            // Shows the infinity symbol in place of the remaining time.
            updateChrono(0);

            PlayerActivity.showPlayButton();
            PlayerActivity.resetTimer();

            // Stop player wait for resume
            NoisePlayer.stop();

        } else if (intent.getAction().equals("actionTerminate") || intent.getAction().equals("actionStopActivity")) {
            // Now closing player

            playing = false;

            // Unlike a pause, closing fades the sound out instead of stopping it abruptly.
            PlayerActivity.showPlayButton();
            PlayerActivity.resetTimer();
            NoisePlayer.fadeOut();

            // true removes the foreground notification; cancelAll then clears any other
            // notifications this app has posted.
            stopForeground(true);

            stopSelf();
            notificationManager.cancelAll();
        }

        // If the system kills the service, it is not restarted until the next startService.
        return Service.START_NOT_STICKY;
    }
}
