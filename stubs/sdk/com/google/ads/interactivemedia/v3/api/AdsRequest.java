// Stand-in for the IMA SDK's AdsRequest: the ad tag URL that AdsLoader.requestAds fetches.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {
    private String adTagUrl;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }
}
