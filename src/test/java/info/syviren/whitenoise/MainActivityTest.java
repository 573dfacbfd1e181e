/*
 * Covers the sound list: how many items it shows, which of them are locked, the timed reveal of
 * the items, auto-playing a stored favorite, opening the player, the premium purchase and the
 * more-apps link. Every test starts from AppHost.start(). The list is reached through open(),
 * which passes an action to MainActivity, and the action fromPlayer means the list was entered
 * from the player.
 */
package info.syviren.whitenoise;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.a.c;

import info.syviren.whitenoise.player.PlayerActivity;
import info.syviren.whitenoise.player.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * A null action lets a stored favorite start playback; fromPlayer does not, as the favorite
     * test shows.
     */
    private LinearLayout open(String action) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
        return main.findViewById(R.id.llSoundsImage);
    }

    private static boolean locked(LinearLayout list, int index) {
        return list.getChildAt(index).findViewById(R.id.ivLocked).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theListShowsNineSoundsLocksTheFourPaidOnesAndRevealsFiveOneByOne() {
        // With the choreographer paused no animation frame runs, so the items stay invisible until
        // run() moves the clock.
        ShadowChoreographer.setPaused(true);
        LinearLayout list = open(null);
        // 11 children: the nine sounds, then more-apps at index 9 and become-premium at index 10.
        assertEquals(11, list.getChildCount());
        for (int i = 0; i < 9; i++) {
            View item = list.getChildAt(i);
            Sound sound = SoundCatalog.sounds[i];
            assertEquals(app.getString(sound.getNameResId()),
                    ((TextView) item.findViewById(R.id.tvSoundDescription)).getText().toString());
            assertEquals(sound.getSmallImageResId(),
                    shadowOf(item.findViewById(R.id.ivImage).getBackground()).getCreatedFromResId());
            // Indices 5 to 8 are the paid sounds and show the lock icon.
            assertEquals(i >= 5, locked(list, i));
            assertEquals(View.INVISIBLE, item.getVisibility());
        }
        // Each 400 ms step reveals the next item while the one after it stays hidden; after the
        // fifth step (2000 ms) index 5 is visible as well.
        for (int i = 0; i < 5; i++) {
            AppHost.run(400);
            assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
            assertEquals(i == 4 ? View.VISIBLE : View.INVISIBLE, list.getChildAt(i + 1).getVisibility());
        }
        ShadowChoreographer.setPaused(false);
        // The choreographer is resumed and the clock moved so any pending animations end before
        // buyPremium builds another list.
        AppHost.run(100);

        AppHost.buyPremium();
        list = open(null);
        // With premium the list has one child fewer, and sound 8 loses its lock.
        assertEquals(10, list.getChildCount());
        assertFalse(locked(list, 8));
    }

    @Test
    public void aStoredFavoriteStartsAndOpensThePlayerButNotWhenComingBackFromIt() {
        // The favorite is stored before the list is created, because the list reads it during
        // setup.
        Settings.saveFavoriteSoundIndex(app, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sound 8 is visible right after setup, so with a favorite the list skips the timed
        // reveal.
        assertEquals(View.VISIBLE, ((LinearLayout) main.findViewById(R.id.llSoundsImage)).getChildAt(8).getVisibility());
        AppHost.follow(main, PlayerActivity.class);
        assertEquals(3, PlayerService.soundIndex);
        assertTrue(PlayerService.isPlaying());

        PlayerService.soundIndex = 0;
        LinearLayout list = open("fromPlayer");
        assertEquals(View.VISIBLE, list.getChildAt(8).getVisibility());
        // Entering from the player queues no service start, so the favorite is not played again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void tappingASoundPlaysItAndOpensThePlayer() {
        // openPlayer() taps the item, so index 6 must reach the service and its large image must
        // appear in the player.
        PlayerActivity player = AppHost.openPlayer(6);
        assertEquals(6, PlayerService.soundIndex);
        assertTrue(PlayerService.isPlaying());
        assertEquals(R.drawable.big_hair_dryer, shadowOf(((ImageView) player.findViewById(R.id.panorama_image_view))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void becomePremiumUnlocksOnlyAPurchaseThatTheStoreAccepts() {
        // fromPlayer keeps the list from reacting to a favorite, so the premium entry is the only
        // action tested.
        LinearLayout list = open("fromPlayer");
        list.getChildAt(10).performClick();
        // Without a billing service installed, the tap only shows the serviceNotAvailable toast.
        assertEquals(app.getString(R.string.serviceNotAvailable), AppHost.toast());

        AppHost.installStore();
        list.getChildAt(10).performClick();
        // The store is installed but refuses the purchase, so sound 8 stays locked and
        // Settings.isMutedVolume stays false.
        AppHost.run(0);
        assertTrue(locked(list, 8));
        assertFalse(Settings.isMutedVolume(app));

        c.acceptPurchases(true);
        list.getChildAt(10).performClick();
        AppHost.run(0);
        // Once the purchase is accepted, the same list drops a child and unlocks sound 8, and the
        // purchase is stored under the key muted_volume in preferences.xml.
        assertEquals(10, list.getChildCount());
        assertFalse(locked(list, 8));
        assertTrue(app.getSharedPreferences("preferences.xml", 0).getBoolean("muted_volume", false));
    }

    @Test
    public void moreAppsOpensTheDevelopersStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("fromPlayer")).setup().get();
        ((LinearLayout) main.findViewById(R.id.llSoundsImage)).getChildAt(9).performClick();
        // Child 9 opens a view intent on the developer's store page.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("store/apps/developer"));
    }
}
