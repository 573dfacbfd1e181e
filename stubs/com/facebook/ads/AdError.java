package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK (ads are not rebuilt): why a request gave
 * no ad.
 */
public class AdError {
    /**
     * Only a message here; the real AdError also carries an error code.
     */
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
