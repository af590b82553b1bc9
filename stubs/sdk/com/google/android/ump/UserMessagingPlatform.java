// Stand-in for the User Messaging Platform's entry point (UMP SDK). It has no forms: loading a form
// "if required" finishes at once with no error, and the privacy options form cannot be shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.");
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
