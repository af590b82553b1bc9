/*
 * A UIEvent that carries one non-null channel id string to subscribers.
 */
package com.garmefen.play.data.bus

class ChannelUpdatedEvent(val channelId:String) : UIEvent() {

}
