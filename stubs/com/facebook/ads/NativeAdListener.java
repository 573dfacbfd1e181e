package com.facebook.ads;

/** Stand-in for the Audience Network SDK (ads are not rebuilt). */
public interface NativeAdListener {
    void onError(Ad ad, AdError error);

    /** The ad has loaded. */
    void onAdLoaded(Ad ad);

    /** The ad was clicked. */
    void onAdClicked(Ad ad);

    /** The ad's impression was logged. */
    void onLoggingImpression(Ad ad);

    /** The ad's media has downloaded. */
    void onMediaDownloaded(Ad ad);
}
