package com.garmefen.play.ui.countryselector

import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.statistics.StatisticsManager

/**
 * Listener for adding channel to favorites
 */
internal class ChannelUpdateAddFavorite(
    private val clickedItem: Any
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        StatisticsManager.getInstance().trackChannelFavoriteAction(channel)
        // clickedItem must be a com.garmefen.play.model.Channel or the cast throws; its id is marked
        // favorite.
        ChannelsManager.getInstance().setFavoriteStatus((clickedItem as com.garmefen.play.model.Channel).id, true)
    }
}
