// Stand-in for the IMA SDK's AdsLoader (the real SDK's ad logic runs in a WebView, which Robolectric
// doesn't run, so it never answered). requestAds fetches the request's ad tag (a VAST document) over
// HTTP on a background thread; on the main looper the error listeners then hear that it had no <Ad>
// (no fill), that it couldn't be fetched, or, when it has an ad, that this stand-in plays none. No
// ads manager is ever loaded.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void requestAds(AdsRequest request) {
        String tag = request.getAdTagUrl();
        new Thread(() -> {
            AdError error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(tag).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    boolean hasAd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                            .getElementsByTagName("Ad").getLength() > 0;
                    error = new AdError(hasAd ? "The stand-in plays no ads" : "No ads in the VAST response");
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                error = new AdError("The ad tag could not be loaded: " + e);
            }
            AdErrorEvent event = new AdErrorEvent(error);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) listener.onAdError(event);
            });
        }, "ads-request").start();
    }
}
