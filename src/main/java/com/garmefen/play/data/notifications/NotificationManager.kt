/*
 * Keeps the user's notification on/off choice in shared preferences and in memory, and reports it
 * and the device's messaging token to the server through NotificationsApi. A single shared
 * instance is used; initialize should run after Common is ready, because the API client and the
 * preferences both come from Common.instance. Server calls run on the io scheduler, and no caller
 * waits for them.
 */
package com.garmefen.play.data.notifications

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.garmefen.play.Common
import com.garmefen.play.api.NotificationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import io.reactivex.schedulers.Schedulers

class NotificationManager {

    companion object {
        const val TAG = "NotificationManager"
        @JvmField val instance: NotificationManager = NotificationManager()
        fun getInstance() = instance

        private const val KEY_NOTIFICATION_STATUS = "key_notifications_status"
    }

    private val notificationsApi =
        ANRetrofit(Common.instance.apiUrl, NotificationsApi::class.java)

    /**
     * Holds false until initialize reads the stored value; after that it mirrors the last value
     * passed to setNotificationStatus.
     */
    var status: Boolean? = false

    fun initialize() {
        // If nothing is stored, notifications count as enabled. An enabled status is re-sent to
        // the server on every start; a disabled one is only read.
        status = Common.instance.sharedPreferences.getBoolean(KEY_NOTIFICATION_STATUS, true)

        if (status == true) {
            status?.let { setNotificationStatus(it) }
        }
    }

    fun setNotificationStatus(status: Boolean) {
        val api = notificationsApi
        // The server's result is ignored, so the preference and the field below are updated even
        // when the call fails or service is null.
        api.service?.setStatus(status)?.subscribeOn(Schedulers.io())?.subscribe({}, {})

        Common.instance.sharedPreferences.edit()
            .putBoolean(KEY_NOTIFICATION_STATUS, status).apply()

        this.status = status
    }

    fun updateTokenOnServer() {
        // Tokens are registered only when a user id is known; otherwise nothing is fetched or
        // sent.
        if (ProfileManager.instance?.userId != null) {
            var newToken: String? = null
            FirebaseMessaging.getInstance().token.addOnSuccessListener {
                Log.d("newToken received...", it)
                newToken = it
                if (newToken != null) {
                    notificationsApi.service?.register(newToken!!)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(Schedulers.computation())?.subscribe({
                            Log.d(TAG, "token updated: $newToken")
                        }, {
                            Log.e(TAG, "token update failed", it)
                        })
                } else {
                    Log.d(TAG, "token is null")
                }
            }
        }
    }
}
