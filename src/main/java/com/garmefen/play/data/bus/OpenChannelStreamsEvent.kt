/*
 * A UIEvent holding a channel id; its shape matches OpenChannelEvent, but it is a distinct type.
 */
package com.garmefen.play.data.bus

class OpenChannelStreamsEvent(
    val channelId: String
) : UIEvent()
