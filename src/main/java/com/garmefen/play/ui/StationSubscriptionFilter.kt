package com.garmefen.play.ui

import com.garmefen.play.data.realm.model.Station
import kotlin.jvm.internal.Ref

// Lets updates through only until a live stream has been started.
internal class StationSubscriptionFilter(
    val streamLaunched: Ref.BooleanRef,
) : (List<Station>) -> Boolean {
    /**
     * Once streamLaunched is true, every later list is rejected, whatever its contents.
     */
    override fun invoke(list: List<Station>): Boolean = !streamLaunched.element
}
