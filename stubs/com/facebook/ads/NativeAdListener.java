package com.facebook.ads;

/** Stand-in for the Audience Network SDK (not served here; ads are not rebuilt). */
public interface NativeAdListener {
    void onError(Ad ad, AdError error);

    /** The ad has loaded. */
    void a(Ad ad);

    /** The ad was clicked. */
    void b(Ad ad);

    /** The ad's impression was logged. */
    void c(Ad ad);

    /** The ad's media has downloaded. */
    void d(Ad ad);
}
