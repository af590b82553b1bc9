package ai.numbereight.insights

import ai.numbereight.insights.logging.AllSessionsDeleter
import ai.numbereight.insights.logging.InsightsDatabase
import ai.numbereight.insights.logging.InsightsLogger
import ai.numbereight.sdk.ConsentOptions
import ai.numbereight.sdk.IConsentable
import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.exceptions.ConsentException
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEReachability
import ai.numbereight.sdk.types.event.Event
import android.content.Context
import android.os.Bundle
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * NumberEight entrypoint for Insights, which records sessions of data in the background and stores them on the device.
 */
object Insights: NumberEight.OnConsentChangeListener, NumberEight.DataProvider, IConsentable {
    @Suppress("UNUSED_PARAMETER")
    private const val LOG_TAG = "Insights"
    internal const val PREFS_NAME = "ai.numbereight.insights"

    private var apiToken: NumberEight.APIToken? = null
    var config: RecordingConfig? = null
        private set
    private var logger: InsightsLogger? = null
    private var reachabilitySub: Engine.Subscription? = null
    private var uploadTimer: Timer? = null
    @Volatile
    private var uploadWifiOnly = true

    private val syncLock = Object()

    /**
     * Attempts to start recording on the [logger], uploading at the interval specified in the [RecordingConfig].
     *
     * The upload will happen over Wi-Fi only if [RecordingConfig.uploadWithWifiOnly] is set to true.
     *
     * @param apiToken Your allocated NumberEight [APIToken][NumberEight.APIToken].
     * @param config The [RecordingConfig] under which to record user data.
     * @param onStart the callback invoked with [OnStartListener.onSuccess] if the recording components started successfully,
     * otherwise [OnStartListener.onFailure] will be called with the reason for failure.
     */
    @JvmStatic
    @JvmOverloads
    fun startRecording(apiToken: NumberEight.APIToken, config: RecordingConfig = RecordingConfig(), onStart: NumberEight.OnStartListener? = null) {
        // Returns without invoking onStart, so an already-running session gets no callback.
        if (isRecording) {
            return
        }

        val callback = onStart ?: object: NumberEight.OnStartListener {
            override fun onSuccess() {
                Log.info(LOG_TAG, "NumberEight Insights started successfully.")
            }

            override fun onFailure(ex: Exception) {
                when (ex) {
                    is ConsentException -> {
                        Log.warn(LOG_TAG, "NumberEight Insights failed to start because of a ConsentException", Bundle(), ex)
                    }
                   else -> Log.error(LOG_TAG, "NumberEight Insights failed to start.", Bundle(), ex)
                }
            }
        }

        // Stores the token and config and registers for consent changes before the consent check,
        // so consentChanged can start recording once consent is granted.
        _initializeRecording(apiToken, config)
        val consentOptions = NumberEight.consentOptions
        if (!consentOptions.hasRequiredConsent(this)) {
            callback.onFailure(ConsentException("NumberEight Insights does not have the appropriate consent required to run."))
            return
        }

        // The logger is created and started on the daemon handler, under syncLock, so this runs
        // after startRecording returns.
        apiToken.daemonHandler.post {
            try {
                synchronized(syncLock) {
                    if (logger == null) {
                        logger = InsightsLogger(apiToken, NumberEight.engine)
                    }
                    logger!!.start(config) { _, ex ->
                        if (ex == null) {
                            // Uploads are scheduled only after a successful start.
                            scheduleUploads(config.initialUploadDelay, config.uploadInterval, config.uploadWithWifiOnly)
                            callback.onSuccess()
                        } else {
                            callback.onFailure(ex)
                        }
                    }
                }
            } catch (ex: Exception) {
                callback.onFailure(ex)
                // Clearing config stops consentChanged from retrying this start. The Throwable
                // branch keeps config.
                this.config = null
            } catch (ex: Throwable) {
                callback.onFailure(Exception("An unknown error occurred: ${ex.message}"))
            }
        }
    }

    /**
     * Each call replaces any previously scheduled Timer. The delay and interval are in milliseconds, and the first
     * upload runs after the delay.
     */
    internal fun scheduleUploads(delay: Long, interval: Long, wifiOnly: Boolean = true) {
        uploadTimer?.cancel()
        uploadWifiOnly = wifiOnly
        uploadTimer = Timer()
        uploadTimer!!.schedule(object: TimerTask() {
            override fun run() {
                performUpload(wifiOnly)
            }
        }, delay, interval)

        if (wifiOnly && reachabilitySub == null) {
            // Cancel any queued uploads once the connection becomes metered
            @Suppress("EXPERIMENTAL_API_USAGE")
            reachabilitySub = NumberEight.engine
                    .subscribe("reachability", "hyst:3s") { providerKey, event ->
                        val reachability = event.value() as NEReachability

                        // Only a switch to metered acts here. Going back to unmetered queues
                        // nothing; the timer's next run does.
                        if (uploadWifiOnly && reachability.isMetered) {
                            synchronized(syncLock) {
                                Log.debug(LOG_TAG, "Cancelling scheduled uploads.", Bundle().apply {
                                    putBoolean("onWifiOnly", wifiOnly)
                                    putBoolean("isMetered", reachability.isMetered)
                                })
                                logger?.let { logger ->
                                    for (job in logger.queue) {
                                        job.cancel()
                                    }
                                    logger.queue.clear()
                                }
                            }
                        }
                    }
        }
    }

    /**
     * Pauses recording.
     *
     * After calling this method, call [startRecording(apiToken, config)][startRecording]
     * to restart data sampling with the same configuration that was used before.
     */
    @JvmStatic
    fun pauseRecording() {
        synchronized(syncLock) {
            logger?.stop()
        }
    }

    /**
     * Stops recording and clears the respective data entities, if applicable.
     *
     * @see startRecording
     */
    @JvmStatic
    fun stopRecording() {
        synchronized(syncLock) {
            // After this, consent changes no longer restart recording. Config is cleared only if a
            // logger exists.
            NumberEight.removeOnConsentChangeListener(this)
            logger?.let { logger ->
                logger.stop()
                this.config = null
            }
        }
    }

    /**
     * Adds a marker event to any running Insights sessions identified by the [name] string.
     *
     * A `Bundle` of key-values can also be supplied, however they are only logged as supplied there is no
     * additional processing on the data in [parameters].
     *
     * @return `true` if the marker was successfully added, or `false` if it was not.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(JSONException::class)
    fun addMarker(name: String, parameters: Bundle = Bundle()): Boolean {
        // Takes its timestamp from a fresh Event. Gives false when no logger was ever created.
        return logger?.logMarker(name, parameters, Event("", 0.0).timestamp()) ?: false
    }

    internal fun performUpload(wifiOnly: Boolean) {
        NumberEight.engine.request("reachability") { key, event ->
            val reachability = (event.value() as NEReachability)
            // When wifiOnly is false, the upload goes ahead and uploadLogs is told whether the
            // link is metered.
            if (wifiOnly && reachability.isMetered) {
                Log.debug(LOG_TAG, "Was scheduled to upload, but skipping.", Bundle().apply {
                    putBoolean("onWifiOnly", wifiOnly)
                    putBoolean("isMetered", reachability.isMetered)
                })
                return@request
            }

            synchronized(syncLock) {
                // Queue an upload of the stored logs
                logger?.let { logger ->
                    val metered = reachability.isMetered
                    // The job is queued under syncLock so the metered-connection handler and data
                    // removal can cancel it.
                    val job = logger.scope.launch { logger.uploadLogs(metered) }
                    logger.queue.add(job)
                }
            }
        }
    }

    fun _initializeRecording(apiToken: NumberEight.APIToken, config: RecordingConfig) {
        NumberEight.addOnConsentChangeListener(this)

        this.apiToken = apiToken
        this.config = config
    }

    /**
     * Null until _initializeRecording has stored a token.
     */
    val context: Context?
        get() {
            return this.apiToken?.context
        }

    val isRecording: Boolean
        get() = synchronized(syncLock) {
            logger?.isActive ?: false
        }

    override val requiredConsentOptions: List<ConsentOptionsProperty> = listOf(
            ConsentOptionsProperty.ALLOW_PROCESSING,
            ConsentOptionsProperty.ALLOW_STORAGE,
            ConsentOptionsProperty.ALLOW_USE_FOR_REPORTING
    )

    override fun consentChanged(consentOptions: ConsentOptions) {
        // Restarts with the stored token and config; startRecording does nothing if already
        // recording. Losing consent only pauses, so config survives for a later resume.
        if (consentOptions.hasRequiredConsent(this)) {
            apiToken?.let { apiToken ->
                config?.let { config ->
                    startRecording(apiToken, config)
                    Log.info(LOG_TAG, "NumberEight Insights now has consent to run, resuming.")
                }
            }
        } else {
            pauseRecording()
            Log.warn(LOG_TAG, "NumberEight Insights no longer has appropriate consent, pausing.")
        }
    }

    init {
        // Registration happens the first time the object is accessed.
        NumberEight.addDataProvider(this)
    }

    override fun performDataRemoval(context: Context) {
        Log.debug(LOG_TAG, "Insights is deleting its data, stopping.")
        // The token and config are captured before stopRecording, because stopRecording clears
        // config.
        val isRunning = isRecording
        val apiToken = this.apiToken
        val config = this.config
        if (isRunning) {
            stopRecording()
        }
        // Queued uploads are cancelled so none run against the sessions erased below.
        synchronized(syncLock) {
            logger?.let { logger ->
                for (job in logger.queue) {
                    job.cancel()
                }
                logger.queue.clear()
            }
        }

        val db = InsightsDatabase(context)
        val success = db.runInTransaction("eraseAll", AllSessionsDeleter)
        if (!success) {
            Log.warn("InsightsLogger", "Failed to erase all sessions as part of data removal.")
        }
        // commit writes synchronously, so the preferences are empty before any restart below.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .commit()

        // Recording restarts only if it was running before removal; startRecording re-registers
        // the consent listener.
        if (isRunning && apiToken != null && config != null) {
            startRecording(apiToken, config)
            Log.debug(LOG_TAG, "Data deleted, restarting.")
        } else {
            Log.debug(LOG_TAG, "Data deleted.")
        }
    }
}
