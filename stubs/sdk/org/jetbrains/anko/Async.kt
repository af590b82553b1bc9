/*
 * Stand-in for the part of Anko commons (org.jetbrains.anko) that the app calls: `doAsync { }` runs
 * its block on a background thread pool, `Context.runOnUiThread { }` runs its block on the main
 * thread. Anko is not served by any registry; plain java.util.concurrent and Handler do the work.
 */
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}

internal object MainThread {
    val handler = Handler(Looper.getMainLooper())
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = { it.printStackTrace() },
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            exceptionHandler?.invoke(e)
        }
    }
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else MainThread.handler.post { f() }
}
