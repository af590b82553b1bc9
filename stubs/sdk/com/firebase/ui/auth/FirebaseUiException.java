// Stand-in for FirebaseUI auth's FirebaseUiException: a sign-in error with its message.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    public FirebaseUiException(String message) {
        super(message);
    }
}
