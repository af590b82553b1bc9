/*
 * Logging facade in the shape of android.util.Log. Every short and long form ends in println,
 * which turns the meta Bundle and any Throwable into one JSON string and passes it, with priority,
 * tag and message, to printlnNative. The object's init calls NumberEight.load() and then the
 * external register before any logging call runs. forwardHandlers writes each line to the platform
 * log and then to every registered handler. Registering, unregistering and forwarding all run as
 * posts to one main-looper Handler, so the handler list is touched only on the main thread and in
 * post order.
 */
package ai.numbereight.sdk.common

import ai.numbereight.sdk.NumberEight

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import java.io.File

import org.json.JSONObject

object Log {
    /**
     * The list is not synchronized. This is safe only because every read and write happens inside
     * callbackHandler.post, so the list must not be touched directly from other threads.
     */
    private val handlers = mutableListOf<(Int, String, String) -> Unit>()
    /**
     * Posts run in the order they are queued. A handler registered after a forwarded line was
     * posted does not receive that line.
     */
    private val callbackHandler = Handler(Looper.getMainLooper())

    // Android log priority levels.
    const val VERBOSE = 2
    const val DEBUG = 3
    const val INFO = 4
    const val WARN = 5
    const val ERROR = 6
    const val ASSERT = 7

    /**
     * Used only by isLoggable. VERBOSE (2) and DEBUG (3) are below INFO (4) and are always
     * reported as not loggable.
     */
    const val MIN_LOG_LEVEL = INFO

    init {
        NumberEight.load()
        register()
    }

    @JvmStatic
    fun verbose(tag: String, msg: String, meta: Bundle = Bundle(), tr: Throwable? = null): Int {
        return println(VERBOSE, tag, msg, meta, tr)
    }

    @JvmStatic
    fun v(tag: String, msg: String): Int {
        return verbose(tag, msg)
    }

    @JvmStatic
    fun v(tag: String, msg: String, tr: Throwable): Int {
        return verbose(tag, msg, Bundle(), tr)
    }

    @JvmStatic
    fun debug(tag: String, msg: String, meta: Bundle = Bundle(), tr: Throwable? = null): Int {
        return println(DEBUG, tag, msg, meta, tr)
    }

    @JvmStatic
    fun d(tag: String, msg: String): Int {
        return debug(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String, tr: Throwable): Int {
        return debug(tag, msg, Bundle(), tr)
    }

    @JvmStatic
    fun info(tag: String, msg: String, meta: Bundle = Bundle(), tr: Throwable? = null): Int {
        return println(INFO, tag, msg, meta, tr)
    }

    @JvmStatic
    fun i(tag: String, msg: String): Int {
        return info(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String, tr: Throwable? = null): Int {
        return info(tag, msg, Bundle(), tr)
    }

    @JvmStatic
    fun warn(tag: String, msg: String, meta: Bundle = Bundle(), tr: Throwable? = null): Int {
        return println(WARN, tag, msg, meta, tr)
    }

    @JvmStatic
    fun w(tag: String, msg: String): Int {
        return warn(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, tr: Throwable): Int {
        return warn(tag, "", Bundle(), tr)
    }

    @JvmStatic
    fun w(tag: String, msg: String, tr: Throwable): Int {
        return warn(tag, msg, Bundle(), tr)
    }

    @JvmStatic
    fun error(tag: String, msg: String, meta: Bundle = Bundle(), tr: Throwable? = null): Int {
        return println(ERROR, tag, msg, meta, tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String): Int {
        return error(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable): Int {
        return error(tag, msg, Bundle(), tr)
    }

    fun println(priority: Int, tag: String, msg: String, meta: Bundle, tr: Throwable?): Int {
        val json = JSONObject()
        val keys = meta.keySet()
        for (key in keys) {
            try {
                // If wrapping or putting a value throws, that key is left out and a single
                // "invalid": true is set instead. Several bad keys still produce just one flag,
                // for example {"a":1,"invalid":true}.
                json.put(key, JSONObject.wrap(meta.get(key)))
            } catch (t: Throwable) {
                json.put("invalid", true)
            }
        }
        if (tr != null) {
            try {
                val exceptionJSON = JSONObject()
                // Class.toString gives text such as "class java.lang.IllegalStateException". With
                // org.json, a null message adds no "message" key.
                exceptionJSON.put("type", tr::class.java.toString())
                exceptionJSON.put("message", tr.message)
                exceptionJSON.put("stack", tr.stackTraceToString())
                json.put("exception", exceptionJSON)
            } catch (t: Throwable) {
                // If building the exception object fails, a fresh object holding only "invalid":
                // true replaces it, so half-filled exception fields are never sent.
                val exceptionJSON = JSONObject()
                exceptionJSON.put("invalid", true)
                json.put("exception", exceptionJSON)
            }
        }
        // With an empty Bundle and no Throwable this is "{}". printlnNative therefore gets a
        // non-null meta from this path, even though its parameter allows null.
        val data = json.toString()
        return printlnNative(priority, tag, msg, data)
    }

    @Deprecated(message = "Use println instead", replaceWith = ReplaceWith("this.println(priority, tag, msg, Bundle(), tr)", "android.os.Bundle"))
    fun printlns(bufID: Int, priority: Int, tag: String, msg: String, tr: Throwable): Int {
        return println(priority, tag, msg, Bundle(), tr)
    }

    @JvmStatic
    fun getStackTraceString(tr: Throwable?): String {
        return android.util.Log.getStackTraceString(tr)
    }

    @Deprecated(message = "Use error instead", replaceWith = ReplaceWith("error(tag, tr.message ?: \"\", Bundle(), tr)", "ai.numbereight.sdk.common.Log.error", "android.os.Bundle"))
    @JvmStatic
    fun wtf(tag: String, tr: Throwable): Int {
        return error(tag, tr.message ?: "", Bundle(), tr)
    }

    @Deprecated(message = "Use error instead", replaceWith = ReplaceWith("error(tag, tr.message ?: \"\", Bundle(), tr)", "ai.numbereight.sdk.common.Log.error", "android.os.Bundle"))
    @JvmStatic
    fun wtf(tag: String, msg: String): Int {
        return error(tag, msg)
    }

    @Deprecated(message = "Use error instead", replaceWith = ReplaceWith("error(tag, tr.message ?: \"\", Bundle(), tr)", "ai.numbereight.sdk.common.Log.error", "android.os.Bundle"))
    @JvmStatic
    fun wtf(tag: String, msg: String, tr: Throwable): Int {
        return error(tag, msg, Bundle(), tr)
    }

    @JvmStatic
    fun isLoggable(tag: String, level: Int): Boolean {
        // Levels below MIN_LOG_LEVEL return false without asking the platform. Levels at or above
        // it use the platform's per-tag check.
        return if (level >= MIN_LOG_LEVEL) {
            android.util.Log.isLoggable(tag, level)
        } else false
    }

    @Deprecated(message = "Use error instead", replaceWith = ReplaceWith("error(tag, tr.message ?: \"\", Bundle(), tr)", "ai.numbereight.sdk.common.Log.error", "android.os.Bundle"))
    @JvmStatic
    fun wtfStack(tag: String, msg: String): Int = error(tag, msg)

    @JvmStatic
    fun registerLogHandler(handler: (level: Int, tag: String, msg: String) -> Unit) {
        // Registration is asynchronous even when called on the main thread, so the handler does
        // not see lines whose forwarding posts were queued before this one.
        callbackHandler.post {
            handlers.add(handler)
        }
    }

    @JvmStatic
    fun unregisterLogHandler(handler: (level: Int, tag: String, msg: String) -> Unit) {
        callbackHandler.post {
            // Removal goes by equals, which for a plain Kotlin lambda means identity. The caller
            // must pass the same instance it registered, because a new but equal-looking lambda
            // matches nothing.
            handlers.remove(handler)
        }
    }

    private fun forwardHandlers(level: Int, tag: String, msg: String) {
        callbackHandler.post {
            // The platform log gets the line first, whether or not any handlers are registered.
            android.util.Log.println(level, tag, msg)
            handlers.forEach {
                try {
                    it.invoke(level, tag, msg)
                } catch (t: Throwable) {
                    // A failing handler must not stop the others.
                }
            }
        }
    }


    private external fun register()
    /**
     * meta is the JSON text built by println.
     */
    private external fun printlnNative(priority: Int, tag: String, msg: String, meta: String?): Int

    private const val writingToFile = false
    private const val DEFAULT_FILE_NAME = "numbereight/logs.txt"
    external fun getWritingToFile(): Boolean
    external fun writeToFile() // writes to the default logging file
    external fun unsetFile() // stops writing to the logging file
    external fun clear() // clears contents of the logging file

    fun writeToFile(context: Context) {
        writeToFile()
    }

    fun writeToFile(file: File) { throw Error("Not yet implemented. Please use writeToFile() instead.") }
}
