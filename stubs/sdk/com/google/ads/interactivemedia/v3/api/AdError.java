// Stand-in for the IMA SDK's AdError: why an ad request or an ad failed, as its message.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    private static final long serialVersionUID = 1L;

    public AdError(String message) {
        super(message);
    }
}
