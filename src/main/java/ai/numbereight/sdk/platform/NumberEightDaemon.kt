/*
 * Starts and stops the SDK's sensors and inference engine, gated on consent, with setup run on the
 * daemon looper thread. start() checks consent and then runs startAll on that thread, which
 * registers the uncaught exception handler, creates the model directories, initialises each
 * consented sensor and starts the engine. Each sensor's init returns Closeables kept in a shared
 * list, and a non-empty list is what isRunning reports. Sensors still waiting on permissions are
 * queued as callbacks that run once the authorization challenge resolves, and inference is then
 * restarted.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.DeviceUtils
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.NamedLooper
import ai.numbereight.sdk.common.authorization.AuthorizationChallengeHandler
import ai.numbereight.sdk.common.exceptions.ConsentException
import ai.numbereight.sdk.common.exceptions.NEUncaughtExceptionHandler
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.platform.sensors.Accelerometer
import ai.numbereight.sdk.platform.sensors.AmbientLight
import ai.numbereight.sdk.platform.sensors.BatteryLevelSensor
import ai.numbereight.sdk.platform.sensors.BluetoothClassicSensor
import ai.numbereight.sdk.platform.sensors.BluetoothHeadphonesSensor
import ai.numbereight.sdk.platform.sensors.BluetoothLeSensor
import ai.numbereight.sdk.platform.sensors.CellularSignalSensor
import ai.numbereight.sdk.platform.sensors.CellularSignalSensor2
import ai.numbereight.sdk.platform.sensors.CompoundWifiSensor
import ai.numbereight.sdk.platform.sensors.GravitySensor
import ai.numbereight.sdk.platform.sensors.Gyroscope
import ai.numbereight.sdk.platform.sensors.Humidity
import ai.numbereight.sdk.platform.sensors.IDaemonInitializable
import ai.numbereight.sdk.platform.sensors.LegacyReachabilitySensor
import ai.numbereight.sdk.platform.sensors.LinearAccelerationSensor
import ai.numbereight.sdk.platform.sensors.LockStatusSensor
import ai.numbereight.sdk.platform.sensors.Magnetometer
import ai.numbereight.sdk.platform.sensors.MotionSensor
import ai.numbereight.sdk.platform.sensors.Pressure
import ai.numbereight.sdk.platform.sensors.Proximity
import ai.numbereight.sdk.platform.sensors.ReachabilitySensor
import ai.numbereight.sdk.platform.sensors.SignificantMotionSensor
import ai.numbereight.sdk.platform.sensors.StepCounterSensor
import ai.numbereight.sdk.platform.sensors.StepSensor
import ai.numbereight.sdk.platform.sensors.Temperature
import ai.numbereight.sdk.platform.sensors.TemperatureSensor
import ai.numbereight.sdk.platform.sensors.VolumeLevelSensor
import ai.numbereight.sdk.platform.sensors.WifiConnectionSensor
import ai.numbereight.sdk.platform.sensors.WifiScannerSensor
import ai.numbereight.sdk.platform.sensors.WiredHeadphonesSensor

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

/**
 * Handles starting and stopping sensors and inference based on consent
 */
class NumberEightDaemon internal constructor(
    val context: Context,
    val engine: Engine,
    private val apiKey: String,
    private val authorizationChallengeHandler: AuthorizationChallengeHandler
) {

    /**
     * Holds the Closeables returned by sensor init calls and also serves as the lock for
     * registration. If every consented sensor is deferred or fails, the list stays empty and
     * isRunning reports false.
     */
    private val closeables = mutableListOf<Closeable>()
    /**
     * Sensor initialisations deferred by checkPermissionsThen because a permission was missing.
     * They are drained by resumeAfterPermissions and cleared by stop and by each registerSensors.
     */
    private val pendingCallbacks = mutableListOf<() -> Unit>()

    init {
        // Runs once at construction, so the file and parameters services are ready before any
        // start.
        FileService.registerService(context)
        ServiceManager.getParametersService().init()
    }

    companion object {
        private const val TAG = "NEDaemon"
    }

    /**
     * Quits the shared daemon looper when this object is collected, after which work posted to
     * NamedLooper.daemon.handler no longer runs.
     */
    protected fun finalize() {
        NamedLooper.daemon.looper.quitSafely()
    }

    @Synchronized
    @Throws(ConsentException::class)
    fun start() {
        // Running means at least one sensor Closeable is held, so a repeated start does nothing.
        if (isRunning()) {
            return
        }

        if (!ConsentService.consent.hasRequiredConsent(NumberEight)) {
            throw ConsentException("NumberEight does not have the appropriate consent required to run.")
        }

        // Setup always runs on the daemon thread. When it is posted, start returns before sensors
        // are registered, so isRunning can still be false right after the call.
        if (Thread.currentThread().id != NamedLooper.daemon.thread.id) {
            NamedLooper.daemon.handler.post { startAll() }
        } else {
            startAll()
        }
    }

    @Synchronized
    fun stop() {
        // Cleared before the running check, so callbacks queued by a start whose sensors all wait
        // on permissions are dropped even when isRunning is false.
        pendingCallbacks.clear()
        if (!isRunning()) {
            return
        }

        // Inference is stopped before the sensors feeding it are closed.
        stopInference()
        unregisterSensors()
        NEUncaughtExceptionHandler.unregister()
    }

    @Synchronized
    private fun startAll() {
        // Order matters: sensors are registered before inference starts, and the exception handler
        // covers both.
        NEUncaughtExceptionHandler.register()
        copyModelResources()
        registerSensors()
        startInference()
    }

    /**
     * Called after deferred sensors finish initialising.
     */
    private fun restartInference() {
        stopInference()
        startInference()
    }

    private fun startInference() {
        Log.d(TAG, "Starting inference.")
        try {
            engine.startInference()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start the inference engine", e)
        }
    }

    private fun stopInference() {
        Log.d(TAG, "Stopping inference.")
        engine.stopInference()
    }

    private fun unregisterSensors() {
        // JVM monitors are reentrant, so this also works when called from inside registerSensors,
        // which already holds this lock.
        synchronized(closeables) {
            for (closeable in closeables) {
                closeable.close()
            }

            closeables.clear()
        }

        Log.d(TAG, "Sensors unregistered.")
    }

    private fun registerSensors() {
        synchronized(closeables) {
            // Closes sensors from an earlier registration first, so no sensor is initialised
            // twice.
            if (closeables.size > 0) {
                unregisterSensors()
            }
            pendingCallbacks.clear()

            // On API levels below S, other implementations are chosen for cellular signal,
            // reachability and Wi-Fi. For example, API 30 gets CellularSignalSensor2,
            // LegacyReachabilitySensor and CompoundWifiSensor.
            val initializables = arrayOf(
                Accelerometer,
                AmbientLight,
                BatteryLevelSensor,
                TemperatureSensor,
                BluetoothLeSensor,
                BluetoothClassicSensor,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) CellularSignalSensor2 else CellularSignalSensor,
                Gyroscope,
                Humidity,
                Magnetometer,
                MotionSensor,
                Pressure,
                Proximity,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) LegacyReachabilitySensor else ReachabilitySensor,
                LockStatusSensor,
                SignificantMotionSensor,
                StepCounterSensor,
                StepSensor,
                Temperature,
                WifiScannerSensor,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) CompoundWifiSensor else WifiConnectionSensor,
                GravitySensor,
                LinearAccelerationSensor,
                WiredHeadphonesSensor,
                BluetoothHeadphonesSensor,
                VolumeLevelSensor
            )

            val permissionsToRequest = mutableSetOf<String>()

            for (initializable in initializables) {
                // A sensor without consent is skipped entirely, and its permissions are never
                // requested.
                if (!NumberEight.consentOptions.hasRequiredConsent(initializable)) {
                    continue
                }

                val requiredPermissions = initializable.requiredPermissions
                // Required and optional permissions are both requested, but only required ones
                // decide whether the sensor starts. With required [A] and optional [B], granting A
                // and denying B still starts it.
                val permissions = requiredPermissions + initializable.optionalPermissions
                permissionsToRequest.addAll(permissions)

                checkPermissionsThen(permissions) { results ->
                    val canStart = requiredPermissions.map { results.getValue(it) }.all { it }

                    if (!canStart) {
                        return@checkPermissionsThen
                    }

                    // Now we want to initialize the sensor in the daemon.
                    synchronized(closeables) {
                        // Every sensor receives the same daemon looper and handler, so its
                        // callbacks run on the daemon thread.
                        val initParams = IDaemonInitializable.Params(
                            apiKey,
                            engine,
                            context,
                            NamedLooper.daemon.looper,
                            NamedLooper.daemon.handler
                        )

                        // A sensor that throws is logged and skipped, and the remaining sensors
                        // still initialise.
                        try {
                            closeables.addAll(initializable.init(initParams))
                        } catch (e: Exception) {
                            Log.e(TAG, "Could not initialise " + initializable.javaClass.canonicalName, e)
                        }
                    }
                }
            }

            // Runs after the loop, so every deferred callback is queued before the list is
            // drained.
            resumeAfterPermissions(permissionsToRequest)
        }

        Log.d(TAG, "Sensors registered.")
    }

    @Synchronized
    fun isRunning(): Boolean {
        return closeables.size > 0
    }

    private fun checkPermissionsThen(permissions: List<String>, callback: (Map<String, Boolean>) -> Unit) {
        // If all permissions are held, the callback runs synchronously with every result true.
        // Otherwise it is queued, and each permission is checked again when the callback finally
        // runs.
        if (DeviceUtils.hasAllPermissions(context, permissions.toTypedArray())) {
            val results = permissions.associateWith { true }
            callback(results)
            return
        } else {
            pendingCallbacks.add {
                val results = permissions.associateWith { DeviceUtils.hasPermission(context, it) }
                callback(results)
            }
        }
    }

    private fun copyModelResources() {
        Log.d(TAG, "Copying model resources.")

        try {
            // Directories are created under the app's files directory, and mkdirs on an existing
            // directory has no effect.
            val modelsDir = File(context.filesDir, "numbereight/models")
            modelsDir.mkdirs()

            val engineDir = File(context.filesDir, "numbereight/engine")
            engineDir.mkdirs()

            val modelFiles: Map<Int, String> = mapOf()

            for (modelFile in modelFiles) {
                val outFile = File(modelsDir, modelFile.value)
                val inputStream = context.resources.openRawResource(modelFile.key)
                inputStream.copyTo(FileOutputStream(outFile))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start the inference engine", e)
        }
    }

    private fun resumeAfterPermissions(permissions: Set<String>) {
        // Only permissions declared in the manifest and not yet granted are requested. For {A, B,
        // C}, with A undeclared, B granted and C declared but not granted, the result is [C].
        val permissionsRequired = permissions.filter {
            DeviceUtils.hasDeclaredPermission(context, it) && !DeviceUtils.hasPermission(context, it)
        }

        // When nothing needs requesting, the deferred callbacks run immediately. A sensor whose
        // required permission is undeclared and ungranted fails its check and does not start. No
        // restart is needed here because startAll starts inference afterwards.
        if (permissionsRequired.isEmpty()) {
            // This is the same list object, so clearing ready empties pendingCallbacks.
            val ready = pendingCallbacks
            ready.forEach { it() }
            ready.clear()
            return
        }

        // The authorization challenge handler is always invoked on the main thread.
        Handler(Looper.getMainLooper()).post {
            authorizationChallengeHandler.requestAuthorization(
                context,
                permissionsRequired.toTypedArray(),
                object : AuthorizationChallengeHandler.Resolver {
                    override fun resolve() {
                        // The resolver posts back to the daemon thread. An empty list, for example
                        // after stop cleared it, skips both the callbacks and the inference
                        // restart.
                        NamedLooper.daemon.handler.post {
                            if (pendingCallbacks.isEmpty()) {
                                return@post
                            }
                            for (callback in pendingCallbacks) {
                                callback()
                            }
                            pendingCallbacks.clear()
                            // Restarts the engine once the late sensors are registered.
                            restartInference()
                        }
                    }
                }
            )
        }
    }
}
