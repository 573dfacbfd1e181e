/*
 * Prepares a Robolectric run so the app's activities and its player service behave as they would
 * on a device. start() must run before each test: it clears the static state of the app's classes,
 * sets their starting values again and stubs the media data. The service is not started by the
 * framework here, so run() advances the main looper's clock and hands each started-service intent
 * to one PlayerService that it keeps in a static field. follow(), openPlayer() and buyPremium()
 * build on run() to reproduce user flows.
 */
package info.syviren.whitenoise;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.a.c;
import com.facebook.ads.AudienceNetworkAds;

import info.syviren.whitenoise.player.NoisePlayer;
import info.syviren.whitenoise.player.PlayerActivity;
import info.syviren.whitenoise.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to the test: media data for the raw sounds, the
 * services that the app starts, the main looper's clock, and the app's static state reset.
 */
public class AppHost {
    /**
     * Holds the only PlayerService controller, created by run() on the first started intent and
     * dropped when the service stops itself; null means no service is alive.
     */
    private static ServiceController<PlayerService> service;

    /** Gives the media player ten minutes of data for every sound, and a fresh app state. */
    public static void start() {
        // Every data source reports a duration of 600000 ms and a preparation delay of 0, so
        // preparing a sound completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        service = null;
        // Clears every non-final static field of these classes so state from one test cannot reach
        // the next; the field named completionListener keeps its current value.
        for (Class<?> type : new Class<?>[]{Settings.class, NoisePlayer.class, PlayerService.class,
                PlayerActivity.class, Toaster.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !field.getName().equals("completionListener")) {
                    reset(field);
                }
            }
        }
        set(Settings.class, "gyroscopeActivated", true);
        set(Settings.class, "favoriteSoundIndex", -2);
        set(Settings.class, "currentVolume", 80);
        set(NoisePlayer.class, "soundResId", -1);
        // With no ad content filled, ad requests take their error path by default; the launch and
        // banner tests rely on this unless they call fillRequests themselves.
        AudienceNetworkAds.fillRequests(null, null, null);
        c.acceptPurchases(false);
    }

    /**
     * Cancels a Timer or CountDownTimer held in the field before overwriting it, because once the
     * reference is replaced its scheduled callbacks could no longer be stopped and would fire in a
     * later test. Only boolean, int and float fields get a typed zero; every other field type gets
     * null.
     */
    private static void reset(Field field) {
        try {
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Timer) {
                ((Timer) value).cancel();
            } else if (value instanceof CountDownTimer) {
                ((CountDownTimer) value).cancel();
            }
            Class<?> type = field.getType();
            Object zero = type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                    : type == float.class ? (Object) 0f : null;
            field.set(null, zero);
        } catch (IllegalAccessException e) {
            // A reflection failure becomes an AssertionError so the test fails at once and callers
            // need no checked exception.
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField finds only fields declared in that class itself, not inherited
            // ones; a wrong name fails the test.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Public so tests can read private statics, such as the MediaPlayer fields that
     * PlayerActivityTest inspects.
     */
    public static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs the store's billing service, which the billing client looks for. */
    public static void installStore() {
        // Registers a service for the billing bind intent in the package manager; without it the
        // list's premium entry only shows the serviceNotAvailable toast, as MainActivityTest
        // checks.
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "BillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
    }

    /** Buys premium through the list's "become premium", with a store that accepts the purchase. */
    public static void buyPremium() {
        installStore();
        c.acceptPurchases(true);
        // The fromPlayer action keeps the list from auto-opening a stored favorite; child 10 is
        // the premium entry, and run(0) delivers the work that the tap posts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("fromPlayer")).setup().get();
        ((LinearLayout) main.findViewById(R.id.llSoundsImage)).getChildAt(10).performClick();
        run(0);
    }

    /** The text of the custom toast shown last. */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMensaje)).getText().toString();
    }

    public static PlayerService service() {
        return service == null ? null : service.get();
    }

    /** Opens the list, waits out its animation, taps the sound and follows to the player. */
    public static PlayerActivity openPlayer(int index) {
        // No action is given, so a stored favorite would start playback; run(3000) lets the items
        // appear before the tap, since they are revealed one by one over time.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
        ((LinearLayout) main.findViewById(R.id.llSoundsImage)).getChildAt(index).performClick();
        return follow(main, PlayerActivity.class);
    }

    /** Starts the activity that the given one asked for, as the host would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Fails the test if the started activity is of another type, and throws if nothing was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // run(0) first delivers any service start that the tap queued, so the player service
        // exists before the new activity is built; run(100) afterwards lets the activity's posted
        // work go.
        run(0);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        run(100);
        return activity;
    }

    /** Lets the main looper's clock run, delivering the services started meanwhile. */
    public static void run(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        // Moves the clock first, then loops until no started-service intent is left. Each intent
        // is passed to the one shared service, which is created on demand. A service that stopped
        // itself is destroyed and forgotten, so the next intent creates a new one. The looper is
        // idled after each command because the command may post work that starts further services,
        // and the loop picks those up too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class).create();
            }
            service.withIntent(intent).startCommand(0, 0);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
