// Stand-in for the MIUI app-store referrer API, an optional part of the AppsFlyer SDK that no registry serves. The JVM
// (unlike Android) can't load the AppsFlyer SDK's referrer code without these types. No store answers here.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
