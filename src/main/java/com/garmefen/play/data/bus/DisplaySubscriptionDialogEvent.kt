/*
 * A UIEvent carrying four non-null strings: station id and name, stream id, phone.
 */
package com.garmefen.play.data.bus

class DisplaySubscriptionDialogEvent(val stationId:String, val stationName:String, val streamId:String,val phone:String):UIEvent() {

}
