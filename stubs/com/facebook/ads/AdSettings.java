package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Audience Network SDK (ads are not rebuilt): the devices that
 * get test ads.
 */
public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    /**
     * The hash is only stored here; the real SDK serves test ads to that device.
     */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
