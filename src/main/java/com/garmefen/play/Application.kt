/*
 * Sets up process-wide services once when the app process starts. It first installs a global
 * RxJava error handler, then builds the shared Common configuration and the UI resources. Next it
 * registers the notification channel, activates Facebook app events and, for the Zeno radio build
 * only, starts comScore. Common.initialize has to run before the isZenoRadioApp check reads
 * Common.instance. A process lifecycle observer then reports backgrounding to the V2 analytics
 * integration.
 */
package com.garmefen.play

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.facebook.appevents.AppEventsLogger
import com.garmefen.play.statistics.v2.V2AnalyticsIntegration
import com.garmefen.play.ui.UIResources
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import android.util.Log
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException

class Application : android.app.Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // during the rest of start-up.
        MultiDex.install(this)
    }

    override fun onCreate() {
        // The handler is set first so that errors delivered after a subscriber is gone, including
        // ones from streams created later in this method, come here and are not rethrown.
        RxJavaPlugins.setErrorHandler {throwable ->
            var e: Throwable? = throwable
            if (e is UndeliverableException) {
                // Unwraps the real cause, so an UndeliverableException wrapping a SocketException
                // is matched and ignored below.
                e = e.cause
            }
            if ((e is IOException) || (e is SocketException)) {
                // network errors are ignored
                return@setErrorHandler
            }
            if (e is InterruptedIOException) {
                // interrupted I/O is ignored
                return@setErrorHandler
            }
            // Any other error is only logged, so the app keeps running.
            Log.w("Undeliverable exception received, not sure what to do", e)
        }

        Common.initialize(this)
        UIResources.initialize(applicationContext)

        // Notification channels exist only from API 26, and older versions post without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        AppEventsLogger.activateApp(this)

        // Driven by the cfg_zeno_radio_app boolean resource read in Common.
        if (Common.instance.isZenoRadioApp) {
            val config = PublisherConfiguration.Builder()
                .publisherId("YOUR_COMSCORE_PUBLISHER_ID")
                .build()

            // Updates the ComScore configuration to contain the specified publisher object
            Analytics.getConfiguration().addClient(config)

            // Starts the comScore analytics SDK
            Analytics.start(this)
        }

        // The process lifecycle reports onStop only when the whole app goes to the background, not
        // each time a single activity stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())

        super.onCreate()
    }


    /**
     * The channel's id, name and description come from string resources. Creating a channel whose
     * id already exists does not add a second one.
     */
    private fun createNotificationChannel() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = getString(R.string.an_notification_channel_subscription_update_id)
        val channelName = getString(R.string.an_notification_channel_subscription_update_name)
        val channelDescription = getString(R.string.an_notification_channel_subscription_update_description)

        val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.description = channelDescription
        notificationChannel.enableLights(false)
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        notificationManager.createNotificationChannel(notificationChannel)
    }

    private class AppLifecycleObserver: DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            V2AnalyticsIntegration.onAppBackground()
        }
    }
}
