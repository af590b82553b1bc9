/*
 * Error callback logging failures to receive a bus event at error level.
 */
package com.garmefen.play.ui

import android.util.Log

internal object SubscribeToEventsErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Log.e(TAG,"Could not retrieve bus event", e)
    }
}
