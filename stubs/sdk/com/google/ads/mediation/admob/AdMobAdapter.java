// Stand-in for the AdMob mediation adapter class of Google Mobile Ads; the app only uses it as the
// key of its network extras bundle ("npa").
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
