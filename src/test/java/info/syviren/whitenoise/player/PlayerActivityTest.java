/*
 * Drives the player screen and its service together through AppHost. The tests cover looping
 * playback, fading in and the volume, the notification's buttons, swipes between sounds,
 * favorites, the sleep timer and the two-minute preview of locked sounds, the native banner, the
 * rating prompt, the tilt of the panorama, and the format and volume helpers. The NoisePlayer
 * MediaPlayer fields are read by reflection, and the notification is inflated from its RemoteViews
 * so its buttons can be clicked. Time moves only through AppHost.run(), except for the volume
 * fade, which awaitVolume() polls in real time.
 */
package info.syviren.whitenoise.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;

import info.syviren.whitenoise.AppHost;
import info.syviren.whitenoise.MainActivity;
import info.syviren.whitenoise.R;
import info.syviren.whitenoise.Settings;

import mobi.upod.timedurationpicker.TimeDurationPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Reads the notification posted under id 1111 and inflates its content RemoteViews into real
     * views; returns null once the notification has been cancelled.
     */
    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1111);
        return notification == null ? null : notification.contentView.apply(app, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the view's drawable was created from, so images are compared by id.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads one of NoisePlayer's static MediaPlayer fields by name, currentPlayer or nextPlayer;
     * the value is null after playback stops.
     */
    private static MediaPlayer player(String name) {
        return (MediaPlayer) AppHost.get(NoisePlayer.class, name);
    }

    /**
     * Sends a horizontal drag at y 500 as down, move to the midpoint and up, 20 ms apart; for
     * example 300 to 100 moves left to the next sound, and 100 to 300 moves back. run(1000) lets
     * the sound change reach the service.
     */
    private static void swipe(PlayerActivity player, float fromX, float toX) {
        View panorama = player.findViewById(R.id.panorama_image_view);
        long t = SystemClock.uptimeMillis();
        panorama.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        panorama.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        panorama.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 500, 0));
        AppHost.run(1000);
    }

    /**
     * Searches depth first and returns the root itself when it matches, otherwise the first match
     * in child order, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds, because the fade is not driven
     * by the looper clock; the compare is exact, so the final assert fails if the target level is
     * never reached.
     */
    private static void awaitVolume(float volume) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(player("currentPlayer")).getLeftVolume() != volume; i++) {
            Thread.sleep(50);
        }
        assertEquals(volume, shadowOf(player("currentPlayer")).getLeftVolume(), 0);
    }

    /**
     * Calls the listener's start and stop around setProgress, the same order a real drag produces,
     * because the volume is saved only when the drag stops.
     */
    private static void drag(PlayerActivity player, int progress) {
        SeekBar bar = player.findViewById(R.id.sbVolume);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** Taps a button of the notification, as a user would. */
    private void tapNotification(int id) {
        notification().findViewById(id).performClick();
        // run(0) delivers the service intent that the notification button sends.
        AppHost.run(0);
    }

    @Test
    public void playbackLoopsTwoPlayersAtTheSavedVolumeAndFadesInUnderTheNotification() throws Exception {
        // Sound 1 loops by preparing the same raw audio in a second player, and the saved volume
        // 80 shows as 0.8. The notification shows ∞ while no timer is set, and a stop button while
        // playing.
        PlayerActivity player = AppHost.openPlayer(1);
        assertTrue(player("currentPlayer").isPlaying());
        assertEquals(R.raw.brown_noise, shadowOf(player("currentPlayer")).getSourceResId());
        assertEquals(R.raw.brown_noise, shadowOf(player("nextPlayer")).getSourceResId());
        awaitVolume(0.8f);
        View notification = notification();
        assertEquals("Brown noise", text(notification, R.id.tvSoundName));
        assertEquals("\u221e", text(notification, R.id.tvChrono));
        assertEquals(R.drawable.button_stop, image(notification, R.id.ivPlay));
        assertFalse(shadowOf(AppHost.service()).isForegroundStopped());

        // Volume 10 is set, then stop releases the current player, and playing again starts below
        // 0.1 and fades up to 0.1.
        drag(player, 10);
        tapNotification(R.id.ivPlay);
        assertNull(player("currentPlayer"));
        tapNotification(R.id.ivPlay);
        assertTrue(shadowOf(player("currentPlayer")).getLeftVolume() < 0.1f);
        awaitVolume(0.1f);
    }

    @Test
    public void playAndStopOnTheScreenAndCloseInTheNotification() {
        PlayerActivity player = AppHost.openPlayer(0);
        View play = player.findViewById(R.id.ivPlay);
        assertEquals(R.drawable.button_stop, image(player.getWindow().getDecorView(), R.id.ivPlay));
        play.performClick();
        AppHost.run(0);
        assertFalse(PlayerService.isPlaying());
        // Stopping from the screen sets the button's tag to play and removes the notification.
        assertEquals("play", play.getTag());
        assertNull(notification());
        AppHost.run(700);
        play.performClick();
        AppHost.run(0);
        assertTrue(PlayerService.isPlaying());
        assertEquals(R.drawable.button_stop, image(player.getWindow().getDecorView(), R.id.ivPlay));

        // Stopping from the notification keeps it, with a play icon; close removes it, and the
        // service stops itself, so run() destroys it.
        tapNotification(R.id.ivPlay);
        assertFalse(PlayerService.isPlaying());
        assertEquals("play", play.getTag());
        assertEquals(R.drawable.button_play, image(notification(), R.id.ivPlay));
        tapNotification(R.id.ivClose);
        assertNull(notification());
        assertNull(AppHost.service());
    }

    @Test
    public void theVolumeIsAppliedLiveSavedWhenTheDragEndsAndRestoredOnTheNextOpen() {
        PlayerActivity player = AppHost.openPlayer(0);
        SeekBar bar = player.findViewById(R.id.sbVolume);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // During a drag, progress 30 is applied at once as 0.3 while the stored volume stays 80
        // until onStopTrackingTouch, and a new PlayerActivity then starts its bar at 30.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30);
        assertEquals(0.3f, shadowOf(player("currentPlayer")).getLeftVolume(), 0);
        assertEquals(80, app.getSharedPreferences("preferences.xml", 0).getInt("currentVolume", -1));
        listener.onStopTrackingTouch(bar);
        assertEquals(30, app.getSharedPreferences("preferences.xml", 0).getInt("currentVolume", -1));

        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(30, ((SeekBar) again.findViewById(R.id.sbVolume)).getProgress());
    }

    @Test
    public void swipesWrapAroundAndPlayTheNewSoundWithItsFavoriteAndLock() {
        // Sound 8 is locked; sound 0 is made the favorite after opening, so the favorite icon
        // changes only when a swipe loads sound 0.
        PlayerActivity player = AppHost.openPlayer(8);
        Settings.saveFavoriteSoundIndex(app, 0);
        View screen = player.getWindow().getDecorView();
        AppHost.run(300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ivLocked).getVisibility());

        // Swiping left from the last sound, 8, wraps to 0: white noise plays, the favorite icon is
        // marked and the lock is hidden. Swiping right wraps back to 8.
        swipe(player, 300, 100);
        assertEquals(0, PlayerService.soundIndex);
        assertEquals(R.raw.white_noise, shadowOf(player("currentPlayer")).getSourceResId());
        assertEquals(R.drawable.big_tv_white_noise, image(screen, R.id.panorama_image_view));
        assertEquals(R.drawable.favorite_marked, image(screen, R.id.ivFavorite));
        assertEquals(View.GONE, player.findViewById(R.id.ivLocked).getVisibility());

        swipe(player, 100, 300);
        assertEquals(8, PlayerService.soundIndex);
        assertEquals(R.raw.fan, shadowOf(player("currentPlayer")).getSourceResId());
        assertEquals(R.drawable.favorite_not_marked, image(screen, R.id.ivFavorite));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ivLocked).getVisibility());
    }

    @Test
    public void theFavoriteIsSetThenClearedAndTheListStartsItOnTheNextLaunch() {
        PlayerActivity player = AppHost.openPlayer(2);
        View favorite = player.findViewById(R.id.ivFavorite);
        // The first tap stores 2 and shows the setFavorite toast; a new list then opens the
        // player, which follow() checks.
        favorite.performClick();
        assertEquals(2, Settings.getFavoriteSoundIndex(app));
        assertEquals(app.getString(R.string.setFavorite), AppHost.toast());
        assertEquals(R.drawable.favorite_marked, image(player.getWindow().getDecorView(), R.id.ivFavorite));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.follow(main, PlayerActivity.class);

        // The second tap clears the favorite to -2, and a new list starts no activity.
        favorite.performClick();
        assertEquals(-2, app.getSharedPreferences("preferences.xml", 0).getInt("favoriteSoundIndex", 0));
        assertEquals(R.drawable.favorite_not_marked, image(player.getWindow().getDecorView(), R.id.ivFavorite));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Tapping the timer text opens a dialog with a duration picker; the positive button applies
     * it, and 0 means no timer, shown as ∞.
     */
    private static void setTimer(PlayerActivity player, long millis) {
        player.findViewById(R.id.tvTimer).performClick();
        AppHost.run(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), TimeDurationPicker.class).setDuration(millis);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
    }

    @Test
    public void theSleepTimerCountsDownAndClosesPlaybackAtTheEnd() {
        PlayerActivity player = AppHost.openPlayer(0);
        TextView timer = player.findViewById(R.id.tvTimer);
        setTimer(player, 0);
        assertEquals("\u221e", timer.getText().toString());

        // The screen shows the remaining time as hh:mm:ss and the notification shows it with
        // formatTimer; after 121 s the timer ends playback, removes the notification and shows ∞
        // again.
        setTimer(player, 2 * 60000);
        assertEquals("00:02:00", timer.getText().toString());
        AppHost.run(1000);
        assertEquals("00:02", text(notification(), R.id.tvChrono));
        AppHost.run(60000);
        assertEquals("00:00:59", timer.getText().toString());
        assertEquals("00:01", text(notification(), R.id.tvChrono));
        AppHost.run(60000);
        assertEquals("\u221e", timer.getText().toString());
        assertFalse(PlayerService.isPlaying());
        assertNull(notification());
    }

    @Test
    public void aLockedSoundWithoutPremiumGetsTheToastForTheTimerAndTheLockAndATwoMinutePreview() {
        // Locked sound 5 without premium gets a two-minute preview, so after 1 s the timer shows
        // 00:01:59. Tapping the timer shows the premiumVersion toast instead of a dialog, and
        // tapping the lock shows a second toast.
        PlayerActivity player = AppHost.openPlayer(5);
        TextView timer = player.findViewById(R.id.tvTimer);
        AppHost.run(1000);
        assertEquals("00:01:59", timer.getText().toString());
        timer.performClick();
        assertEquals(app.getString(R.string.premiumVersion), AppHost.toast());
        player.findViewById(R.id.ivLocked).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        // Playback is still on at 119 s and has stopped by 121 s, when the preview ends like a
        // timer.
        AppHost.run(118000);
        assertTrue(PlayerService.isPlaying());
        AppHost.run(2000);
        assertFalse(PlayerService.isPlaying());
        assertNull(notification());
        assertEquals("\u221e", timer.getText().toString());
    }

    @Test
    public void thePreviewIsOnlyForLockedSoundsWithoutPremium() {
        // Free sound 4 gets no preview, and after buying premium, locked sound 5 keeps playing
        // past 130 s with no timer.
        PlayerActivity player = AppHost.openPlayer(4);
        AppHost.run(1000);
        assertEquals("\u221e", ((TextView) player.findViewById(R.id.tvTimer)).getText().toString());
        AppHost.buyPremium();
        player = AppHost.openPlayer(5);
        AppHost.run(130000);
        assertTrue(PlayerService.isPlaying());
        assertEquals("\u221e", ((TextView) player.findViewById(R.id.tvTimer)).getText().toString());
    }

    @Test
    public void homeGoesBackToTheListFromThePlayer() {
        PlayerActivity player = AppHost.openPlayer(0);
        // The home button is the first Button in the layout; it goes back to the list with
        // fromPlayer and CLEAR_TOP, so the list neither replays the favorite nor stacks another
        // copy.
        find(player.getWindow().getDecorView(), Button.class).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fromPlayer", intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theBannerStaysHiddenOnErrorAndIsFilledWhenAnAdLoads() {
        PlayerActivity player = AppHost.openPlayer(0);
        // Without ad content the request fails and the banner container stays gone; once ads are
        // filled, a new activity and run(0) show the title and the call to action.
        assertEquals(View.GONE, player.findViewById(R.id.native_banner_ad_container).getVisibility());

        AudienceNetworkAds.fillRequests("Sleep better", "12 friends", "Install");
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        AppHost.run(0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.native_banner_ad_container).getVisibility());
        assertEquals("Sleep better", text(player.getWindow().getDecorView(), R.id.native_ad_title));
        assertEquals("Install", text(player.getWindow().getDecorView(), R.id.native_ad_call_to_action));
        assertEquals(View.VISIBLE, player.findViewById(R.id.native_ad_call_to_action).getVisibility());
    }

    private PlayerActivity rate(int stars) {
        // Makes the rating prompt due: first launch six days ago and 9 launches stored. The next
        // PlayerActivity shows the dialog, and the helper sets the given number of stars on it.
        app.getSharedPreferences("rating_prompt", 0).edit()
                .putLong("firstLaunch", System.currentTimeMillis() - 6 * 24 * 3600000L).putInt("launches", 9).commit();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RatingBar.class).setRating(stars);
        return player;
    }

    @Test
    public void aGoodRatingOpensTheStorePageAndALowOneOffersAFeedbackMail() {
        // With fresh prompt data no dialog appears.
        Robolectric.buildActivity(PlayerActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // Five stars open the app's store page by its package id.
        Intent store = shadowOf(rate(5)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=info.syviren.whitenoise"));

        // Clearing the prompt data lets rate() seed it again. Three stars then offer feedback,
        // whose positive button starts a chooser wrapping a send intent with one star per rating
        // point in the subject.
        app.getSharedPreferences("rating_prompt", 0).edit().clear().commit();
        PlayerActivity player = rate(3);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("White Noise: \u2605\u2605\u2605", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theTiltMovesThePanoramaWhileThePlayerIsInFront() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The accelerometer must exist before the player opens so the activity can find it; the
        // gyroscope setting is on from AppHost.start().
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PlayerActivity player = AppHost.openPlayer(0);
        View panorama = player.findViewById(R.id.panorama_image_view);
        // One tilt reading of 4.9, 2 and 8 has to move the panorama on both axes.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{4.9f, 2f, 8f}).build());
        assertNotEquals(0, panorama.getScrollX());
        assertNotEquals(0, panorama.getScrollY());
    }

    @Test
    public void formatsAndVolumeRules() {
        // formatElapsed gives hh:mm:ss without wrapping at 24 hours: 3723000 ms is 1 h 2 min 3 s,
        // and 90000000 ms is 25 h. formatTimer gives hours:minutes with seconds dropped, so 90000
        // ms, one and a half minutes, is 00:01, and 0 is ∞.
        assertEquals("01:02:03", PlayerService.formatElapsed(3723000));
        assertEquals("25:00:00", PlayerService.formatElapsed(90000000));
        assertEquals("25:00", PlayerService.formatTimer(90000000));
        assertEquals("00:01", PlayerService.formatTimer(90000));
        assertEquals("\u221e", PlayerService.formatTimer(0));
        // Volumes outside 0 to 100 throw IllegalArgumentException, while 100 itself is accepted.
        for (int volume : new int[]{-1, 101}) {
            try {
                NoisePlayer.setVolume(volume);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        NoisePlayer.setVolume(100);
    }
}
