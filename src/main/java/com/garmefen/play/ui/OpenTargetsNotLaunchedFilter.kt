package com.garmefen.play.ui

import com.garmefen.play.data.realm.model.Stream
import kotlin.jvm.internal.Ref

// Lets updates through only until the player has been launched.
internal class OpenTargetsNotLaunchedFilter(
    val playerLaunched: Ref.BooleanRef,
) : (List<Stream>) -> Boolean {
    /**
     * Once playerLaunched is true, every later list is rejected, whatever its contents.
     */
    override fun invoke(list: List<Stream>): Boolean = !playerLaunched.element
}
