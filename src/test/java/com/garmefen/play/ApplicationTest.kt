/*
 * Checks that starting the app under AppTestRunner leaves the Application class itself in place,
 * registers the subscription-update notification channel with its string name, and sets Common's
 * API URL from cfg_player_api.
 */
package com.garmefen.play

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class ApplicationTest {

    @Test
    fun onCreateSetsUpConfigAndNotificationChannel() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(Application::class.java, app.javaClass)
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(app.getString(R.string.an_notification_channel_subscription_update_id))
        assertNotNull(channel)
        assertEquals(app.getString(R.string.an_notification_channel_subscription_update_name), channel.name)
        assertEquals(app.getString(R.string.cfg_player_api), Common.instance.apiUrl)
        // Together with the line above, this ties cfg_player_api to port 18080, where TestServer
        // starts the ApiServer.
        assertEquals("http://127.0.0.1:18080/", Common.instance.apiUrl)
    }
}
