// Stand-in for the IMA SDK's AdEvent: an ad's event, of the types the app handles. The stand-in
// SDK plays no ads, so none is ever sent.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType { LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, COMPLETED, SKIPPED, ALL_ADS_COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();
}
