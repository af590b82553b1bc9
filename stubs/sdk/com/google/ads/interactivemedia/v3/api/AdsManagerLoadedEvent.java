// Stand-in for the IMA SDK's AdsManagerLoadedEvent: hands a loaded AdsManager to the loader's
// listeners (never sent by the stand-in AdsLoader).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
