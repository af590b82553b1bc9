// Stand-in for the IMA SDK's AdsRenderingSettings: how an ads manager renders its ads; none are set.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRenderingSettings {
    AdsRenderingSettings() {
    }
}
