package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK (ads are not rebuilt): an ad that a
 * listener is told about.
 */
public interface Ad {
}
