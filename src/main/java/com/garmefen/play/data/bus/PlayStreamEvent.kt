/*
 * A UIEvent whose streamId is a var, so any holder can reassign it.
 */
package com.garmefen.play.data.bus

class PlayStreamEvent(
    var streamId: String
) : UIEvent()
