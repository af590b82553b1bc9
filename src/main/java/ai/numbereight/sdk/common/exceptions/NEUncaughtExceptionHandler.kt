package ai.numbereight.sdk.common.exceptions

import ai.numbereight.sdk.common.Log

/**
 * Logs an uncaught exception through the SDK log while the daemon runs, then hands it to the
 * handler that was installed before.
 */
object NEUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
    private var previous: Thread.UncaughtExceptionHandler? = null

    @Synchronized
    fun register() {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    @Synchronized
    fun unregister() {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        previous = null
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("NumberEight", "Uncaught exception in thread ${thread.name}", throwable)
        previous?.uncaughtException(thread, throwable)
    }
}
