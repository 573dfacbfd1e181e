/*
 * Starts the Mobile Ads SDK when the application process is created, unless the ad settings say to
 * skip ads, and builds the app-open ad manager once SDK initialization reports back.
 */
package info.syviren.whitenoise.appopenads;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

import adsinit.AdsInitializationStatus;

import config.AdsSettings;

import openads.AppOpenAdManager;

public class MyApplication extends Application {

    public static boolean appOpenAdsEnabled = false;

    private static AppOpenAdManager appOpenManager;

    // Método que nos permite iniciar el administrador de anuncios
    private void initAppOpenManager(AdsInitializationStatus initializationStatus) {
        // Runs only as the initialization callback, so the manager stays null whenever ads are
        // skipped.
        appOpenManager = new AppOpenAdManager(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if ( !AdsSettings.shouldSkipAds(this) ) {
            // Inicializamos la SDK
            MobileAds.initialize(this, this::initAppOpenManager);
        }
    }
}
