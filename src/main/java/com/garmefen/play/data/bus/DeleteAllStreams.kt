/*
 * A UIEvent without payload; subscribers act on the type alone.
 */
package com.garmefen.play.data.bus

class DeleteAllStreams : UIEvent()
