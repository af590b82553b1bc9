// Stand-in for FirebaseUI auth's AuthUI (its firebase-auth dependency is not served). The sign-in
// intent opens SignInStandInActivity, which can sign nobody in and answers "cancelled".
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance is made without any Firebase app, unlike FirebaseUI, whose getInstance fails
 * when no default Firebase app has been set up.
 */
public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig("phone");
            }
        }
    }

    public static final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public Intent build() {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : providers) ids.add(config.getProviderId());
            return new Intent(SignInStandInActivity.ACTION_SIGN_IN)
                    .putStringArrayListExtra(SignInStandInActivity.EXTRA_PROVIDERS, ids);
        }
    }
}
