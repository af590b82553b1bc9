/*
 * A UIEvent holding a channel id as a plain, non-null String.
 */
package com.garmefen.play.data.bus

class OpenChannelEvent(
    val channelId: String
) : UIEvent()
