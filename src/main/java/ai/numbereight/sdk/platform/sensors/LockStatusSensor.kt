/*
 * Publishes the device's lock state as a "ScreenLock" event whenever the screen turns on or off or
 * the user unlocks, and once more each time the sensor starts. A single broadcast receiver does
 * all the work. It ignores which broadcast arrived and asks the keyguard and power services for
 * the current state, so a call with any intent gives the same result. onStart registers the
 * receiver and then calls it directly to publish the initial state, onStop unregisters it, and the
 * companion builds the one instance.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NELockStatus
import ai.numbereight.sdk.types.event.Event

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.PowerManager

internal class LockStatusSensor(
        engine: Engine,
        private val context: Context,
        private val handler: Handler
) : Sensor(engine, "lock_status") {

    /**
     * Broadcasts reach this receiver on the thread of the handler passed to registerReceiver, but
     * the direct call from onStart runs on the caller's thread.
     */
    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE)
                    as KeyguardManager?
            val powerManager = context.getSystemService(Context.POWER_SERVICE)
                    as PowerManager?
            keyguardManager ?: return
            // If either system service is unavailable, the receiver returns early and publishes no
            // event at all.
            powerManager ?: return

            val isUnlocked = when {
                // Unlocked only when the device is not locked and the screen is on
                !keyguardManager.isDeviceLocked && powerManager.isInteractive -> true
                else -> false
            }

            // For example, a device that is unlocked but has its screen off gives isUnlocked false
            // and is reported as Locked.
            val state = when {
                isUnlocked  -> NELockStatus.State.Unlocked
                else        -> NELockStatus.State.Locked
            }
            val event = Event("ScreenLock", NELockStatus(state))
            try {
                publish(event)
            } catch (x: ChannelClosed) {
                // A closed channel shuts this sensor down instead of letting the exception escape
                // the receiver.
                close()
            }
        }
    }

    private var started = false

    override fun onStart() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        // The filter is rebuilt on every start, but the receiver is registered only while not
        // already started, so a repeated onStart does not register it twice.
        if (!started) {
            context.registerReceiver(receiver, filter, null, handler)
            started = true
        }

        // Publish the initial lock status
        receiver.onReceive(context, Intent(Intent.ACTION_USER_PRESENT))
    }

    override fun onStop() {
        // This guard avoids unregistering a receiver that was never registered, which Android
        // rejects with an exception.
        if (!started) return

        context.unregisterReceiver(receiver)
        started = false
    }

    companion object : IDaemonInitializable {

        override val requiredPermissions = emptyList<String>()
        override val requiredConsentOptions = emptyList<ConsentOptionsProperty>()

        /**
         * Always returns exactly one sensor, already initialised, and needs no permissions or
         * consent options.
         */
        override fun init(params: IDaemonInitializable.Params): List<LockStatusSensor> {
            val sensors = mutableListOf<LockStatusSensor>()
            val sensor = LockStatusSensor(
                    params.engine,
                    params.context,
                    params.handler
            )
            sensor.init()
            sensors.add(sensor)

            return sensors
        }
    }
}
