// Stand-in for FirebaseUI auth's IdpResponse: the result of a sign-in, the verified phone number
// (EXTRA_PHONE_NUMBER) or an error. SignInStandInActivity never signs anyone in, so it gives only an error.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    public static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.PHONE_NUMBER";
    private final String phoneNumber;
    private final FirebaseUiException error;

    private IdpResponse(String phoneNumber, FirebaseUiException error) {
        this.phoneNumber = phoneNumber;
        this.error = error;
    }

    /** Null when there is no result data, e.g. when the user backed out. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent != null && resultIntent.hasExtra(EXTRA_PHONE_NUMBER)) {
            return new IdpResponse(resultIntent.getStringExtra(EXTRA_PHONE_NUMBER), null);
        }
        if (resultIntent == null || !resultIntent.hasExtra(SignInStandInActivity.EXTRA_ERROR)) return null;
        return new IdpResponse(null, new FirebaseUiException(resultIntent.getStringExtra(SignInStandInActivity.EXTRA_ERROR)));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
