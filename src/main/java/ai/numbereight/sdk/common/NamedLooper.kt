/*
 * Owns a daemon thread that runs a Looper, started lazily on first read of looper; handler and
 * thread are derived from it. LooperCreator starts the thread and blocks the caller on a condition
 * until the new thread has prepared its Looper and published it. core and daemon look up shared
 * instances by name in ThreadRegistry, which creates them on first access.
 */
package ai.numbereight.sdk.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class NamedLooper(name: String, priority: Int) {
    companion object {
        fun core(): NamedLooper = ThreadRegistry.registry.getValue("NE Core")
        val daemon: NamedLooper get() = ThreadRegistry.registry.getValue("NE Daemon")
    }

    val looper: Looper by lazy(LazyThreadSafetyMode.SYNCHRONIZED, LooperCreator(name, priority))

    val handler: Handler by lazy(LazyThreadSafetyMode.PUBLICATION) {
        Handler(looper)
    }

    val thread: Thread by lazy(LazyThreadSafetyMode.PUBLICATION) { looper.thread }

    private class LooperCreator internal constructor(
        private val name: String,
        private val priority: Int
    ) : () -> Looper {

        override fun invoke(): Looper {
            var looper: Looper? = null
            val lock = ReentrantLock()
            val ready = lock.newCondition()
            lock.withLock {
                kotlin.concurrent.thread(
                    name = name,
                    isDaemon = true,
                    priority = priority
                ) {
                    Looper.prepare()

                    lock.withLock {
                        looper = Looper.myLooper()
                        ready.signal()
                    }

                    Looper.loop()
                }

                // await runs inside the lock that the new thread needs before it can signal, so
                // the signal cannot arrive before the wait begins.
                ready.await()
            }

            // The main looper is returned only if no looper was published.
            return looper ?: Looper.getMainLooper()
        }
    }
}
