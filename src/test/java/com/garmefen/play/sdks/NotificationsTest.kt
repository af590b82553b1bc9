/*
 * Checks push notifications end to end without an FCM server. Before start-up, a token is written
 * where FCM keeps a fetched one, and the API's state then has to hold that token and a
 * notification status that is true. A data message is handed straight to the app's messaging
 * service, found by its manifest intent filter. The single notification it posts must carry the
 * payload text. Its tap intent must target MainActivity with the resource type and id, and is then
 * delivered to the running activity.
 */
package com.garmefen.play.sdks

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import com.garmefen.play.AppTestRunner
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.sdks.SdkHelpers.stub
import com.garmefen.play.ui.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The push token and the notifications status reach the API; an FCM message becomes a notification whose tap carries its target to MainActivity. */
@RunWith(AppTestRunner::class)
class NotificationsTest {

    @Test
    fun pushTokenStatusAndMessageToTarget() {
        val app = RuntimeEnvironment.getApplication()
        // The token as FCM stores it once fetched (it then calls onNewToken); no FCM server is reachable here.
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").apply { parentFile!!.mkdirs(); createNewFile() }
        // The token JSON holds the current time as its timestamp.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|000000000000|*", """{"token":"fcm-token-1","appVersion":"1","timestamp":${System.currentTimeMillis()}}""")
            .commit()

        val controller = startApp()
        assertTrue(idleUntil(10) { stub("state").contains("fcm-token-1") })
        // Whitespace is stripped first, so the layout of the state JSON doesn't matter; the regex
        // needs notificationStatus's first key to be true.
        assertTrue(Regex(""""notificationStatus":\{"[^"]+":true""").containsMatchIn(stub("state").replace(Regex("\\s"), "")))

        // The service class is looked up from the manifest, and single() fails unless exactly one
        // service declares the messaging intent.
        val info = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(info.name) as Class<Service>).create().get() as FirebaseMessagingService
        // Calling onMessageReceived directly skips FCM delivery; the message carries only data
        // fields.
        service.onMessageReceived(RemoteMessage.Builder("000000000000@fcm.googleapis.com").setData(mapOf(
            "type" to "notification", "resourceType" to "station", "resourceId" to "jazz-fm",
            "payload" to "Live now on Blue Note Jazz", "id" to "push-1")).build())

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Live now on Blue Note Jazz", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // savedIntent is the intent the notification's PendingIntent would send when tapped.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("station" to "jazz-fm", tap.getStringExtra("resource_type") to tap.getStringExtra("resource_id"))
        // There is no assertion after this call, so it only checks that the activity handles the
        // tap's intent without throwing.
        controller.newIntent(tap)
        idleUntil(2) { false }
    }
}
