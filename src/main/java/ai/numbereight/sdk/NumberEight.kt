/*
 * Gives apps one entry point to a context engine. Each instance turns typed calls such as
 * onPlaceUpdated into Engine subscriptions, which it tracks by topic so they can be cancelled
 * later. The companion object holds process-wide state: it loads the native library, starts, stops
 * and reloads the daemon, forwards consent and demographics calls to the platform services, and
 * deletes user data. That shared state is guarded by `lock`. stop and reload post their work to
 * the main looper, while deleteUserData runs on the caller's thread. load() runs when the
 * companion is initialised, so the native library is loaded before any service call made through
 * it.
 */
package ai.numbereight.sdk

import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.authorization.AuthorizationChallengeHandler
import ai.numbereight.sdk.common.authorization.DefaultAuthorizationChallengeHandler
import ai.numbereight.sdk.common.exceptions.ConsentException
import ai.numbereight.sdk.common.snapshots.Snapshotter
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.platform.AuthService
import ai.numbereight.sdk.platform.ConsentService
import ai.numbereight.sdk.platform.DemographicsService
import ai.numbereight.sdk.platform.NumberEightDaemon
import ai.numbereight.sdk.platform.ServiceManager
import ai.numbereight.sdk.platform.clearData
import ai.numbereight.sdk.platform.startDaemon
import ai.numbereight.sdk.platform.startFileLogging
import ai.numbereight.sdk.platform.stopFileLogging
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEActivity
import ai.numbereight.sdk.types.NEDevicePosition
import ai.numbereight.sdk.types.NEIndoorOutdoor
import ai.numbereight.sdk.types.NELockStatus
import ai.numbereight.sdk.types.NEMovement
import ai.numbereight.sdk.types.NEPlace
import ai.numbereight.sdk.types.NEReachability
import ai.numbereight.sdk.types.NESituation
import ai.numbereight.sdk.types.NETime
import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.NEWeather
import ai.numbereight.sdk.types.event.Glimpse

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Instances only manage subscriptions. Lifecycle, consent and the shared Engine are reached
 * through the companion, so any number of instances share one engine.
 */
class NumberEight : INumberEight {

    /**
     * A `fun interface`, so Kotlin callers can pass a lambda where Java callers implement
     * onUpdated.
     */
    fun interface SubscriptionCallback<T : NEType> {
        fun onUpdated(glimpse: Glimpse<T>)
    }

    /**
     * onStart listeners are queued in startListeners and called once. reload() and
     * addOnStartListener call them and then drop them, so a listener does not fire again on later
     * reloads.
     */
    interface OnStartListener {
        fun onSuccess()

        fun onFailure(ex: Exception)
    }

    interface OnConsentChangeListener {
        fun consentChanged(consentOptions: ConsentOptions)
    }

    /**
     * Bundles the key, context, consent options and daemon Handler that a start overload returns
     * to the caller.
     */
    data class APIToken(
            val key: String,
            val context: Context,
            val consentOptions: ConsentOptions,
            val daemonHandler: Handler
    )


    /**
     * Maps each topic to every live subscription made through this instance. A topic's list is
     * emptied on unsubscribe but its key stays, so the map never shrinks.
     */
    val subscriptions = mutableMapOf<String, MutableList<Engine.Subscription>>()

    /**
     * Each typed subscriber puts a "type:<NEType>" filter first and then ANDs the caller's
     * parameters onto it. For example, onPlaceUpdated(p, cb) subscribes to "place" with
     * withFilter("type:NEPlace").and(p).
     */
    override fun onActivityUpdated(parameters: Parameters, callback: SubscriptionCallback<NEActivity>): NumberEight {
        return subscribeTo(kNETopicActivity, Parameters.withFilter("type:NEActivity").and(parameters), callback)
    }

    override fun onDeviceMovementUpdated(parameters: Parameters, callback: SubscriptionCallback<NEMovement>): NumberEight {
        return subscribeTo(kNETopicDeviceMovement, Parameters.withFilter("type:NEMovement").and(parameters), callback)
    }

    override fun onDevicePositionUpdated(parameters: Parameters, callback: SubscriptionCallback<NEDevicePosition>): NumberEight {
        return subscribeTo(kNETopicDevicePosition, Parameters.withFilter("type:NEDevicePosition").and(parameters), callback)
    }

    override fun onIndoorOutdoorUpdated(parameters: Parameters, callback: SubscriptionCallback<NEIndoorOutdoor>): NumberEight {
        return subscribeTo(kNETopicIndoorOutdoor, Parameters.withFilter("type:NEIndoorOutdoor").and(parameters), callback)
    }

    override fun onLockStatusUpdated(parameters: Parameters, callback: SubscriptionCallback<NELockStatus>): NumberEight {
        return subscribeTo(kNETopicLockStatus, Parameters.withFilter("type:NELockStatus").and(parameters), callback)
    }

    override fun onPlaceUpdated(parameters: Parameters, callback: SubscriptionCallback<NEPlace>): NumberEight {
        return subscribeTo(kNETopicPlace, Parameters.withFilter("type:NEPlace").and(parameters), callback)
    }

    override fun onReachabilityUpdated(parameters: Parameters, callback: SubscriptionCallback<NEReachability>): NumberEight {
        return subscribeTo(kNETopicReachability, Parameters.withFilter("type:NEReachability").and(parameters), callback)
    }

    override fun onSituationUpdated(parameters: Parameters, callback: SubscriptionCallback<NESituation>): NumberEight {
        return subscribeTo(kNETopicSituation, Parameters.withFilter("type:NESituation").and(parameters), callback)
    }

    override fun onTimeUpdated(parameters: Parameters, callback: SubscriptionCallback<NETime>): NumberEight {
        return subscribeTo(kNETopicTime, Parameters.withFilter("type:NETime").and(parameters), callback)
    }

    override fun onWeatherUpdated(parameters: Parameters, callback: SubscriptionCallback<NEWeather>): NumberEight {
        return subscribeTo(kNETopicWeather, Parameters.withFilter("type:NEWeather").and(parameters), callback)
    }

    /**
     * Registers with the engine and appends the returned Subscription under the topic. Subscribing
     * twice to the same topic keeps both, so both callbacks fire. Each engine event is turned into
     * a Glimpse: one ValuePair per event value, in the engine's order, each with its confidence,
     * plus the topic the engine reported. Returns this so calls can be chained.
     */
    override fun <T : NEType> subscribeTo(topic: String, parameters: Parameters, callback: SubscriptionCallback<T>): NumberEight {
        subscriptions.getOrPut(topic) { mutableListOf() }
                .add(engine.subscribe(
                        topic = topic,
                        filter = parameters.filter,
                        callback = { eventTopic, event ->
                            callback.onUpdated(
                                    Glimpse(
                                            possibilities = event.values().map { Glimpse.ValuePair(it.value as T, it.confidence) },
                                            topic = eventTopic
                                    )
                            )
                        }
                ))
        // Returning the instance lets Kotlin and Java callers chain several on*Updated calls.
        return this
    }

    /**
     * Cancels every subscription made for this exact topic string and empties its list. A topic
     * that was never subscribed is a silent no-op.
     */
    override fun unsubscribeFrom(topic: String) {
        subscriptions[topic]?.let { subList ->
            subList.forEach { it.cancel() }
            // Clearing stops a later unsubscribe from cancelling the same subscriptions again, and
            // lets new subscriptions to the topic start a fresh list.
            subList.clear()
        }
    }

    override fun unsubscribeFromActivity() {
        unsubscribeFrom(kNETopicActivity)
    }

    /**
     * Cancels every tracked subscription on every topic. The topic keys remain, each mapped to an
     * empty list.
     */
    override fun unsubscribeFromAll() {
        subscriptions.forEach { (_, subs) ->
            subs.forEach { it.cancel() }
            subs.clear()
        }
    }

    override fun unsubscribeFromDeviceMovement() {
        unsubscribeFrom(kNETopicDeviceMovement)
    }

    override fun unsubscribeFromDevicePosition() {
        unsubscribeFrom(kNETopicDevicePosition)
    }

    override fun unsubscribeFromIndoorOutdoor() {
        unsubscribeFrom(kNETopicIndoorOutdoor)
    }

    override fun unsubscribeFromLockStatus() {
        unsubscribeFrom(kNETopicLockStatus)
    }

    override fun unsubscribeFromPlace() {
        unsubscribeFrom(kNETopicPlace)
    }

    override fun unsubscribeFromReachability() {
        unsubscribeFrom(kNETopicReachability)
    }

    override fun unsubscribeFromSituation() {
        unsubscribeFrom(kNETopicSituation)
    }

    override fun unsubscribeFromTime() {
        unsubscribeFrom(kNETopicTime)
    }

    override fun unsubscribeFromWeather() {
        unsubscribeFrom(kNETopicWeather)
    }

    /**
     * The overloads without parameters all use Parameters.SENSITIVITY_REAL_TIME and then follow
     * the same path as the versions that take parameters.
     */
    override fun onActivityUpdated(callback: SubscriptionCallback<NEActivity>) =
            onActivityUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onDeviceMovementUpdated(callback: SubscriptionCallback<NEMovement>) =
            onDeviceMovementUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onDevicePositionUpdated(callback: SubscriptionCallback<NEDevicePosition>) =
            onDevicePositionUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onIndoorOutdoorUpdated(callback: SubscriptionCallback<NEIndoorOutdoor>) =
            onIndoorOutdoorUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onLockStatusUpdated(callback: SubscriptionCallback<NELockStatus>) =
            onLockStatusUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onPlaceUpdated(callback: SubscriptionCallback<NEPlace>) =
            onPlaceUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onReachabilityUpdated(callback: SubscriptionCallback<NEReachability>) =
            onReachabilityUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onSituationUpdated(callback: SubscriptionCallback<NESituation>) =
            onSituationUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onTimeUpdated(callback: SubscriptionCallback<NETime>) =
            onTimeUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun onWeatherUpdated(callback: SubscriptionCallback<NEWeather>) =
            onWeatherUpdated(Parameters.SENSITIVITY_REAL_TIME, callback)

    override fun <T : NEType> subscribeTo(topic: String, callback: SubscriptionCallback<T>) =
            subscribeTo(topic, Parameters.SENSITIVITY_REAL_TIME, callback)




    /**
     * Objects registered through addDataProvider are kept in dataProviders.
     */
    interface DataProvider {
        fun performDataRemoval(context: Context)
    }

    companion object : INumberEightStatic, IConsentManagement, IConsentable {
        const val VERSION = "3.12.1"
        const val LOG_TAG = "NumberEight"

        /**
         * Topic names that are passed unchanged to engine.subscribe and used as keys in each
         * instance's subscriptions map. Changing one changes which engine topic is subscribed.
         */
        const val kNETopicAcceleration = "motion/acceleration"
        const val kNETopicAccelerometer = "motion/accelerometer"
        const val kNETopicActivity = "activity"
        const val kNETopicAmbientHumidity = "ambient/humidity"
        const val kNETopicAmbientLight = "ambient/light"
        const val kNETopicAmbientLightDetected = "ambient/light/detected"
        const val kNETopicAmbientLightInferred = "ambient/light/inferred"
        const val kNETopicAmbientPressure = "ambient/pressure"
        const val kNETopicAmbientTemperature = "ambient/temperature"
        const val kNETopicBatteryLevel = "battery/level"
        const val kNETopicBatteryTemperature = "battery/temperature"
        const val kNETopicBluetoothClassicScanner = "signal/bluetooth/classic/scanner"
        const val kNETopicBluetoothLEScanner = "signal/bluetooth/le/scanner"
        const val kNETopicCLBackgroundLocation = "location/background_location"
        const val kNETopicCLRegions = "location/regions"
        const val kNETopicCalibratedMagnetometer = "magnetism/calibrated_magnetometer"
        const val kNETopicCellularConnection = "signal/cellular/connection"
        const val kNETopicConnectionPerformance = "network/connection_performance"
        const val kNETopicDeviceMovement = "motion/device_movement"
        const val kNETopicDevicePosition = "device_position"
        const val kNETopicGPSLocation = "location/gps"
        const val kNETopicGPSSpeed = "motion/speed_gps"
        const val kNETopicGeo = "geo"
        const val kNETopicGyroscope = "motion/gyroscope"
        const val kNETopicHeadphones = "devices/audio/headphones"
        const val kNETopicHeadphonesBluetooth = "devices/audio/headphones/bluetooth"
        const val kNETopicHeadphonesWired = "devices/audio/headphones/wired"
        const val kNETopicIndoorOutdoor = "indoor_outdoor"
        const val kNETopicJogging = "extended/jogging"
        const val kNETopicLSTMCluster = "location_cluster_lstm"
        const val kNETopicLatency = "network/latency"
        const val kNETopicLatencyUpload = "network/latency_upload"
        const val kNETopicLazyGPS = "gps/lazy"
        const val kNETopicLocation = "location"
        const val kNETopicLocationCluster = "location_cluster"
        const val kNETopicLockStatus = "lock_status"
        const val kNETopicLowPowerIPLocation = "location/low_power/ip"
        const val kNETopicLowPowerLocation = "location/low_power"
        const val kNETopicLowPowerSpeed = "motion/speed_low_power"
        const val kNETopicMagneticVariance = "magnetism/magnetic_variance"
        const val kNETopicMagnetometer = "magnetism/magnetometer"
        const val kNETopicNaivePlace = "_/place_naive"
        const val kNETopicNativeActivity = "motion/native/activity"
        const val kNETopicNativeDeviceMotion = "motion/native/device_motion"
        const val kNETopicNativeSignificantMotion = "motion/native/significant"
        const val kNETopicNativeStepCounter = "motion/native/step_counter"
        const val kNETopicNativeStepDetector = "motion/native/step"
        const val kNETopicPlace = "place"
        const val kNETopicPlaceContextInternal = "_/place_context"
        const val kNETopicPlaceInternal = "_/place"
        const val kNETopicProximity = "proximity"
        const val kNETopicReachability = "reachability"
        const val kNETopicRelativeAltitude = "ambient/relative_altitude"
        const val kNETopicScreenBrightness = "screen_brightness"
        const val kNETopicSituation = "situation"
        const val kNETopicSpeed = "motion/speed"
        const val kNETopicSunlight = "sunlight"
        const val kNETopicTime = "time"
        const val kNETopicUserMovement = "motion/user_movement"
        const val kNETopicVolumeLevelCategory = "volume/level/category"
        const val kNETopicVolumeLevelGranularCategory = "volume/level/granular/category"
        const val kNETopicVolumeLevelRaw = "volume/level/raw"
        const val kNETopicWeather = "weather"
        const val kNETopicWifiConnection = "signal/wifi/connection"
        const val kNETopicWifiScanner = "signal/wifi/scanner"

        /**
         * Computed on first read and cached. load() is idempotent, so calling it here only ensures
         * the native library is loaded before ConsentService is asked for the id.
         */
        @JvmStatic
        @get:JvmName("getIABVendorId")
        val IAB_VENDOR_ID: Int by lazy {
            load()
            ConsentService.getIABVendorId()
        }
        /**
         * The four consent properties this class declares as required through IConsentable.
         */
        override val requiredConsentOptions: List<ConsentOptionsProperty> = listOf(
                ConsentOptionsProperty.ALLOW_PROCESSING,
                ConsentOptionsProperty.ALLOW_STORAGE,
                ConsentOptionsProperty.ALLOW_SENSOR_ACCESS,
                ConsentOptionsProperty.ALLOW_USE_FOR_SECURITY
        )
        /**
         * A set, so adding the same listener twice queues it only once. It is read and written
         * under `lock` in addOnStartListener, the start overload that takes a listener, and
         * reload.
         */
        internal val startListeners = mutableSetOf<OnStartListener>()
        /**
         * A set, so registering the same provider instance twice stores it once.
         */
        internal val dataProviders = mutableSetOf<DataProvider>()

        /**
         * Engine.instance is fetched on first use and then reused by every NumberEight instance.
         */
        @JvmStatic
        val engine: Engine by lazy { Engine.instance }

        internal var loaded = false
        /**
         * The state the caller asked for, which can differ from whether the daemon is actually
         * running. stop() clears it, and reload() checks it to decide whether to restart.
         */
        internal var isSupposedToBeRunning = false
        internal val lock = Any()
        /**
         * Returns null until another function assigns a different lambda.
         */
        internal var currentContext: () -> Context? = { null }
        /**
         * Every use goes through `?.`, so stop, reload and the restart in deleteUserData do
         * nothing while it is null.
         */
        internal var daemon: NumberEightDaemon? = null
        internal var apiKey = null as String?

        init {
            load()
        }

        // Loads the native library once and registers the platform services.
        @Synchronized
        internal fun load() {
            // The `loaded` flag together with @Synchronized makes repeat calls, and calls from
            // several threads, load the library and register services only once.
            if (!loaded) {
                System.loadLibrary("necore-jni")
                loaded = true
                ServiceManager.registerServices()
            }
        }

        /**
         * Reports the daemon's own state, and false while no daemon exists.
         */
        @JvmStatic
        val isRunning get() = synchronized(lock) { daemon?.isRunning() ?: false }

        /**
         * Reflects the requested state, not the daemon's actual one. Use isRunning for the latter.
         */
        @JvmStatic
        val isStarted get() = synchronized(lock) { isSupposedToBeRunning }

        @JvmStatic
        override fun addOnStartListener(listener: OnStartListener) {
            // JVM monitors are reentrant, so reading isStarted, which locks `lock` again, is
            // allowed here. The check and the queueing are therefore atomic with respect to reload
            // clearing the listeners.
            synchronized(lock) {
                // When the requested state is already running, the listener succeeds at once on
                // the caller's thread and is never queued.
                if (isStarted) {
                    listener.onSuccess()
                } else {
                    startListeners.add(listener)
                }
            }
        }

        @JvmStatic
        override fun addOnConsentChangeListener(listener: OnConsentChangeListener) {
            ConsentService.addListener(listener)
        }

        /**
         * Uses DefaultAuthorizationChallengeHandler when the caller supplies no handler.
         */
        @JvmStatic
        override fun start(apiKey: String, context: Context, consentOptions: ConsentOptions): APIToken =
                start(apiKey, context, consentOptions, DefaultAuthorizationChallengeHandler())

        @JvmStatic
        override fun start(apiKey: String, context: Context, consentOptions: ConsentOptions,
                  onAuthorizationChallenge: AuthorizationChallengeHandler): APIToken {
            return startDaemon(apiKey, context, consentOptions, onAuthorizationChallenge)
        }

        @JvmStatic
        override fun start(apiKey: String, context: Context, consentOptions: ConsentOptions,
                  onStart: OnStartListener): APIToken =
                start(apiKey, context, consentOptions, DefaultAuthorizationChallengeHandler(), onStart)

        @JvmStatic
        override fun start(apiKey: String, context: Context, consentOptions: ConsentOptions,
                  onAuthorizationChallenge: AuthorizationChallengeHandler, onStart: OnStartListener
        ): APIToken {
            // The listener is queued under the lock before startDaemon runs, so it is already
            // registered when the daemon is started.
            synchronized(lock) {
                startListeners.add(onStart)
            }
            return startDaemon(apiKey, context, consentOptions, onAuthorizationChallenge)
        }

        @JvmStatic
        override fun stop() {
            // The flag is cleared before the isRunning check. A reload task already posted to the
            // main looper will then see it and skip its restart, even if the daemon has not
            // stopped yet.
            isSupposedToBeRunning = false
            // If the daemon is not running, only the requested state changes and nothing is
            // posted.
            if (!isRunning) {
                return
            }
            // The daemon is stopped later on the main thread, under the lock, so stop() returns
            // before the daemon has actually stopped.
            Handler(Looper.getMainLooper()).post {
                synchronized(lock) {
                    daemon?.stop()
                }
            }
        }

        @JvmStatic
        override fun removeOnConsentChangeListener(listener: OnConsentChangeListener) {
            ConsentService.removeListener(listener)
        }

        /**
         * Returns the device ID provided by [AuthService].
         */
        @JvmStatic
        fun getDeviceId(context: Context): String {
            return AuthService.getDeviceId(context)
        }

        /**
         * Reads and writes go straight to ConsentService.consent. Nothing is cached here.
         */
        @JvmStatic
        override var consentOptions: ConsentOptions
            get() = ConsentService.consent
            set(value) {
                ConsentService.consent = value
            }

        @JvmStatic
        override fun reload() {
            // Does nothing unless start was requested and stop has not been called since.
            if (!isSupposedToBeRunning) return
            // The restart runs on the main thread, under the same lock that stop's posted task
            // takes, so the two cannot interleave.
            Handler(Looper.getMainLooper()).post {
                synchronized(lock) {
                    daemon?.let {
                        it.stop()
                        // File logging is stopped with the daemon and restarted with the daemon's
                        // own context, keeping the two in step.
                        stopFileLogging()
                        // Skips the restart if stop() cleared it between posting this task and
                        // running it.
                        if (!isSupposedToBeRunning) return@let
                        try {
                            startFileLogging(it.context)
                            it.start()
                            // Queued listeners learn the outcome of this restart. A
                            // ConsentException is reported to them through onFailure. Other
                            // exceptions are not caught here.
                            startListeners.forEach { it.onSuccess() }
                        } catch (ex: ConsentException) {
                            startListeners.forEach { it.onFailure(ex) }
                        }
                        // Listeners are cleared after a success or a ConsentException, but also
                        // when the restart is skipped because stop() cleared the flag. In that
                        // case they are dropped without any callback.
                        startListeners.clear()
                    }
                }
            }
        }

        @JvmStatic
        override fun deleteUserData(context: Context) {
            Log.d(LOG_TAG, "NumberEight is deleting its data.")
            synchronized(lock) {
                // The requested state is saved first because only a daemon that was requested to
                // run is restarted after the wipe.
                val wasStarted = isStarted
                if (isStarted) {
                    Log.d(LOG_TAG, "NumberEight will now stop to delete data.")
                    daemon?.stop()
                    stopFileLogging()
                }
                // Deletes data whether or not the daemon was running.
                clearData(context)
                Log.d(LOG_TAG, "Data deleted.")
                if (wasStarted) {
                    Log.d(LOG_TAG, "NumberEight will now restart.")
                    // The restart reuses the existing daemon and its context. A ConsentException
                    // is swallowed, which leaves the daemon stopped and does not notify listeners.
                    try {
                        daemon?.let {
                            startFileLogging(it.context)
                            it.start()
                        }
                    } catch (ex: ConsentException) {
                        // Ignored.
                    }
                }
            }
        }

        @JvmStatic
        override fun addDataProvider(provider: DataProvider) {
            dataProviders.add(provider)
        }

        @JvmStatic
        override fun makeSnapshotter(topics: List<String>): Snapshotter {
            return Snapshotter(topics, mapOf())
        }

        @JvmStatic
        override fun makeSnapshotter(topics: Map<String, Parameters>): Snapshotter {
            // The map's keys become the topic list in iteration order, and each Parameters value
            // is reduced to its filter string, keyed by the same topic.
            return Snapshotter(topics.keys.toList(), topics.mapValues { it.value.filter })
        }

        @JvmStatic
        override fun estimatedYearOfBirth(): Int? {
            return DemographicsService.getEstimatedYearOfBirth()
        }

        @JvmStatic
        override fun estimatedGender(): String? {
            return DemographicsService.estimatedGender()
        }

        /**
         * Asynchronous variants hand the callback to DemographicsService, and the value arrives
         * through that callback instead.
         */
        @JvmStatic
        override fun estimatedYearOfBirth(callback: (Int?) -> Unit) {
            DemographicsService.estimateYearOfBirthAsync(callback)
        }

        @JvmStatic
        override fun estimatedGender(callback: (String?) -> Unit) {
            DemographicsService.requestGender(callback)
        }

    }
}
