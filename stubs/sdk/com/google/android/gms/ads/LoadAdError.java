// Stand-in for Google Mobile Ads' LoadAdError. The stand-in serves no ads, so every load ends with
// the no-fill error made here, delivered later on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** Posts a no-fill answer to the main looper; the load callbacks of every ad format use it. */
    public static void postNoFill(NoFillReceiver receiver) {
        LoadAdError error = noFill();
        new Handler(Looper.getMainLooper()).post(() -> receiver.onAdFailedToLoad(error));
    }

    public interface NoFillReceiver {
        void onAdFailedToLoad(LoadAdError error);
    }
}
