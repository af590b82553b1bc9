package com.garmefen.play.ui.main.explore

import com.garmefen.play.model.Channel

/**
 * Wraps the com.garmefen.play.model Channel, not the Realm-backed Channel.
 */
open class ExploreContentChannel(open var content: Channel) : ExploreItem() {
}
