package com.garmefen.play.auto

import android.util.Log

/** Logs failures from the player-event subscription. */
internal object PlayerEventErrorLogger : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Log.e("AndroidAuto", "PlayerEvent subscription error: ${error.message}", error)
    }
}
