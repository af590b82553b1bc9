/*
 * Receives Firebase Cloud Messaging token refreshes, logs the new token, and asks the shared
 * NotificationManager to register a token with the server.
 */
package com.garmefen.play.data.notifications

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService

open class NotificationInstanceListenerService : FirebaseMessagingService() {

    private final val TAG = "NotificationInstanceListenerService"

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        Log.d(TAG, "Refreshed token: $newToken")
        // updateTokenOnServer ignores newToken and fetches the current token from
        // FirebaseMessaging itself.
        NotificationManager.instance.updateTokenOnServer()
    }
}
