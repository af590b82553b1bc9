// Stand-in for AppsFlyer's licence-verification add-on (com.appsflyer:lvl, not served), which the AppsFlyer SDK
// calls when it is present; the JVM, unlike Android, can't load the SDK without it. No licensing service can be
// reached here: every check fails.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("no licensing service"));
    }
}
