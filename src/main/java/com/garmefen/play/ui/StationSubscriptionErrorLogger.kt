/*
 * Error callback logging failures to get a station for live playback, at error level.
 */
package com.garmefen.play.ui

import android.util.Log

internal object StationSubscriptionErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Log.e(TAG, "Failed to get station for live stream", e)
    }
}
