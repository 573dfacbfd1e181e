/*
 * Checks that the loading screen ends in the sound list on all three of its paths: an ad request
 * that fails, an interstitial that is filled, and a premium user who skips the ad. Each test
 * starts from the state AppHost.start() resets, and follow() checks that the next started activity
 * is MainActivity. The loading activity must also finish itself each time, so Back cannot return
 * to it.
 */
package info.syviren.whitenoise;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void withoutPremiumTheInterstitialIsRequestedAndItsErrorOpensTheList() {
        // No fillRequests call, so the ad request fails as reset by AppHost.start(), and that
        // failure must still lead to the list.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppHost.follow(loading, MainActivity.class);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void aFilledInterstitialIsShownAndItsDismissalOpensTheList() {
        // With the ad filled, follow() runs the looper, and the interstitial's dismissal is what
        // has to start the list.
        AudienceNetworkAds.fillRequests("An ad", null, "Install");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppHost.follow(loading, MainActivity.class);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void aPremiumUserGoesStraightToTheList() {
        // Premium must be bought before LoadingActivity is built; the list is then started during
        // setup without any looper time, so no ad is awaited.
        AppHost.buyPremium();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }
}
