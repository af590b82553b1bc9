/*
 * Wraps a Realm-backed Channel as an ExploreItem, exposing it through content.
 */
package com.garmefen.play.ui.main.explore

import com.garmefen.play.data.realm.model.Channel

open class ExploreContentChannelRealm(open var content: Channel) : ExploreItem() {
}
