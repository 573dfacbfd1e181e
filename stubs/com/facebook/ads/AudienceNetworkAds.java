package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network SDK (ads are not rebuilt). There is no ad
 * server: every request ends in an error, delivered on the main thread after the requesting call
 * has returned, unless a test's own call to fillRequests makes requests fill with the ad it gives.
 */
public class AudienceNetworkAds {
    static String title;
    static String socialContext;
    static String callToAction;

    /**
     * The real SDK initializes itself here; this stub ignores the context.
     */
    public static void initialize(Context context) {
        // Nothing to set up: there is no ad server to reach.
    }

    /** For a test's own call: later requests fill with this ad; a null title: no fill. */
    public static void fillRequests(String title, String socialContext, String callToAction) {
        AudienceNetworkAds.title = title;
        AudienceNetworkAds.socialContext = socialContext;
        AudienceNetworkAds.callToAction = callToAction;
    }

    static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
