package ai.numbereight.audiences

import ai.numbereight.audiences.live.ContextCategories
import ai.numbereight.audiences.live.LiveAudienceTracker
import ai.numbereight.audiences.live.LivenessDatabase
import ai.numbereight.audiences.live.ObservationLoader
import ai.numbereight.audiences.live.AudienceObservation
import ai.numbereight.audiences.telemetry.AudiencesDbHelper
import ai.numbereight.audiences.telemetry.AudienceReporter
import ai.numbereight.audiences.telemetry.AudienceUploader
import ai.numbereight.audiences.telemetry.AudiencesUsage
import ai.numbereight.audiences.telemetry.ClearTablesAction
import ai.numbereight.audiences.telemetry.InsertUsageRowsAction
import ai.numbereight.audiences.telemetry.UsageReport
import ai.numbereight.audiences.telemetry.uploadUsageContinuation
import ai.numbereight.insights.Insights
import ai.numbereight.insights.RecordingConfig
import ai.numbereight.insights.ext
import ai.numbereight.sdk.ConsentOptions
import ai.numbereight.sdk.IConsentable
import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.Parameters
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.exceptions.ConsentException
import ai.numbereight.sdk.types.ConsentOptionsProperty

import android.content.Context
import android.database.sqlite.SQLiteException
import android.os.Bundle

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

import org.json.JSONArray

/**
 * Provides access to estimated audience segments for the device owner
 * and manages data collection about these audiences.
 */
object Audiences : NumberEight.OnConsentChangeListener, NumberEight.DataProvider, IConsentable {

    const val PREFS_NAME = "ai.numbereight.audiences"
    private const val LOG_TAG = "Audiences"

    internal var isRunning = false

    override val requiredConsentOptions = listOf(
            ConsentOptionsProperty.ALLOW_PROCESSING,
            ConsentOptionsProperty.ALLOW_STORAGE,
            ConsentOptionsProperty.ALLOW_USE_FOR_AD_PROFILES,
            ConsentOptionsProperty.ALLOW_USE_FOR_REPORTING
    )

    private var audiencesReporter: AudienceReporter? = null
    private var apiToken: NumberEight.APIToken? = null
    private var liveAudiences: LiveAudienceTracker? = null

    /**
     * Registration happens when the object is first accessed, so data removal requests reach
     * Audiences even if it was never started.
     */
    init {
        NumberEight.addDataProvider(this)
    }

    /**
     * Retrieve the user's estimated year of birth
     *
     * @param callback A [Function] object taking a nullable [Int]
     *                  which is `null` if there are no current estimates.
     *                  Otherwise, it is a guess on their year of birth.
     */
    @JvmStatic
    fun yearOfBirth(callback: (Int?) -> Unit) = NumberEight.estimatedYearOfBirth(callback)

    /**
     * Returns a back-end estimated year of birth for the device owner.
     *
     * It will return `null` if a value is not yet available.
     */
    @JvmStatic
    val yearOfBirth: Int?
        get() = NumberEight.estimatedYearOfBirth()

    /**
     * Retrieve the user's estimated gender
     *
     * @param callback A [Function] object taking a [String] containing
     *                  the back-end estimate.
     */
    @JvmStatic
    fun gender(callback: (String?) -> Unit) = NumberEight.estimatedGender(callback)

    /**
     * Returns a back-end estimated gender for the device owner.
     */
    @JvmStatic
    val gender: String?
        get() = NumberEight.estimatedGender()

    private val requiredConsent: Boolean
        get() = NumberEight.consentOptions.hasRequiredConsent(this)

    private fun generateAudiencesId(context: Context): String {
        return NumberEight.getDeviceId(context)
    }

    /**
     * A device id set in the Insights config takes precedence over the stored id. Otherwise a
     * stored id is reused, and it is generated and persisted only on first use.
     */
    private fun getAudiencesId(context: Context): String {
        val config = Insights.config?.deviceId
        if (config != null) return config

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var id = prefs.getString("audiencesId", null)

        if (id == null) {
            id = generateAudiencesId(context)
            prefs.edit().putString("audiencesId", id).apply()
        }

        return id
    }

    private fun fetchMemberships(): Set<Membership> {
        val historicalMemberships: Set<Membership> = try {
            // A missing or unparsable stored list counts as no historical memberships, so live
            // results can still be returned.
            Membership.unserialize(Insights.ext.audienceMemberships ?: JSONArray()).toSet()
        } catch (e: Exception) {
            Log.error(LOG_TAG, "Unable to parse memberships", Bundle(), e)
            emptySet()
        }

        val liveAudiences = this.liveAudiences
        val liveMemberships: Set<Membership> =
                if (liveAudiences != null) {

                    val today = Date()
                    val cutoffDf = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
                    cutoffDf.timeZone = TimeZone.getTimeZone("UTC")
                    // This is the current date in UTC in yyyy-MM-dd form, such as 2024-03-05.
                    // Using UTC makes the day boundary the same whatever the device time zone is.
                    val cutoffDate = cutoffDf.format(today)

                    // Filled in by the loader while the transaction runs
                    val observationsRef = Ref.ObjectRef<List<AudienceObservation>>()
                    observationsRef.element = emptyList()
                    liveAudiences.database.runTransaction("Retrieve Post-Live Audiences", ObservationLoader(cutoffDate, observationsRef))
                    val observations: List<AudienceObservation> = observationsRef.element

                    // The states are copied under their lock so that regex matching below runs
                    // without holding it.
                    val latestStates = synchronized(liveAudiences.latestStates) {
                        TreeMap(liveAudiences.latestStates)
                    }

                    val liveAudienceIds = LinkedHashSet<String>()

                    for (category in ContextCategories.categories) {
                        val state = latestStates[category.topic]

                        // The category value is a regular expression that must match the whole
                        // state value, not just part of it.
                        if (state != null && Regex(category.value).matches(state.value)) {
                            liveAudienceIds.add(category.audienceId)
                        }
                    }

                    val memberships: MutableSet<Membership> = LinkedHashSet()

                    for (observation in observations) {
                        // Observations more than 30 days old, or with a negative age, are dropped.
                        // For example, daysAgo 7 maps to this week and 8 to this month.
                        val liveness = when (observation.daysAgo) {
                            0 -> Liveness.HAPPENED_TODAY
                            in 1..7 -> Liveness.HAPPENED_THIS_WEEK
                            in 8..30 -> Liveness.HAPPENED_THIS_MONTH
                            else -> null
                        } ?: continue

                        // Observations for an audience id that no longer appears in
                        // ContextCategories are skipped.
                        val category = ContextCategories.categories.firstOrNull { it.audienceId == observation.audienceId }
                                ?: continue

                        // Audiences observed today that still match their context are live
                        val currentLiveness =
                                if (observation.daysAgo == 0 && liveAudienceIds.contains(observation.audienceId)) Liveness.LIVE
                                else liveness

                        memberships.add(Membership(observation.audienceId, category.name, category.iabIds, currentLiveness))
                    }

                    // Audiences whose context matches right now are reported as live even when no
                    // stored observation exists for them.
                    for (liveAudienceId in liveAudienceIds) {

                        val category = ContextCategories.categories.firstOrNull { liveAudienceId == it.audienceId }
                                ?: continue

                        memberships.add(Membership(liveAudienceId, category.name, category.iabIds, Liveness.LIVE))
                    }

                    memberships
                } else {
                    emptySet()
                }

        // Live memberships take precedence: a historical membership is kept only when no live
        // membership has the same id.
        val newIds = liveMemberships.map { it.id }
        val allMemberships = liveMemberships.toMutableSet()

        for (membership in historicalMemberships) {

            if (!newIds.contains(membership.id)) {
                allMemberships.add(membership)
            }
        }

        return allMemberships
    }

    /**
     * Returns the list of memberships of audience segments that the
     * device owner has been identified as belonging to based on Insights
     * data.
     */
    @JvmStatic
    val currentMemberships: Set<Membership>
        get() {
            val memberships = fetchMemberships()
            // Every read records usage, and that includes reads made through currentIds and the
            // other derived getters.
            audiencesReporter?.recordUsage(memberships)

            return memberships
        }

    /**
     * Returns the list of identifiers of audience segments that the
     * device owner has been identified as belonging to based on Insights
     * data.
     */
    @JvmStatic
    val currentIds: Set<String>
        get() {
            return this.currentMemberships
                    .map { it.id }
                    .toSortedSet()
        }

    /**
     * Returns the list of IAB Audience Taxonomy identifiers of audience segments
     * that the device owner has been identified as belonging to based on
     * Insights data.
     */
    @get:JvmStatic
    val currentIabIds: Set<String>
        get() {
            // Ids shared by several memberships appear only once in the result.
            return this.currentMemberships
                    .flatMap { it.iabIds }
                    .map { it.id }
                    .toSet()
        }

    /**
     * Returns the list of extended identifiers of audience segments
     * that the device owner has been identified as belonging to based on
     * Insights data.
     */
    @get:JvmStatic
    val currentExtendedIds: Set<String>
        get() {
            return this.currentMemberships
                    .map { it.extendedId }
                    .toSortedSet()
        }

    /**
     * Returns the list of IAB Audience Taxonomy extended identifiers of audience segments
     * that the device owner has been identified as belonging to based on
     * Insights data.
     */
    @get:JvmStatic
    val currentExtendedIabIds: Set<String>
        get() {
            return this.currentMemberships
                    .flatMap { it.iabIds }
                    .map { it.extendedId }
                    .toSortedSet()
        }

    /**
     * Pause audiences recording and inference.
     */
    @JvmStatic
    fun pauseRecording() {
        // The consent listener is left registered, unlike in stopRecording, so a later consent
        // grant can resume recording.
        Insights.pauseRecording()
        audiencesReporter?.enabled = false

        liveAudiences?.apply {
            this.started = false
            this.numberEight.unsubscribeFromAll()
        }

        this.isRunning = false
    }

    /**
     * Start audiences recording with pre-set audiences and parameters.
     *
     * @param apiToken An [NumberEight.APIToken] generated on the back-end for this app
     * @param parameters A [Map] from topic name to [Parameters]
     * @param onStart An OnStartListener used by NumberEight Audiences (and NumberEight Insights) to notify the developer
     *                of the result of their attempt to start recording.
     */
    @JvmStatic
    @JvmOverloads
    fun startRecording(
            apiToken: NumberEight.APIToken,
            parameters: Map<String, Parameters>,
            onStart: NumberEight.OnStartListener? = null) {

        val myOnStart = onStart ?: object : NumberEight.OnStartListener {
            override fun onSuccess() {
                Log.info(LOG_TAG, "NumberEight Audiences started successfully.")
            }

            override fun onFailure(ex: java.lang.Exception) {
                if (ex is ConsentException) {
                    Log.warn(LOG_TAG, "NumberEight Audiences failed to start with a consent exception.", Bundle(), ex)
                } else {
                    Log.error(LOG_TAG, "NumberEight Audiences failed to start.", Bundle(), ex)
                }
            }
        }

        // Add listener for consent changes
        NumberEight.addOnConsentChangeListener(this)

        this.apiToken = apiToken
        // An existing reporter and tracker are reused. New ones are kept only once consent has
        // been confirmed, at the end of the consent branch.
        val reporter = audiencesReporter ?: AudienceReporter(apiToken, AudienceUploader(apiToken))
        val liveAudiences = this.liveAudiences ?: LiveAudienceTracker(apiToken.context)

        // We want to use our own ID for audiences
        val audiencesId = getAudiencesId(apiToken.context)
        // When Insights has no config yet, uploads are allowed on any network.
        val insightsConfig = Insights.config ?: RecordingConfig().apply {
            this.uploadWithWifiOnly = false
        }
        // Insights is stopped and re-initialised under the audiences id so that its data is
        // recorded against the same id.
        if (insightsConfig.deviceId != audiencesId) {
            Insights.stopRecording()
            insightsConfig.deviceId = audiencesId
            Insights.ext._initializeInsights(apiToken, insightsConfig)
        }

        if (this.requiredConsent) {
            // The caller's listener is handed to Insights as given, which may be null. The default
            // logging listener is used only by Audiences.
            Insights.startRecording(apiToken, insightsConfig, onStart)

            val recordedCategories = fetchMemberships()

            reporter.enabled = true

            // Upload the usage recorded before today, unless an upload is already in progress
            val reportDate = Date()
            // The upload flag is claimed atomically, so only one report upload can be in flight. A
            // concurrent start skips the upload instead of waiting for it.
            if (reporter.uploading.getAndSet(true)) {
                Log.debug("AudienceReporter", "Audience report upload in progress, skipping.")
            } else if (!reporter.enabled) {
                Log.debug("AudienceReporter", "Cannot upload report as the Audience Reporter is not running.")
                // The flag claimed above is released, because no upload will run to clear it.
                reporter.uploading.set(false)
            } else {
                val report = try {
                    val readableDatabase = reporter.dbHelper.readableDatabase
                    val queryDf = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
                    queryDf.timeZone = TimeZone.getTimeZone("UTC")
                    val queryArgs = arrayOf(queryDf.format(reportDate))

                    // Only days strictly before the query date that have not yet been uploaded are
                    // selected. Comparing yyyy-MM-dd strings gives the same order as comparing the
                    // dates themselves.
                    readableDatabase.rawQuery("\n                SELECT r.date, r.audience_id, r.count, r.age, d.uuid\n                    FROM audiencereporting r\n                    INNER JOIN audiencedays d\n                        ON d.date = r.date\n                    WHERE d.date < ?1\n                    AND d.uploaded_at IS NULL\n            ",
                            queryArgs).use { cursor ->
                        val usageReport = UsageReport()

                        while (cursor.moveToNext()) {
                            val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                            val id = cursor.getString(cursor.getColumnIndexOrThrow("audience_id"))
                            val count = cursor.getInt(cursor.getColumnIndexOrThrow("count"))
                            val age = cursor.getInt(cursor.getColumnIndexOrThrow("age"))
                            val uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"))

                            // Rows are grouped into one entry per day, keyed by date and uuid.
                            usageReport.getOrCreateReport(date, uuid).audiences.add(AudiencesUsage(id, count, age))
                        }

                        usageReport
                    }
                } catch (e: Exception) {
                    Log.error("AudienceReporter", "Database error when reading report.", Bundle(), e)
                    UsageReport()
                }

                val untilDf = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
                untilDf.timeZone = TimeZone.getTimeZone("UTC")

                val bundle = Bundle()
                bundle.putInt("days_of_usage", report.reportCount)
                bundle.putString("until", untilDf.format(reportDate))
                Log.debug("AudienceReporter", "Uploading report.", bundle)

                reporter.scope.launch {
                    // The same reportDate is passed along, so the upload covers the same cutoff
                    // that the query used.
                    uploadUsageContinuation(reporter, report, reportDate)
                }
            }

            val usageDf = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
            usageDf.timeZone = TimeZone.getTimeZone("UTC")
            // Today's usage is stored under the current UTC date. Those rows are excluded from the
            // report above until a later day.
            val usageDate = usageDf.format(Date())

            // A failed insert is logged but does not stop startup.
            if (!reporter.dbHelper.runTransaction("Add AudienceUsageRow", InsertUsageRowsAction(recordedCategories, usageDate, false))) {
                Log.warn(LOG_TAG, "Could not set up audience reporter, see errors above.")
            }

            myOnStart.onSuccess()

            isRunning = true

            // Subscriptions are rebuilt only on the first start after a pause or stop, which both
            // unsubscribe all. While already started, new parameters are ignored here and
            // must go through updateTopics.
            if (!liveAudiences.started) {
                liveAudiences.started = true

                liveAudiences.numberEight.unsubscribeFromAll()
                liveAudiences.subscribeAll(parameters)
                liveAudiences.audiences = parameters
            }

            this.liveAudiences = liveAudiences
            this.audiencesReporter = reporter
        } else {
            // The consent listener stays registered, so granting consent later restarts recording
            // through consentChanged.
            myOnStart.onFailure(ConsentException("NumberEight Audiences does not have the appropriate consent required to run."))
        }
    }

    /**
     * Start audiences recording with pre-set parameters.
     *
     * @param apiToken An [NumberEight.APIToken] generated on the back-end for this app
     * @param onStart An OnStartListener used by NumberEight Audiences (and NumberEight Insights) to notify the developer
     *                of the result of their attempt to start recording.
     */
    @JvmStatic
    @JvmOverloads
    fun startRecording(apiToken: NumberEight.APIToken, onStart: NumberEight.OnStartListener? = null) {
        startRecording(apiToken, LiveAudienceTracker.defaultParameters, onStart)
    }

    @JvmStatic
    fun stopRecording() {
        // Remove listener for consent changes
        NumberEight.removeOnConsentChangeListener(this)

        Insights.stopRecording()
        audiencesReporter?.enabled = false

        liveAudiences?.apply {
            this.started = false
            this.numberEight.unsubscribeFromAll()
        }

        this.isRunning = false
    }


    @JvmStatic
    fun updateTopics(parameters: Map<String, Parameters>) {
        // This does nothing until a start with consent has created the tracker.
        val liveAudiences = this.liveAudiences

        if (liveAudiences != null) {
            if (parameters != liveAudiences.audiences) {
                liveAudiences.numberEight.unsubscribeFromAll()
                liveAudiences.subscribeAll(parameters)
                liveAudiences.audiences = parameters
            }
        }
    }

    /**
     * Called when the consent state changes. Resumes recording when the required consent
     * is granted and pauses it otherwise.
     *
     * @param consentOptions The [ConsentOptions] representing the current consent state.
     */
    override fun consentChanged(consentOptions: ConsentOptions) {
        if (consentOptions.hasRequiredConsent(this)) {
            // This resumes only if startRecording has been called before, because that call sets
            // apiToken. It resumes with the parameters last subscribed, or the defaults when no
            // tracker exists yet.
            this.apiToken?.also {
                startRecording(it, this.liveAudiences?.audiences ?: LiveAudienceTracker.defaultParameters)
                Log.info(LOG_TAG, "NumberEight Audiences now has consent to run, resuming.")
            }
        } else {
            pauseRecording()
            Log.warn(LOG_TAG, "NumberEight Audiences no longer has appropriate consent, stopping.")
        }
    }

    /**
     * Called whenever a data deletion request is received and
     * NumberEight Audiences data should be deleted.
     *
     * @param context The Android Context used to access anything in the file system or elsewhere.
     */
    override fun performDataRemoval(context: Context) {
        Log.debug(LOG_TAG, "Audiences is deleting its data.")

        // Clear all audiences data
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // commit writes synchronously, so the stored audiencesId is gone before the method
        // returns. A new id is generated on the next start unless Insights supplies one.
        prefs.edit().clear().commit()

        val success = AudiencesDbHelper(context).runTransaction("clearAllData", ClearTablesAction)

        if (!success) {
            Log.warn("AudienceReporter", "Failed to clear all AudiencesReporter data")
        }

        val liveDb = LivenessDatabase(context)
        // The delete runs under the database lock, and the writable handle is closed afterwards by
        // use.
        synchronized(liveDb.lock) {
            try {
                liveDb.writableDatabase.use {
                    it.execSQL("DELETE FROM observations")
                }
            } catch (e: SQLiteException) {
                // A failure to clear the observations is logged and the removal is not reported as done
                Log.error(LOG_TAG, "Failed to clear observations", Bundle(), e)
                return
            }
        }

        Log.debug(LOG_TAG, "Data deleted.")
    }
}
