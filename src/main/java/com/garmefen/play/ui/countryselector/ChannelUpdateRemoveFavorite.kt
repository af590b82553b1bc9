package com.garmefen.play.ui.countryselector

import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager

/**
 * Listener for removing channel from favorites
 */
internal class ChannelUpdateRemoveFavorite(
    private val clickedItem: Any
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        StatisticsManager.getInstance().trackChannelFavoriteAction(channel)
        // clickedItem must be a com.garmefen.play.model.Channel, else the cast throws; its id, not
        // channel.id, is un-favorited.
        ChannelsManager.getInstance().setFavoriteStatus((clickedItem as com.garmefen.play.model.Channel).id, false)
        StatisticsManager.getInstance().trackOnBoardingAction(Event.NameEnum.ADD_CHANNEL_FAVORITE, channel.id)
    }
}
