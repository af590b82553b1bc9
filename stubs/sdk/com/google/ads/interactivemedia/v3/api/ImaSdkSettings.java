// Stand-in for the IMA SDK's ImaSdkSettings: the SDK-wide settings of an ads loader; none are set.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
