package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network SDK (ads are not rebuilt): a full-screen ad.
 * With no ad server a request ends in onError; see AudienceNetworkAds. Shown, it is displayed and
 * then dismissed, since there is no ad screen to close.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AudienceNetworkAds.title == null) {
                    listener.onError(InterstitialAd.this, new AdError("No fill for " + placementId));
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean show() {
        if (!loaded || listener == null) {
            return false;
        }
        loaded = false;
        // The real SDK opens a full-screen ad screen here; this stub reports it displayed at once
        // and never reports clicks or impressions.
        listener.onInterstitialDisplayed(this);
        AudienceNetworkAds.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
