/*
 * A field-less UIEvent subtype; receiving it is the whole message.
 */
package com.garmefen.play.data.bus

class OpenAllDownloadedStreamsEvent : UIEvent()
