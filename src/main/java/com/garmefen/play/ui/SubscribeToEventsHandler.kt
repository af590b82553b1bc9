/*
 * Passes each received string to openCall on the held MainActivity.
 */
package com.garmefen.play.ui

internal class SubscribeToEventsHandler(
    private val activity: MainActivity,
) : (String) -> Unit {
    override fun invoke(s: String) {
        activity.openCall(s)
    }
}
