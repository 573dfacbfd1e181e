/*
 * Shows a full-screen interstitial ad before MainActivity, unless the stored muted-volume flag in
 * Settings is already true, in which case it goes straight to MainActivity. loadInterstitial sets
 * up the ad library, requests one ad and registers a listener. That listener shows the ad once it
 * loads. A load error or the user closing the ad both start MainActivity and finish this activity.
 */
package info.syviren.whitenoise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class LoadingActivity extends AppCompatActivity {
    /**
     * Stays null when onCreate takes the muted branch, which is why onDestroy checks it.
     */
    private InterstitialAd interstitialAd;

    private void loadInterstitial() {
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice(getString(R.string.test_device));

        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_id));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Showing from the load callback puts the ad up as soon as it is ready;
                // MainActivity is then only started on dismissal.
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load still leads on to MainActivity, so the user is not left on the
                // loading screen.
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                // finish() drops this activity, so pressing back in MainActivity does not return
                // here.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if (!Settings.isMutedVolume(this)) {
            loadInterstitial();

        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            // Releases the ad object created in loadInterstitial.
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
