package com.garmefen.play.auto

import android.util.Log

/** Logs failures from the playback-progress subscription. */
internal object PlayerProgressErrorLogger : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Log.e("AndroidAuto", "Progress subscription error: ${error.message}", error)
    }
}
