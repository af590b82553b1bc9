package ai.numbereight.sdk.common.snapshots

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.Parameters
import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.event.Glimpse

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Creates a snapshotter that given a list of topics and respective filters, subscribes and
 * listens for new glimpses on those topics.
 *
 * This class can also be inherited and overidden to access the received glimpses.
 *
 * A snapshotter is a class that enables the easy retrieval of values from different topics at the
 * time of a snapshot being taken, i.e. a single point in time where different values can be extracted
 * easily, collated and released.
 */
open class Snapshotter(
    /**
     * Topics to subscribe to. May contain filters if applicable.
     */
    var topics: List<String>,
    /**
     * Collection of topics and respective filters
     */
    var filters: Map<String, String>
) : ISnapshotter {
    private val ne: NumberEight = NumberEight()
    /**
     * Holds only the latest glimpse per topic. It is concurrent because subscription callbacks may
     * write while takeSnapshot reads.
     */
    private val state: ConcurrentMap<String, Glimpse<NEType>> = ConcurrentHashMap()

    /**
     * Helper data structure to indicate if the snapshotter is paused.
     */
    private var paused = AtomicBoolean(true)

    /**
     * Creates a new [Snapshotter] instance.
     */
    init { resume() }

    /**
     * compareAndSet makes repeated calls no-ops, so only the call that flips false to true
     * unsubscribes. Stored state is kept, so snapshots taken while paused return the last values.
     */
    override fun pause() {
        if (paused.compareAndSet(false, true))
            ne.unsubscribeFromAll()
    }

    /**
     * This is final because init calls it, and an override would run before the subclass is
     * constructed. paused starts true so that this first call subscribes. topics and filters are
     * read here, so later changes to them apply on the next resume.
     */
    final override fun resume() {
        if (paused.compareAndSet(true, false))
            // filters is keyed by the same strings as topics; a topic without an entry is
            // subscribed with an empty filter.
            topics.forEach { topic ->
                ne.subscribeTo(
                    topic,
                    Parameters.withFilter(filters[topic] ?: "")
                ) { glimpse ->
                    updateState(
                        topic,
                        glimpse
                    )
                }
            }
    }

    /**
     * Glimpses arriving after pause are dropped. Overrides that still want the value stored should
     * call super.
     */
    protected open fun updateState(topic: String, glimpse: Glimpse<NEType>) {
        if (paused.get())
            return
        state[topic] = glimpse
    }

    /**
     * Topics with no glimpse yet are absent. If two topics translate to the same key, toMap keeps
     * whichever comes last in iteration order.
     */
    override fun <R> takeSnapshot(translator: ITranslator<R>): Snapshot<R> {
        val state = state.map { (topic, glimpse) ->
            translator.translate(topic, glimpse)
        }.toMap()
        return Snapshot(state)
    }

    /**
     * Keys are the subscribed topic strings and values are serialized most probable entries.
     */
    override fun takeSnapshot(): Snapshot<String> = takeSnapshot(SerializingTranslator())

    /**
     * Holds a snapshot of the state
     */
    class Snapshot<R>(private val state: Map<String, R>) : ISnapshot<R> {
        // This map was built when the snapshot was taken, so later glimpses do not change it.
        override fun toDict(): Map<String, R> {
            return state
        }

        override fun toString(formatter: IFormatter<R>): String =
            formatter.format(state)

        // Compact JSON, because no indent is given.
        override fun toString(): String = JSONFormatter<R>().format(state)
    }

    /**
     * defaultFilters has one entry for each element of defaultTopics, keyed by the same strings.
     */
    companion object {
        /**
         * A list of default mainstream topics to listen for.
         */
        @JvmStatic
        val defaultTopics = listOf(
            "activity",
            "device_position",
            "indoor_outdoor",
            "place",
            "reachability",
            "situation",
            "time",
            "weather"
        )

        /**
         * Default filters
         */
        @JvmStatic
        val defaultFilters = mapOf(
            "activity" to Parameters.withFilter("movavg:20s|uniq"),
            "device_position" to Parameters.withFilter("movavg:10s|uniq"),
            "indoor_outdoor" to Parameters.withFilter("movavg:20s|uniq"),
            "place" to Parameters.withFilter("hyst:10s"),
            "reachability" to Parameters.withFilter("hyst:20s|uniq"),
            "situation" to Parameters.withFilter("hyst:20s|uniq"),
            "time" to Parameters.withFilter("uniq"),
            "weather" to Parameters.withFilter("uniq")
        )
    }
}
