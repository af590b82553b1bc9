/*
 * Fans analytics events from the app out to several trackers: ZenoStatistics, FirebaseStatistics
 * and AppsFlyerManager, which are built when the singleton is created, plus V2Analytics and a
 * NumberEightManager. initialize must be called with the activity to attach it and to subscribe to
 * PlayerManager stream events. Each player event is filtered against the one before it, held in
 * previousEvent, and final events carry a duration scaled down by 1000. The public track methods
 * each report one UI action or view to a fixed set of trackers, often with an "owner-name" label
 * built from the content.
 */
package com.garmefen.play.statistics

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2ContentType
import com.garmefen.play.statistics.v2.V2DownloadErrorType
import com.garmefen.play.statistics.v2.V2SettingName
import com.garmefen.play.ui.UIResources
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.Locale

/**
 * The private constructor means the only instance is the one held by the companion object.
 */
class StatisticsManager private constructor() {

    /**
     * Stays null until initialize runs; it then holds the player stream subscription.
     */
    private var subscriptions: CompositeDisposable? = null

    /**
     * Written at the end of every player callback, on the computation scheduler, and read by
     * isPreviousNotStart and isPreviousPlay to decide whether the next event counts.
     */
    private var previousEvent: StreamEvent? = null
    /**
     * Assigned only after the player subscription exists, so events handled before that point skip
     * NumberEight through the null-safe call.
     */
    private var numberEightManager: NumberEightManager? = null

    private val zenoStats: ZenoStatistics
    private val appsFlyer: AppsFlyerManager
    private val firebaseStats: FirebaseStatistics

    /**
     * Runs once, when the companion's eager instance is created, so Common's context must already
     * be available then; the Profiler start and end calls time the three tracker constructions.
     */
    init {
        Profiler.getInstance().start("$TAG:init")

        zenoStats = ZenoStatistics(Common.getInstance().context)
        appsFlyer = AppsFlyerManager(Common.getInstance().context)
        firebaseStats = FirebaseStatistics(Common.getInstance().context)

        Profiler.getInstance().end("$TAG:init")
    }

    /**
     * Attaches the activity to AppsFlyer and Firebase, then starts routing player events to every
     * tracker.
     */
    fun initialize(activity: AppCompatActivity?) {
        appsFlyer.initialize(activity)
        firebaseStats.setCurrentActivity(activity)

        subscriptions = CompositeDisposable()
        // observeOn moves the tracking work onto a computation thread, away from the thread that
        // emits the player events.
        subscriptions!!.add(
            PlayerManager.instance.subscribeToStreamEvents()
            .observeOn(Schedulers.computation())
            .subscribe { currentEvent ->
                if (!isEventIgnored(currentEvent)) {
                    // Only END, PAUSED, STOPPED and ERROR get a duration, equal to event time
                    // divided by 1000; STARTED and SEEK get null, so Zeno and Firebase receive no
                    // duration for them.
                    val duration =
                        if (isFinalEvent(
                                currentEvent.state
                            )
                        ) currentEvent.time / 1000
                        else null

                    Log.d(TAG, "trackPlayerEvent -- currentEvent.state: " + currentEvent.state)

                    // Zeno receives the PlayerEvent enum name, such as "PLAY", along with the
                    // station and stream ids, the duration and the position as text.
                    zenoStats.trackPlayerEvent(
                        getEventName(currentEvent)?.toString(),
                        currentEvent.stream?.stationID,
                        currentEvent.stream?.id,
                        duration,
                        currentEvent.position.toString()
                    )

                    firebaseStats.trackPlayerEvent(
                        currentEvent,
                        duration
                    )

                    // AppsFlyer hears only about final events with a positive duration and a
                    // stream: a PAUSED event whose time is below 1000 gives duration 0 and is
                    // skipped.
                    if (duration != null && duration > 0 && currentEvent.stream != null) {
                        appsFlyer.trackStream(
                            currentEvent.stream!!,
                            duration
                        )
                    }

                    numberEightManager?.trackStreamEvent(currentEvent)
                }

                // This runs for ignored events too. After STARTED, PREPARING, PAUSED on one
                // stream, the PAUSED is dropped, because its previous event is PREPARING and not
                // STARTED.
                previousEvent = currentEvent
            }
        )

        // Created after the subscription, so consentUpdated can find and re-initialize it later.
        val manager = NumberEightManager()
        manager.initialize(Common.getInstance().context)
        numberEightManager = manager
    }

    /**
     * Does nothing before initialize, because the manager is still null; after that it re-runs the
     * manager's initialize with the app context.
     */
    fun consentUpdated() {
        numberEightManager?.initialize(Common.getInstance().context)
    }

    /**
     * NONE and PREPARING map to null. The subscription filters those states out first, but
     * trackExtraErrorPlayerEvent does not, so it can pass a null name to Zeno.
     */
    private fun getEventName(event : StreamEvent): PlayerEvent? {
        return when (event.state) {
            StreamEvent.State.END -> PlayerEvent.END
            StreamEvent.State.ERROR -> PlayerEvent.ERROR
            StreamEvent.State.PAUSED -> PlayerEvent.PAUSE
            StreamEvent.State.STOPPED -> PlayerEvent.STOP
            StreamEvent.State.STARTED -> PlayerEvent.PLAY
            StreamEvent.State.SEEK -> PlayerEvent.SEEK
            StreamEvent.State.NONE,
            StreamEvent.State.PREPARING -> null
        }
    }

    /**
     * An event is dropped if any one of the three checks holds: a preparing or empty state, a
     * final event not preceded by STARTED on the same stream, or a repeated STARTED.
     */
    private fun isEventIgnored(event: StreamEvent): Boolean {
        return isStateEventIgnored(event) || isPreviousNotStart(event) || isPreviousPlay(event)
    }

    /**
     * These four states end a listening span, and they are the only states that get a duration.
     */
    private fun isFinalEvent(state: StreamEvent.State): Boolean {
        return listOf(
            StreamEvent.State.END,
            StreamEvent.State.PAUSED,
            StreamEvent.State.STOPPED,
            StreamEvent.State.ERROR
        ).contains(state)
    }

    private fun isStartEvent(event: StreamEvent): Boolean {
        return event.state == StreamEvent.State.STARTED
    }

    private fun isStateEventIgnored(event: StreamEvent): Boolean {
        return event.state == StreamEvent.State.PREPARING || event.state == StreamEvent.State.NONE
    }

    /**
     * A final event is kept only when the previous event was STARTED with the same stream id.
     * STARTED(A) then PAUSED(A) is tracked; a STOPPED(A) right after that PAUSED(A) is ignored, so
     * a span is reported once.
     */
    private fun isPreviousNotStart(event: StreamEvent): Boolean {
        if (!isFinalEvent(event.state)) {
            return false
        }
        return if (previousEvent == null) {
            true
        } else if (previousEvent!!.state == null || previousEvent!!.stream == null) {
            true
        } else if (previousEvent!!.stream!!.id == event.stream?.id && previousEvent!!.state
            == StreamEvent.State.STARTED
        ) {
            false
        } else {
            true
        }
    }

    /**
     * Drops a STARTED that directly follows a STARTED for the same stream id. STARTED(A),
     * STARTED(A) reports one play; STARTED(A), STARTED(B) reports two.
     */
    private fun isPreviousPlay(event: StreamEvent): Boolean {
        if (!isStartEvent(event)) {
            return false
        }
        return if (previousEvent == null) {
            false
        } else if (previousEvent!!.stream == null) {
            false
        } else if (previousEvent!!.stream!!.id == event.stream?.id && previousEvent!!.state
            == StreamEvent.State.STARTED
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Sends an extra error record to Zeno only, bypassing the event filter and previousEvent, and
     * always includes the scaled duration whatever the state.
     */
    fun trackExtraErrorPlayerEvent(message: String, currentEvent: StreamEvent) {
        zenoStats.trackExtraErrorPlayerEvent(
            getEventName(currentEvent)?.toString(),
            currentEvent.stream?.stationID,
            currentEvent.stream?.id,
            currentEvent.time / 1000,
            message
        )
    }

    /**
     * Reports to Firebase only, with a fixed value of 0. Any throwable from that call is
     * swallowed, so reporting an exception can never raise another one to the caller.
     */
    fun trackException(action: String, throwable: Throwable) {
        try {
            firebaseStats.trackActionEvent(
                "Exception",
                action,
                throwable.message,
                0L
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * Sends the same name and item id to both Zeno and Firebase.
     */
    fun trackView(name: Event.NameEnum, itemId: String?) {
        zenoStats.trackViewEvent(name, itemId)
        firebaseStats.trackViewEvent(name, itemId)
    }

    /**
     * The event is chosen from the favorite flag before it is toggled: favorite false gives ADD
     * and logs favorited. A null station id throws at the Zeno call, before any tracker has been
     * called.
     */
    fun trackStationFavoriteAction(station: Station, totalFavorites: Int = 1) {
        val event =
            if (!station.favorite) Event.NameEnum.ADD_STATION_FAVORITE
            else Event.NameEnum.REMOVE_STATION_FAVORITE
        zenoStats.trackActionEventWithId(event, station.id!!)
        firebaseStats.trackActionEvent(
            event,
            station.name,
            null
        )
        if (!station.favorite) {
            V2Analytics.logStationFavorited(
                station = station,
                totalStationFavorites = totalFavorites
            )
        } else {
            V2Analytics.logStationUnfavorited(
                station = station,
                totalStationFavorites = totalFavorites
            )
        }
    }

    /**
     * Works like the station version, except that Firebase gets the parent station's name with the
     * channel name, and V2 records it as a podcast favorite.
     */
    fun trackChannelFavoriteAction(channel: Channel, totalFavorites: Int = 1) {
        val event =
            if (!channel.favorite) Event.NameEnum.ADD_CHANNEL_FAVORITE
            else Event.NameEnum.REMOVE_CHANNEL_FAVORITE
        zenoStats.trackActionEventWithId(event, channel.id!!)
        val station = channel.station
        firebaseStats.trackActionEvent(
            event,
            station?.name,
            channel.name
        )
        if (!channel.favorite) {
            V2Analytics.logPodcastFavorited(
                channel = channel,
                totalPodcastFavorites = totalFavorites
            )
        } else {
            V2Analytics.logPodcastUnfavorited(
                channel = channel,
                totalPodcastFavorites = totalFavorites
            )
        }
    }

    /**
     * V2 receives the share with the STATION content type; Zeno gets the id and Firebase the name.
     */
    fun trackShareStation(station: Station) {
        zenoStats.trackActionEventWithId(Event.NameEnum.SHARE_STATION, station.id!!)
        firebaseStats.trackActionEvent(
            Event.NameEnum.SHARE_STATION,
            station.name,
            null
        )
        V2Analytics.logShareInitiated(
            contentType = V2ContentType.STATION,
            contentId = station.id ?: "",
            contentTitle = station.name ?: ""
        )
    }

    /**
     * Reported to V2 as a PODCAST share.
     */
    fun trackShareChannel(channel: Channel) {
        zenoStats.trackActionEventWithId(Event.NameEnum.SHARE_CHANNEL, channel.id!!)
        firebaseStats.trackActionEvent(
            Event.NameEnum.SHARE_CHANNEL,
            channel.name,
            null
        )
        V2Analytics.logShareInitiated(
            contentType = V2ContentType.PODCAST,
            contentId = channel.id ?: "",
            contentTitle = channel.name ?: ""
        )
    }

    /**
     * Overload for StreamInfo, whose id is used without a null check. The Firebase label is
     * "stationName-name", and a Kotlin template prints a null part as "null", e.g. "Radio-null".
     */
    fun trackShareStream(stream: StreamInfo, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.SHARE_STREAM, stream.id, screen)
        firebaseStats.trackActionEvent(
            Event.NameEnum.SHARE_STREAM,
            "${stream.stationName}-${stream.name}",
            screen.name
        )
        V2Analytics.logShareInitiated(
            contentType = V2ContentType.EPISODE,
            contentId = stream.id,
            contentTitle = stream.name ?: ""
        )
    }

    /**
     * Overload for the Stream model; a stream without a station gives a label such as
     * "null-Episode". A null id throws before any tracker is called.
     */
    fun trackShareStream(stream: Stream, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.SHARE_STREAM, stream.id!!, screen)
        firebaseStats.trackActionEvent(
            Event.NameEnum.SHARE_STREAM,
            "${stream.station?.name}-${stream.name}",
            screen.name
        )
        V2Analytics.logShareInitiated(
            contentType = V2ContentType.EPISODE,
            contentId = stream.id ?: "",
            contentTitle = stream.name ?: ""
        )
    }

    /**
     * Uses the same label format as the share methods; V2 logs that the download started, with the
     * whole stream.
     */
    fun trackDownloadStream(stream: Stream, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.DOWNLOAD, stream.id!!, screen)
        firebaseStats.trackActionEvent(
            Event.NameEnum.DOWNLOAD,
            "${stream.station?.name}-${stream.name}",
            screen.name
        )
        V2Analytics.logDownloadStarted(
            stream = stream
        )
    }

    /**
     * Zeno and Firebase receive DELETE_DOWNLOAD with the screen name.
     */
    fun trackDeleteDownloadedStream(stream: Stream, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.DELETE_DOWNLOAD, stream.id!!, screen)
        firebaseStats.trackActionEvent(
            Event.NameEnum.DELETE_DOWNLOAD,
            "${stream.station?.name}-${stream.name}",
            screen.name
        )
        // A deleted download is reported to V2 as a user-cancelled download failure.
        V2Analytics.logDownloadFailed(
            streamId = stream.id ?: "",
            errorType = V2DownloadErrorType.USER_CANCELLED,
            errorMessage = "User deleted downloaded content"
        )
    }

    /**
     * Zeno and Firebase lowercase with the default locale, but V2 uses Kotlin's locale-invariant
     * lowercase(), so under a locale with special casing rules the three values can differ.
     */
    fun trackChangeTheme(theme: UIResources.Theme) {
        zenoStats.trackActionEventWithValue(
            Event.NameEnum.CHANGE_THEME,
            theme.name.lowercase(Locale.getDefault())
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.CHANGE_THEME,
            theme.name.lowercase(Locale.getDefault()),
            null
        )
        V2Analytics.logSettingChanged(
            settingName = V2SettingName.THEME,
            newValue = theme.name.lowercase()
        )
    }

    /**
     * The language string is passed unchanged to all three trackers.
     */
    fun trackChangeLanguage(language: String) {
        zenoStats.trackActionEventWithValue(Event.NameEnum.LANGUAGE, language)
        firebaseStats.trackActionEvent(
            Event.NameEnum.LANGUAGE,
            language,
            null
        )
        V2Analytics.logSettingChanged(
            settingName = V2SettingName.LANGUAGE,
            newValue = language
        )
    }

    /**
     * Zeno and Firebase receive "true" or "false", while V2 receives "enabled" or "disabled" for
     * the same status.
     */
    fun trackChangeNotificationsStatus(status: Boolean) {
        zenoStats.trackActionEventWithValue(
            Event.NameEnum.NOTIFICATIONS,
            status.toString().lowercase(Locale.getDefault())
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.NOTIFICATIONS,
            status.toString().lowercase(Locale.getDefault()),
            null
        )
        V2Analytics.logSettingChanged(
            settingName = V2SettingName.NOTIFICATIONS,
            newValue = if (status) "enabled" else "disabled"
        )
    }

    /**
     * The search text goes only to Zeno and Firebase; there is no V2 call.
     */
    fun trackSearch(value: String) {
        zenoStats.trackActionEventWithValue(Event.NameEnum.SEARCH, value)
        firebaseStats.trackActionEvent(
            Event.NameEnum.SEARCH,
            value,
            null
        )
    }

    /**
     * Records a tap on a stream, with the same "station-name" label used by the share and download
     * methods.
     */
    fun trackStreamPress(stream: Stream, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(
            Event.NameEnum.STREAM,
            stream.id!!,
            screen
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.STREAM,
            "${stream.station?.name}-${stream.name}",
            screen.name
        )
    }

    /**
     * Overload for the non-Realm Channel model, which reads its name through getName().
     */
    fun trackChannelPress(channel: com.garmefen.play.model.Channel, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(
            Event.NameEnum.CHANNEL,
            channel.id!!,
            screen
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.CHANNEL,
            channel.getName(),
            screen.name
        )
    }

    /**
     * Overload for the Realm Channel; it sends the same event and screen as the one above.
     */
    fun trackChannelPress(channel: Channel, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(
            Event.NameEnum.CHANNEL,
            channel.id!!,
            screen
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.CHANNEL,
            channel.name,
            screen.name
        )
    }

    /**
     * Overload for the Realm Station; a null id throws before Firebase is called.
     */
    fun trackStationPress(station: Station, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(
            Event.NameEnum.STATION,
            station.id!!,
            screen
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.STATION,
            station.name,
            screen.name
        )
    }

    /**
     * Overload for the non-Realm Station model, which reads its name through getName().
     */
    fun trackStationPress(station: com.garmefen.play.model.Station, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(
            Event.NameEnum.STATION,
            station.id!!,
            screen
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.STATION,
            station.getName(),
            screen.name
        )
    }

    /**
     * Only this method passes the phone number to AppsFlyer, and it also places it in the Firebase
     * label as "stationName-phone".
     */
    fun trackCTLPress(stationId: String, stationName: String, screen: Event.ScreenEnum, phone: String) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.CALL, stationId, screen)
        appsFlyer.trackCallToListen(
            phone,
            screen.name,
            stationId
        )
        firebaseStats.trackActionEvent(
            Event.NameEnum.CALL,
            "${stationName}-${phone}",
            screen.name
        )
    }

    /**
     * The foreground time goes only to Zeno, as an APPLICATION time event.
     */
    fun trackAppForegroundTime(timeOn: Long) {
        Log.d(TAG, "trackAppForegroundTime $timeOn")
        zenoStats.trackTimeEvent(Event.NameEnum.APPLICATION, timeOn)
    }

    /**
     * Zeno receives the stream id, while Firebase receives the same view with a null item id;
     * AppsFlyer only records that the dialog was shown.
     */
    fun trackPremiumDialog(streamId: String) {
        zenoStats.trackViewEvent(Event.NameEnum.PREMIUM, streamId)
        appsFlyer.trackSubscriptionDialog()
        firebaseStats.trackViewEvent(Event.NameEnum.PREMIUM, null)
    }

    fun trackRewardPopupView(streamId: String?) {
        zenoStats.trackViewEvent(Event.NameEnum.REWARD_POPUP, streamId)
        firebaseStats.trackViewEvent(Event.NameEnum.REWARD_POPUP, streamId)
    }

    /**
     * The press is recorded as an action under the same REWARD_POPUP name as the popup view.
     */
    fun trackRewardSubscriptionPress() {
        zenoStats.trackActionEvent(Event.NameEnum.REWARD_POPUP)
        firebaseStats.trackActionEvent(Event.NameEnum.REWARD_POPUP, null, null)
    }

    /**
     * The screen name goes to all three trackers, so purchases can be traced back to the screen
     * that started them.
     */
    fun trackSubscriptionPress(screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWithScreen(Event.NameEnum.PURCHASE_PREMIUM, screen)
        appsFlyer.trackSubscriptionInitiated(screen.name)
        firebaseStats.trackActionEvent(
            Event.NameEnum.PURCHASE_PREMIUM,
            null,
            screen.name
        )
    }

    /**
     * Price and currency go only to AppsFlyer, and the order id only to Firebase as the item.
     */
    fun trackSubscriptionPurchaseOk(orderId: String, priceAmount: Float, currencyCode: String) {
        zenoStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_OK)
        appsFlyer.trackPurchase(priceAmount, currencyCode)
        firebaseStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_OK, orderId, null)
    }

    /**
     * Failed and canceled purchases reach Zeno and Firebase only, not AppsFlyer.
     */
    fun trackSubscriptionPurchaseFailed() {
        zenoStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_FAILED)
        firebaseStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_FAILED, null, null)
    }

    fun trackSubscriptionPurchaseCanceled() {
        zenoStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_CANCELED)
        firebaseStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_CANCELED, null, null)
    }

    /**
     * The SMS authentication methods report to Zeno only.
     */
    fun trackSmsAuthOK() {
        zenoStats.trackActionEvent(Event.NameEnum.SMS_AUTH_OK)
    }

    fun trackSmsAuthView() {
        zenoStats.trackViewEvent(Event.NameEnum.SMS_AUTH, null)
    }

    fun trackSmsAuthCancel() {
        zenoStats.trackActionEvent(Event.NameEnum.SMS_AUTH_CANCEL)
    }

    /**
     * The error type and message go to Zeno under the SMS_AUTH name.
     */
    fun trackSmsAuthError(errorType: String, errorMessage: String?) {
        zenoStats.trackErrorEvent(Event.NameEnum.SMS_AUTH, errorType, errorMessage)
    }

    /**
     * The notification id is sent as the item id of a PUSH_OPEN_APP action.
     */
    fun trackOpenNotification(notificationId: String) {
        zenoStats.trackActionEventWithId(Event.NameEnum.PUSH_OPEN_APP, notificationId)
    }

    /**
     * Zeno records an onboarding screen view, but Firebase receives it as an action event with the
     * same item id and value.
     */
    fun trackOnBoardingView(name: Event.NameEnum, itemId: String? = null, value: String? = null) {
        zenoStats.trackViewEvent(name, itemId, value, Event.ScreenEnum.ONBOARDING)
        firebaseStats.trackActionEvent(name, itemId, value)
    }

    /**
     * Both trackers receive the same name, item id and value; Zeno also tags the ONBOARDING
     * screen.
     */
    fun trackOnBoardingAction(
        name: Event.NameEnum,
        itemId: String? = null,
        value: String? = null
    ) {
        zenoStats.trackActionEvent(name, itemId, value, Event.ScreenEnum.ONBOARDING)
        firebaseStats.trackActionEvent(name, itemId, value)
    }

    companion object {

        private const val TAG = "StatisticsManager"

        @JvmField val instance = StatisticsManager()
        fun getInstance() = instance
    }

    /**
     * The names of these constants are the player event strings that getEventName's toString sends
     * to Zeno.
     */
    enum class PlayerEvent : Serializable {
        PLAY,
        PAUSE,
        STOP,
        END,
        ERROR,
        SEEK
    }
}
