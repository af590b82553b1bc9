/*
 * Given a non-empty stream list, sets the launched flag and hands the first stream to the player.
 * Given an empty one, it asks ApplicationsManager to refresh resources for resourceId. A filter
 * holding the same BooleanRef then blocks later lists.
 */
package com.garmefen.play.ui

import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import kotlin.jvm.internal.Ref

internal class OpenTargetsHandler(
    val playerLaunched: Ref.BooleanRef,
    val resourceId: String,
) : (List<Stream>) -> Unit {
    override fun invoke(list: List<Stream>) {
        if (list.isNotEmpty()) {
            playerLaunched.element = true
            PlayerManager.instance.onStreamSelected(list.first())
        } else {
            ApplicationsManager.INSTANCE.refreshPlayerResources(resourceId)
        }
    }
}
