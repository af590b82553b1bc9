/*
 * Takes every value it acts on from the push's data map, not its notification block, and branches
 * on the "type" field. For "notification" and "channelSubscription" pushes, a "resourceId" must be
 * present. Analytics are logged only while AppStateManager reports the app visible, and the
 * notification's tap opens MainActivity with the resource extras. For "chat" pushes, two JSON
 * fields are parsed with Gson and posted as a NewChatCommentBus. Other types are only logged.
 */
package com.garmefen.play.data.bus

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garmefen.play.data.notifications.NotificationInstanceListenerService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.garmefen.play.R
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.model.ChatComment
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2NotificationType
import com.garmefen.play.ui.MainActivity

/**
 * Handles pushes. Notification and subscription types become system notifications; chat comments
 * go to ChatBus. New tokens are handled by the service it extends.
 */
class NotificationReceiver : NotificationInstanceListenerService() {
    private val TAG = NotificationReceiver::class.simpleName

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d(TAG, "onMessageReceived")

        Log.d(TAG, "data=" + message.data)
        Log.d(TAG, "notification=" + message.notification)
        Log.d(TAG, "body=" + message.notification?.body)

        Log.d(TAG, "type=" + message.data["type"])

        val type = message.data["type"]
        val id = message.data["resourceId"]

        // Only whether this is null matters: a missing resourceId drops notification pushes.
        val hash = id?.hashCode()
        Log.d(TAG, "id=" + hash)

        if ((type == "notification" || type == "channelSubscription") && hash != null) {
            val context: Context = this

            val notificationManager = NotificationManagerCompat.from(context)

            val pushNotificationId = message.data["payload"]

            val resourceType = message.data["resourceType"]
            val resourceId = message.data["resourceId"]
            val notificationTag = message.data["id"]

            if (AppStateManager.instance.isAppVisible()) {
                // Uses the data "id" field first, then the resource id, as the analytics request
                // id.
                var requestId: String = if (notificationTag != null) {
                    notificationTag
                } else {
                    if (resourceId != null) {
                        resourceId
                    } else {
                        message.messageId ?: System.currentTimeMillis().toString()
                    }
                }
                // The type check comes before the station check, so a channelSubscription about a
                // station still logs NEW_EPISODE.
                val notificationType = if (resourceType == "stream") {
                    V2NotificationType.NEW_EPISODE
                } else if (type == "channelSubscription") {
                    V2NotificationType.NEW_EPISODE
                } else if (resourceType == "station") {
                    V2NotificationType.LIVE_SHOW
                } else {
                    V2NotificationType.OTHER
                }
                V2Analytics.logNotificationReceived(
                    requestId,
                    notificationType,
                    resourceId
                )
            }

            Log.d(TAG, "resourceId=" + resourceId)
            val intent = Intent(context, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("resource_type", resourceType)
            intent.putExtra("resource_id", resourceId)
            intent.putExtra("id", notificationTag)
            // PendingIntent treats intents that differ only in extras as equal, so a per-resource
            // action keeps one resource's extras from overwriting another's under request code 0
            // and FLAG_UPDATE_CURRENT.
            intent.setAction(resourceId)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE);

            // The payload string is both the short text and the expanded big text, and the title
            // is always the app name.
            val newBuilder = NotificationCompat.Builder(
                context,
                getString(R.string.an_notification_channel_subscription_update_id)
            ).setSmallIcon(R.drawable.zn_ic_update_channel_notification)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(pushNotificationId))
                .setContentText(pushNotificationId)
                .setAutoCancel(true)
            newBuilder.setContentIntent(pendingIntent);
            val newNotificationToDisplay = newBuilder.build()

            // A millisecond-based id cut to Int gives each push its own notification rather than
            // replacing the previous one.
            notificationManager.notify(System.currentTimeMillis().toInt(), newNotificationToDisplay)

        } else if (type == "chat") {
            // Any exception from parsing or indexing, such as an empty topics array, is caught and
            // logged, so a malformed chat push is dropped.
            try {
                //forward the new comment to the chat bus
                val comment = Gson().fromJson<ChatComment>(
                    message.data["comment"],
                    ChatComment::class.java
                )
                val topics = Gson().fromJson<Array<String>>(
                    message.data["topics"],
                    Array<String>::class.java
                )

                // Only the first topic is used; PublishSubject delivers synchronously, so
                // subscribers run on this service's thread unless they switch schedulers.
                ChatBus.instance.post(NewChatCommentBus(topics[0], comment))

            } catch (ex: Throwable) {
                Log.e(TAG, "error parsing new chat", ex)
            }
        }
    }

    enum class ResourceTypeEnum{
        station,
        channel,
        stream
    }
}
