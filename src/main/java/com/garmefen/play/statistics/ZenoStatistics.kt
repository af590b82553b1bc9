/*
 * Keeps statistic events in a local Realm database and uploads them in batches to a statistics
 * service. Each tracking call wraps its arguments in a StatisticEvent and posts it as a message to
 * a background looper thread. That thread hands the event to storeEvent, which posts the actual
 * write to a second handler thread that owns the Realm instance. Send messages make sendStatistics
 * read the stored events, upload up to one batch, and delete as many stored rows as were sent. The
 * first send is queued ten seconds after start, and later ones are queued after stores, failed
 * uploads or full batches.
 */
package com.garmefen.play.statistics

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.api.StatisticsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.StatisticEvent
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.model.Event
import com.garmefen.play.model.Statistic
import com.garmefen.play.ui.DateUtil
import io.reactivex.functions.Action
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import kotlin.math.min

class ZenoStatistics(context: Context) {

    companion object {
        internal const val TAG = "ZenoStatistics"

        internal const val WHAT_WRITE = 1
        internal const val WHAT_SEND = 2

        /**
         * One minute in milliseconds (1000 × 60 × 1 = 60,000). It is the delay used for every
         * re-armed send.
         */
        internal const val SEND_INTERVAL = 1000L * 60L * 1L
        /**
         * Upper limit of events per upload. A sent batch of exactly this size is taken as a sign
         * that more rows are waiting.
         */
        internal const val SEND_BATCH_SIZE = 100
    }

    internal val statisticsAPI = ANRetrofit(Common.instance.apiUrl, StatisticsApi::class.java)

    /**
     * Set only once the looper thread below has started. Until then the safe calls in trackEvent
     * and the store and send paths do nothing.
     */
    internal var backgroundHandler: Handler? = null

    var realm: Realm? = null
    var realmHandler: Handler? = null

    private val cm: ConnectivityManager

    init {
        Profiler.instance.start("$TAG:init")

        val handlerThread = HandlerThread(TAG)
        handlerThread.start()

        // Every Realm read and write in this class is posted to this handler, so the Realm
        // instance is used only on this HandlerThread.
        val realmHandler = Handler(handlerThread.looper)
        this.realmHandler = realmHandler
        // The Realm is opened asynchronously. Posted writes that run before it is assigned are
        // skipped by the safe call on realm.
        realmHandler.post {
            try {
                realm = RealmManager.instance.newRealmInstance()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        // A second thread with its own Looper receives WHAT_WRITE and WHAT_SEND messages, so
        // tracking calls return without waiting for storage or network work.
        object : Thread() {
            override fun run() {
                super.run()

                // Must run before the no-argument Handler() below, which binds to the looper of
                // the current thread.
                Looper.prepare()

                backgroundHandler = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)

                        if (msg.what == WHAT_WRITE) {
                            // Reads the same "event" key that trackEvent writes into the message
                            // bundle.
                            val event = msg.data.getSerializable("event") as StatisticEvent
                            storeEvent(event)
                        } else if (msg.what == WHAT_SEND) {
                            sendStatistics()
                        }
                    }
                }

                // Queues the first upload attempt ten seconds after the looper thread starts.
                backgroundHandler!!.sendEmptyMessageDelayed(WHAT_SEND, 10000)


                // Blocks this thread for good, dispatching each message to handleMessage.
                Looper.loop()
            }
        }.start()

        cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        Profiler.instance.end("$TAG:init")
    }

    @Synchronized
    internal fun sendStatistics() {
        try {
            Log.d(TAG, "Start send statistics")

            realmHandler?.post {
                realm?.writeBlocking {
                    val results = query<com.garmefen.play.data.realm.model.StatisticEvent>().find()

                    if (results.size == 0) {
                        Log.d(TAG, "Could not find any statistic event to sent")
                    } else {
                        Log.d(TAG, "Found ${results.size} entries")

                        // With 250 stored events and a batch size of 100, only the first 100 query
                        // results are converted and sent.
                        val statistic = buildStatistics(results.toList(), SEND_BATCH_SIZE)

                        Log.d(TAG, "Send ${statistic.events?.size} entries")
                        for (event in statistic.events!!) {
                            Log.d(TAG, "Send ${event.type.name}:${event.name}")
                        }

                        // The success Action runs the delete step, and the trailing lambda handles
                        // upload errors. On error nothing is deleted, so the events are sent again
                        // on the next attempt.
                        statisticsAPI.service?.create(statistic)!!.subscribe(Action {
                            Log.d(TAG, "delete statistics")
                            realmHandler?.post {
                                realm?.writeBlocking {
                                    // Queries the table again inside a new write transaction,
                                    // because the rows from the earlier transaction belong to a
                                    // finished write.
                                    val results1 = query<StatisticEvent>().find()
                                    // Runs once per sent event. Each pass takes results1.first(),
                                    // resolves it with findLatest, and deletes it. The loop stops
                                    // early if the results are empty.
                                    for (i in 0 until statistic.events!!.size) {
                                        if (results1.isEmpty()) {
                                            break
                                        }

                                        val toDelete = results1.first()
                                        Log.d(TAG, "Delete ${toDelete.type}:${toDelete.name}")
                                        val toDelete2 = findLatest(toDelete)
                                        toDelete2?.apply { delete(this) }
                                    }
                                    // Example: 100 sent with a batch size of 100 queues another
                                    // send one minute later. Sending 40 queues nothing, and later
                                    // sends rely on storeEvent.
                                    if (statistic.events?.size == SEND_BATCH_SIZE) {
                                        //got send batch size, most chance there is more entries to send
                                        backgroundHandler?.sendEmptyMessageDelayed(
                                                WHAT_SEND, SEND_INTERVAL)
                                    }
                                }
                            }
                        }) {
                            Log.e(TAG, "Fail to upload statistics event:", it)
                            // A failed upload is retried one minute later, and the events stay
                            // stored until then.
                            backgroundHandler?.sendEmptyMessageDelayed(
                                    WHAT_SEND, SEND_INTERVAL)
                        }
                    }
                }
            }

            Log.d(TAG, "Send finished")
        } catch (e: Exception) {
            Log.d(TAG, "Error during sending statistics", e)
        }

    }


    @Synchronized
    internal fun storeEvent(event: StatisticEvent) {
        try {
            Log.d(TAG, "storeEvent ${event.type}:${event.name}")

            realmHandler?.post {
                realm?.writeBlocking {
                    copyToRealm(event)
                    if (backgroundHandler?.hasMessages(WHAT_SEND) == false) {
                        backgroundHandler?.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL)
                    }
                }

            }

        } catch (e: Exception) {
            Log.e(TAG, "Could not store statistic event", e)
        }

    }

    /**
     * Records a PLAYER-type event. The playback position is stored in the value field.
     */
    fun trackPlayerEvent(name: String?, stationId: String?, streamId: String?, duration: Long?, position: String) {
        trackEvent(StatisticEvent(name, stationId, Event.TypeEnum.PLAYER.toString()).also {
            it.streamId = streamId
            it.duration = duration
            it.value = position
        })
        Log.d(TAG, "trackPlayerEvent - ${name}")
    }

    /**
     * Same as trackPlayerEvent, except the text goes into message instead of value.
     */
    fun trackExtraErrorPlayerEvent(name: String?, stationId: String?, streamId: String?, duration: Long?, message: String) {
        trackEvent(StatisticEvent(name, stationId, Event.TypeEnum.PLAYER.toString()).also {
            it.streamId = streamId
            it.duration = duration
            it.message = message
        })
        Log.d(TAG, "trackExtraErrorPlayerEvent - ${name}")
    }

    /**
     * Bundles the event as a Serializable under "event" with WHAT_WRITE, which is the only message
     * kind that reaches storeEvent.
     */
    private fun trackEvent(event: StatisticEvent) {
        Log.d(TAG, "trackActionEvent: ${event.type}:${event.name}:${event.network}")

        val message = Message()
        message.data.putSerializable("event", event)
        message.what = WHAT_WRITE

        backgroundHandler?.sendMessage(message)
    }

    /**
     * Maps the first min(results.size, batchSize) rows into API Event objects. For example, 3 rows
     * with a batch size of 100 produce 3 events. Stored strings are uppercased and matched with
     * valueOf, which throws for any text that is not an enum constant name.
     */
    internal fun buildStatistics(results: List<StatisticEvent>, batchSize: Int): Statistic {
        val statistic = Statistic()
        // The batch carries its own UTC send time, separate from each event's stored timestamp.
        statistic.timestamp = DateUtil.getUtcDate()

        val events = mutableListOf<Event>()

        for (index in 0 until min(results.size, batchSize)) {
            val event = Event()

            val dbEvent = results[index]
            event.timestamp = dbEvent.timestamp.toDate()
            // An empty or null name leaves event.name unset instead of calling valueOf.
            if (! TextUtils.isEmpty(dbEvent.name)) {
                event.name = Event.NameEnum.valueOf(dbEvent.name!!.uppercase())
            }
            // The stored type must be non-null. The literal strings "VIEW", "ACTION", "TIME" and
            // "ERROR" used below must uppercase to TypeEnum constant names.
            event.type = Event.TypeEnum.valueOf(dbEvent.type!!.uppercase())
            event.stationId = dbEvent.stationId
            event.duration = dbEvent.duration
            event.itemName = dbEvent.itemName
            event.itemId = dbEvent.itemId
            event.streamId = dbEvent.streamId
            event.application = dbEvent.application
            event.itemId = dbEvent.itemId
            event.phoneNumber = dbEvent.phoneNumber
            event.url = dbEvent.url
            event.value = dbEvent.value
            event.referer = dbEvent.referrer
            event.message = dbEvent.message
            event.messageDetails = dbEvent.messageDetails
            // The network, sourceType and screen fields are optional and are converted only when
            // present.
            if (dbEvent.network != null) {
                event.network = Event.NetworkEnum.valueOf(dbEvent.network!!.uppercase())
            }
            if (dbEvent.sourceType != null) {
                event.sourceType = Event.SourceTypeEnum.valueOf(dbEvent.sourceType!!.uppercase())
            }
            if (dbEvent.screen != null) {
                event.screen = Event.ScreenEnum.valueOf(dbEvent.screen!!.uppercase())
            }

            events.add(event)
        }

        statistic.events = events

        return statistic
    }

    /**
     * View event
     */
    fun trackViewEvent(name: Event.NameEnum, itemId: String?) {
        // Stores the enum constant name, which buildStatistics turns back into a NameEnum with
        // uppercase and valueOf.
        trackEvent(StatisticEvent(name.name, null, "VIEW").also {
            it.itemId = itemId
        })
    }

    /**
     * Action event with ID
     */
    fun trackActionEventWithId(name: Event.NameEnum, itemId: String) {
        trackEvent(StatisticEvent(name.name, null, "ACTION").also {
            it.itemId = itemId
        })
    }


    /**
     * Action event with ID and screen
     */
    fun trackActionEventWitIdAndScreen(name: Event.NameEnum, itemId: String, screen: Event.ScreenEnum) {
        trackEvent(StatisticEvent(name.name, null, "ACTION").also {
            it.itemId = itemId
            // The screen is stored as its enum name and converted back with ScreenEnum.valueOf
            // when sent.
            it.screen = screen.name
        })
    }

    /**
     * Action event with value
     */
    fun trackActionEventWithValue(name: Event.NameEnum, value: String) {
        trackEvent(StatisticEvent(name.name, null, "ACTION").also {
            it.value = value
        })
    }

    /**
     * Action event with screen field
     */
    fun trackActionEventWithScreen(name: Event.NameEnum, screen: Event.ScreenEnum) {
        trackEvent(StatisticEvent(name.name, null, "ACTION").also {
            it.screen = screen.name
        })
    }

    /**
     * Action event with value and screen
     */
    fun trackActionEvent(name: Event.NameEnum, itemId: String?=null, value: String?=null, screen: Event.ScreenEnum) {
        // itemId and value may be null and are copied as they are. Only the screen is required.
        trackEvent(StatisticEvent(name.name, null, "ACTION").also {
            it.screen = screen.name
            it.itemId = itemId
            it.value = value
        })
    }

    /**
     * View event with value and screen
     */
    fun trackViewEvent(name: Event.NameEnum, itemId: String?=null, value: String?=null, screen: Event.ScreenEnum) {
        trackEvent(StatisticEvent(name.name, null, "VIEW").also {
            it.screen = screen.name
            it.itemId = itemId
            it.value = value
        })
    }

    /**
     * Time event with duration
     */
    fun trackTimeEvent(name: Event.NameEnum, duration: Long) {
        // The duration is passed through buildStatistics unchanged.
        trackEvent(StatisticEvent(name.name, null, "TIME").also {
            it.duration = duration
        })
    }

    /**
     * Action event with name only
     */
    fun trackActionEvent(name: Event.NameEnum) {
        // Carries only the name and the ACTION type. All optional fields stay at the defaults of
        // StatisticEvent.
        trackEvent(StatisticEvent(name.name, null, "ACTION"))
    }

    fun trackErrorEvent(name: Event.NameEnum, errorType: String, errorMessage: String?) {
        // The error type is stored in message and the error text in messageDetails, matching the
        // fields copied in buildStatistics.
        trackEvent(StatisticEvent(name.name, null, "ERROR").also {
            it.message= errorType
            it.messageDetails = errorMessage
        })
    }
}
