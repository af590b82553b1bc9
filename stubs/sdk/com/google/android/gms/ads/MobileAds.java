// Stand-in for Google Mobile Ads' MobileAds (play-services-ads), which cannot serve ads here.
// Only the members the app calls; it keeps the configuration it is given and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
