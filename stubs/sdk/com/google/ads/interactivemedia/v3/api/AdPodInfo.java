// Stand-in for the IMA SDK's AdPodInfo: where an ad stands in its pod, handed to a video ad player
// with each ad (never, by the stand-in).
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
}
