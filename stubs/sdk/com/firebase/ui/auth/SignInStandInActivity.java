// Stand-in for FirebaseUI auth's sign-in screens (their firebase-auth dependency is not served).
// No sign-in service can be reached here, so it finishes at once with RESULT_CANCELED and an
// error that IdpResponse.fromResultIntent reads. The manifest declares it for ACTION_SIGN_IN.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";
    static final String EXTRA_ERROR = "com.firebase.ui.auth.ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR,
                "Sign-in with " + getIntent().getStringArrayListExtra(EXTRA_PROVIDERS) + " is not available"));
        finish();
    }
}
