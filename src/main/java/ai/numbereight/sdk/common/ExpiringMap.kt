/*
 * A mutable map whose entries expire a fixed time after they were last put, measured on the
 * elapsed-realtime clock. Writes record a per-key timestamp in a parallel map. Most reads first
 * call evictExpired, which removes aged keys through remove, so the removal listener fires for
 * each expired entry. Each public method synchronizes on the map. The Builder converts durations
 * to milliseconds and, given a positive sweep delay, schedules a single eviction pass on a Timer.
 */
package ai.numbereight.sdk.common

import android.os.SystemClock
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * expiryTime is in milliseconds; zero or less disables expiry, because evictExpired requires
 * expiryTime > 0.
 */
internal class ExpiringMap<K, V> private constructor(
    private val removalListener: ((key: K, value: V) -> Unit)?,
    private val expiryTime: Long
) : MutableMap<K, V> {

    class Builder<K, V>() {

        private var removalListener: ((K, V) -> Unit)? = null
        private var sweepDelay: Long = 0
        private var expiryTime: Long = 0

        fun setRemovalListener(listener: (K, V) -> Unit): Builder<K, V> {
            removalListener = listener
            return this
        }

        fun setSweepDelay(duration: Long, unit: TimeUnit): Builder<K, V> {
            // Stored in milliseconds; for example, 2 MINUTES becomes 120000.
            sweepDelay = TimeUnit.MILLISECONDS.convert(duration, unit)
            return this
        }

        fun setExpiryTime(duration: Long, unit: TimeUnit): Builder<K, V> {
            expiryTime = TimeUnit.MILLISECONDS.convert(duration, unit)
            return this
        }

        fun build(): ExpiringMap<K, V> {
            val map = ExpiringMap<K, V>(removalListener, expiryTime)
            // The default of zero means no sweep. Otherwise the sweep runs once, sweepDelay ms
            // after build, and the timer is then stopped, so later expiry happens only lazily on
            // reads.
            if (sweepDelay > 0) {
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            EvictionTask(map).run()
                        } finally {
                            // Cancelling in finally ends the Timer thread even if eviction throws.
                            timer.cancel()
                        }
                    }
                }, sweepDelay)
            }
            return map
        }
    }

    private val store = mutableMapOf<K, V>()
    /**
     * Put time per key in elapsedRealtime milliseconds; put, putAll and remove keep it in step
     * with store.
     */
    private val timestamps = mutableMapOf<K, Long>()

    /**
     * Go through every key and remove those that have expired.
     */
    @Synchronized
    private fun evictExpired() {
        val currentTime = SystemClock.elapsedRealtime()
        // Keys are gathered first because remove changes timestamps, and changing it while
        // iterating would throw ConcurrentModificationException.
        val expiredKeys = mutableMapOf<K, Long>()

        timestamps.forEach { (key, timestamp) ->
            val expired = expiryTime > 0 && timestamp + expiryTime <= currentTime
            if (expired) {
                expiredKeys[key] = timestamp
            }
        }

        expiredKeys.forEach { (key, _) ->
            remove(key)
        }
    }

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = entryList()

    @Synchronized
    fun keys(): MutableSet<K> {
        evictExpired()
        // Returns the live key view of the backing map, so later changes show through it.
        return store.keys
    }

    override val keys: MutableSet<K>
        get() = keys()

    @Synchronized
    fun count(): Int {
        evictExpired()
        return store.count()
    }

    override val size: Int
        get() = count()

    @Synchronized
    fun valueList(): MutableCollection<V> {
        evictExpired()
        return store.values
    }

    override val values: MutableCollection<V>
        get() = valueList()

    @Synchronized
    fun entryList(): MutableSet<MutableMap.MutableEntry<K, V>> {
        evictExpired()
        return store.entries
    }

    @Synchronized
    override fun clear() {
        // Each key goes through remove so the listener sees every cleared entry; toList copies
        // first so that store is not modified while it is iterated.
        store.toList().forEach { (key, _) -> this.remove(key) }
    }

    @Synchronized
    override fun containsKey(key: K): Boolean {
        evictExpired()
        return store.containsKey(key)
    }

    @Synchronized
    override fun containsValue(value: V): Boolean {
        evictExpired()
        return store.containsValue(value)
    }

    @Synchronized
    override fun get(key: K): V? {
        evictExpired()
        return store[key]
    }

    @Synchronized
    override fun isEmpty(): Boolean {
        evictExpired()
        return store.isEmpty()
    }

    @Synchronized
    override fun put(key: K, value: V): V? {
        // Putting an existing key again overwrites its timestamp, which restarts its expiry.
        timestamps[key] = SystemClock.elapsedRealtime()

        return store.put(key, value)
    }

    @Synchronized
    override fun putAll(from: Map<out K, V>) {
        val now = SystemClock.elapsedRealtime()
        val fromTimestamps: MutableMap<K, Long> = mutableMapOf()
        // Every key in the batch gets the same timestamp.
        from.keys.forEach { fromTimestamps[it] = now }

        timestamps.putAll(fromTimestamps)
        store.putAll(from)
    }

    @Synchronized
    override fun remove(key: K): V? = store.remove(key)?.also {
        timestamps.remove(key)
        removalListener?.invoke(key, it)
    }

    private class EvictionTask<K, V>(private val map: ExpiringMap<K, V>) : TimerTask() {
        override fun run() = evictFrom(map)
    }

    companion object {

        fun <K, V> evictFrom(map: ExpiringMap<K, V>) {
            map.evictExpired()
        }
    }
}
