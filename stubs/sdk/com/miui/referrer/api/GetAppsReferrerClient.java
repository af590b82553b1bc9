// Stand-in for the MIUI app-store referrer API (see GetAppsReferrerStateListener): the store app is never installed,
// so a connection finishes at once as unavailable and is never ready.
package com.miui.referrer.api;

import android.content.Context;

public final class GetAppsReferrerClient {
    /** The setup result for a device without the store app. */
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final Companion Companion = new Companion();

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public void endConnection() {
    }

    public boolean isReady() { return false; }

    public GetAppsReferrerDetails getInstallReferrer() { return new GetAppsReferrerDetails(); }

    public static final class Companion {
        public Builder newBuilder(Context context) { return new Builder(); }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() { return new GetAppsReferrerClient(); }
    }
}
