/*
 * Callbacks telling an implementer when a call is joined or ended.
 */
package com.garmefen.play.media.broadcast

interface LiveCallUIListener {
    fun onJoined()
    fun onCallEnded()
}
