// Stand-in for the IMA SDK's AdsManager: plays the ads of a loaded ad response. The stand-in
// AdsLoader never loads one, so nothing implements it.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init(AdsRenderingSettings settings);

    void start();

    void destroy();
}
