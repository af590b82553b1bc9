package com.garmefen.play.statistics.v2

import android.content.SharedPreferences
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.edit
import com.garmefen.play.Common
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Session management and state tracker for V2 analytics.
 *
 * Uses SharedPreferences directly for persisted flags.
 *
 * Security: does NOT access phone number, precise location, or any sensitive personal data.
 */
object V2AnalyticsSession {

    /**
     * Separate file from other app preferences. The flags here outlive the session and survive
     * process restarts.
     */
    private const val PREFS_NAME = "v2_analytics_prefs"

    private const val KEY_FIRST_LAUNCH_LOGGED = "v2_first_launch_logged"
    private const val KEY_FIRST_LAUNCH_TIMESTAMP = "v2_first_launch_timestamp"
    private const val KEY_FIRST_OPEN_MS = "v2_first_open_ms"
    private const val KEY_RETURN_PREFIX = "v2_return_logged_d"
    private const val KEY_ONBOARDING_COMPLETED_LOGGED = "v2_onboarding_completed_logged"
    private const val KEY_FIRST_PLAY_EVER = "v2_first_play_ever"
    private const val KEY_MILESTONE_PREFIX = "v2_milestone:"
    private const val KEY_MILESTONE_TIMESTAMP_PREFIX = "v2_milestone_ts:"

    private const val MILESTONE_MAX_KEYS = 20_000
    private const val MILESTONE_TTL_DAYS = 90

    /**
     * Days after first open at which a return event may be logged. Each day gets its own flag,
     * such as "v2_return_logged_d7".
     */
    val RETURN_MILESTONES = intArrayOf(1, 3, 7, 15, 30)

    /** Direct SharedPreferences access (lazy initialized). */
    private val prefs: SharedPreferences by lazy {
        Common.instance.context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
    }

    /**
     * Null means no session. Warm or cold launch detection reads this, so it must stay null until
     * a session starts.
     */
    @Volatile
    private var sessionId: String? = null

    @Volatile
    private var sessionStartTime: Long = 0

    @Volatile
    @get:JvmName("currentScreenValue")
    var currentScreen: V2ScreenName = V2ScreenName.UNKNOWN
        private set

    @Volatile
    private var sourceScreen: V2ScreenName = V2ScreenName.UNKNOWN

    @Volatile
    private var screensVisitedCount: Int = 0

    @Volatile
    private var hadPlaybackThisSession: Boolean = false

    @Volatile
    private var isFirstPlayThisSession: Boolean = true

    @Volatile
    private var lastInteractionTime: Long = System.currentTimeMillis()

    private val screensVisitedThisSession = ConcurrentHashMap<V2ScreenName, Boolean>()

    /**
     * Gets or creates a session ID.
     */
    @Synchronized
    fun getOrCreateSessionId(): String {
        // Per-session state resets only when a new id is created. Later calls keep the counters
        // and visited sets.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString()
            sessionStartTime = System.currentTimeMillis()
            screensVisitedCount = 0
            hadPlaybackThisSession = false
            isFirstPlayThisSession = true
            screensVisitedThisSession.clear()
            onboardingStepsViewedThisSession.clear()
        }
        return sessionId!!
    }

    /**
     * Returns true if this activity is a warm start (session already exists).
     */
    fun isWarmStart(): Boolean {
        // True for any call after getOrCreateSessionId and before clearSession. The first call of
        // a process reports COLD.
        return sessionId != null
    }

    /**
     * Returns the launch type.
     */
    fun getLaunchType(): V2LaunchType {
        return if (isWarmStart()) V2LaunchType.WARM else V2LaunchType.COLD
    }

    /**
     * Returns the duration of the current session in seconds.
     */
    fun getSessionDurationSeconds(): Int {
        // Zero start time means no session, so report 0 instead of seconds since the epoch.
        if (sessionStartTime == 0L) return 0
        return ((System.currentTimeMillis() - sessionStartTime) / 1000).toInt()
    }

    /**
     * Returns the last active source screen (before the current one).
     */
    fun getSourceScreen(): V2ScreenName {
        return sourceScreen
    }

    /**
     * Updates the current screen and source.
     */
    @Synchronized
    fun updateScreen(newScreen: V2ScreenName) {
        // The old current screen becomes the source. Revisiting the same screen makes source equal
        // current.
        sourceScreen = currentScreen
        currentScreen = newScreen
        screensVisitedCount++
        screensVisitedThisSession[newScreen] = true
        lastInteractionTime = System.currentTimeMillis()
    }

    fun getCurrentScreen(): V2ScreenName {
        return currentScreen
    }

    fun getScreensVisitedCount(): Int {
        return screensVisitedCount
    }

    /**
     * Returns true if the provided screen hasn't been visited in this session.
     */
    fun isFirstVisitThisSession(screen: V2ScreenName): Boolean {
        return screensVisitedThisSession[screen] != true
    }

    fun hadPlaybackThisSession(): Boolean {
        return hadPlaybackThisSession
    }

    fun isFirstPlayThisSession(): Boolean {
        return isFirstPlayThisSession
    }

    /**
     * Marks that playback started this session.
     */
    fun markPlaybackOccurred() {
        // Not synchronized. The two flags are written separately, so a reader may see one updated
        // before the other.
        hadPlaybackThisSession = true
        isFirstPlayThisSession = false
    }

    /**
     * Returns seconds since the last user interaction.
     */
    fun getSecondsSinceLastInteraction(): Int {
        return ((System.currentTimeMillis() - lastInteractionTime) / 1000).toInt()
    }

    /**
     * Records that a user interaction occurred.
     */
    fun recordInteraction() {
        lastInteractionTime = System.currentTimeMillis()
    }

    /**
     * Returns true if app_first_launch was already logged (persisted across process restarts).
     */
    fun isFirstLaunchLogged(): Boolean = prefs.getBoolean(KEY_FIRST_LAUNCH_LOGGED, false)

    /**
     * Persists the first-launch flag and records the timestamp of the first launch.
     */
    fun markFirstLaunchLogged() {
        prefs.edit {
            putBoolean(KEY_FIRST_LAUNCH_LOGGED, true)
            putLong(KEY_FIRST_LAUNCH_TIMESTAMP, System.currentTimeMillis())
        }
    }

    /**
     * Returns the time elapsed since the first launch in seconds.
     */
    fun getSecondsSinceFirstLaunch(): Int {
        // Defaults to now, so this returns 0 until markFirstLaunchLogged has run.
        val firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH_TIMESTAMP, System.currentTimeMillis())
        return ((System.currentTimeMillis() - firstLaunch) / 1000).toInt()
    }

    fun ensureFirstOpenTimestamp() {
        // Zero means unset. The first call stores the time and later calls never overwrite it.
        if (prefs.getLong(KEY_FIRST_OPEN_MS, 0L) == 0L) {
            prefs.edit { putLong(KEY_FIRST_OPEN_MS, System.currentTimeMillis()) }
        }
    }

    fun getFirstOpenMs(): Long = prefs.getLong(KEY_FIRST_OPEN_MS, 0L)

    fun isReturnMilestoneLogged(day: Int): Boolean =
        prefs.getBoolean("$KEY_RETURN_PREFIX$day", false)

    fun markReturnMilestoneLogged(day: Int) {
        prefs.edit { putBoolean("$KEY_RETURN_PREFIX$day", true) }
    }

    private val onboardingStepsViewedThisSession = ConcurrentHashMap<Int, Boolean>()

    /**
     * Returns true if app_onboarding_completed was already logged.
     */
    fun isOnboardingCompletedLogged(): Boolean = prefs.getBoolean(KEY_ONBOARDING_COMPLETED_LOGGED, false)

    /**
     * Persists the onboarding completed flag.
     */
    fun markOnboardingCompletedLogged() {
        prefs.edit { putBoolean(KEY_ONBOARDING_COMPLETED_LOGGED, true) }
    }

    /**
     * Returns true if the given step was already viewed in this session.
     */
    fun hasOnboardingStepBeenViewedThisSession(stepNumber: Int): Boolean {
        return onboardingStepsViewedThisSession[stepNumber] == true
    }

    /**
     * Marks that the step was viewed in this session.
     */
    fun markOnboardingStepViewed(stepNumber: Int) {
        onboardingStepsViewedThisSession[stepNumber] = true
    }

    /**
     * Returns true if this is the first playback ever.
     */
    fun isFirstPlayEver(): Boolean = !prefs.getBoolean(KEY_FIRST_PLAY_EVER, false)

    /**
     * Marks that the first playback already occurred (lifetime).
     */
    fun markFirstPlayOccurred() {
        // The flag is written only once, but session playback is marked on every call.
        if (isFirstPlayEver()) {
            prefs.edit { putBoolean(KEY_FIRST_PLAY_EVER, true) }
        }
        markPlaybackOccurred()
    }

    /**
     * Returns true if the given milestone was already logged for the given stream.
     */
    fun hasMilestoneBeenLogged(streamId: String, milestone: V2Milestone): Boolean {
        // Flag key, for example "v2_milestone:abc:50%". The timestamp key uses the
        // "v2_milestone_ts:" prefix with the same suffix.
        val key = "$KEY_MILESTONE_PREFIX$streamId:${milestone.value}"
        val timestampKey = "$KEY_MILESTONE_TIMESTAMP_PREFIX$streamId:${milestone.value}"
        if (!prefs.getBoolean(key, false)) return false
        // A missing timestamp reads as 0, so the entry counts as expired and is removed.
        val timestamp = prefs.getLong(timestampKey, 0L)
        // 90 days × 86,400,000 ms = 7,776,000,000 ms. The L suffix keeps this in Long arithmetic.
        if (System.currentTimeMillis() - timestamp > MILESTONE_TTL_DAYS * 86_400_000L) {
            // TTL expired - clean up entry
            prefs.edit {
                remove(key)
                remove(timestampKey)
            }
            return false
        }
        return true
    }

    /**
     * Marks that the milestone was logged for the given stream.
     */
    fun markMilestoneLogged(streamId: String, milestone: V2Milestone) {
        // Runs before each write and reads every preference each time. Stored entries can briefly
        // exceed the limit by one.
        cleanupMilestoneKeysIfNeeded()
        val key = "$KEY_MILESTONE_PREFIX$streamId:${milestone.value}"
        val timestampKey = "$KEY_MILESTONE_TIMESTAMP_PREFIX$streamId:${milestone.value}"
        prefs.edit {
            putBoolean(key, true)
            putLong(timestampKey, System.currentTimeMillis())
        }
    }

    private fun cleanupMilestoneKeysIfNeeded() {
        val allKeys = prefs.all
        // "v2_milestone:" does not match "v2_milestone_ts:" (colon versus underscore), so only
        // flag keys are counted.
        val milestoneKeys = allKeys.keys.filter { it.startsWith(KEY_MILESTONE_PREFIX) }
        if (milestoneKeys.size > MILESTONE_MAX_KEYS) {
            // Clean up oldest 10%, ordered by stored timestamp
            val toRemove = allKeys.keys
                .filter { it.startsWith(KEY_MILESTONE_TIMESTAMP_PREFIX) }
                .mapNotNull { tsKey ->
                    val ts = allKeys[tsKey] as? Long ?: 0L
                    // Missing or non-Long timestamps count as 0, so they sort first and are
                    // removed first.
                    Pair(tsKey, ts)
                }
                .sortedBy { it.second }
                .take(milestoneKeys.size / 10)
            prefs.edit {
                for ((tsKey, _) in toRemove) {
                    // Turns a timestamp key back into its flag key, so each pair is removed
                    // together.
                    remove(tsKey.replace(KEY_MILESTONE_TIMESTAMP_PREFIX, KEY_MILESTONE_PREFIX))
                    remove(tsKey)
                }
            }
        }
    }

    /**
     * Returns the app version from the package manager.
     */
    fun getAppVersion(): String {
        return try {
            val packageManager = Common.instance.context.packageManager
            val packageInfo =
                packageManager.getPackageInfo(Common.instance.context.packageName, 0)
            packageInfo.versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * Returns the device model (without personal data).
     */
    fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Capped at 50 characters. The OS version and language are capped at 20 and 10.
        return "$manufacturer $model".take(50)
    }

    /**
     * Returns the OS version.
     */
    fun getOsVersion(): String {
        return "Android ${Build.VERSION.RELEASE}".take(20)
    }

    /**
     * Returns the country ISO code (country only, no location).
     * Tries SIM, then network, then system locale.
     */
    fun getCountryIso(): String {
        return try {
            val telephonyManager = Common.instance.context
                .getSystemService(android.content.Context.TELEPHONY_SERVICE) as? TelephonyManager

            val simIso = telephonyManager?.simCountryIso?.uppercase()
            val networkIso = telephonyManager?.networkCountryIso?.uppercase()
            val locale = Locale.getDefault().country.uppercase()

            val r = when {
                // SIM country first, then network, then locale. Only 2–3 letter codes are
                // accepted, otherwise "XX".
                !simIso.isNullOrEmpty() && simIso.length in 2..3 -> simIso
                !networkIso.isNullOrEmpty() && networkIso.length in 2..3 -> networkIso
                locale.length in 2..3 -> locale
                else -> "XX"
            }
            r
        } catch (e: Exception) {
            // This fallback skips the length check, so any non-empty locale country is returned.
            Locale.getDefault().country.uppercase().takeIf { it.isNotEmpty() } ?: "XX"
        }
    }

    /**
     * Returns the app language code.
     */
    fun getLanguage(): String {
        return Locale.getDefault().language.take(10)
    }

    /**
     * Returns the current network type (Wi-Fi, Mobile, None, Unknown).
     */
    fun getNetworkType(): V2NetworkType {
        return try {
            val connectivityManager = Common.instance.context
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager

            // No active network means NONE. Missing capabilities mean UNKNOWN, which
            // isNetworkAvailable treats as available.
            val activeNetwork = connectivityManager.activeNetwork ?: return V2NetworkType.NONE
            val capabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return V2NetworkType.UNKNOWN

            when {
                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> V2NetworkType.WIFI
                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> V2NetworkType.MOBILE
                // Ethernet is reported as WIFI, and so is any network with both transports.
                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> V2NetworkType.WIFI
                else -> V2NetworkType.UNKNOWN
            }
        } catch (e: Exception) {
            V2NetworkType.UNKNOWN
        }
    }

    /**
     * Checks whether the network is available.
     */
    fun isNetworkAvailable(): Boolean {
        return getNetworkType() != V2NetworkType.NONE
    }

    /**
     * Clears the current session.
     */
    @Synchronized
    fun clearSession() {
        // lastInteractionTime is not reset here. The interaction timer carries over into the next
        // session.
        sessionId = null
        sessionStartTime = 0
        currentScreen = V2ScreenName.UNKNOWN
        sourceScreen = V2ScreenName.UNKNOWN
        screensVisitedCount = 0
        hadPlaybackThisSession = false
        isFirstPlayThisSession = true
        screensVisitedThisSession.clear()
        onboardingStepsViewedThisSession.clear()
    }
}
