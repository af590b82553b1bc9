/*
 * Callbacks an implementer receives for connect, disconnect and call-ended changes.
 */
package com.garmefen.play.media.broadcast

interface ConnectionUIListener {
    fun zenoLiveDidConnect()
    fun zenoLiveDidDisconnect()
    fun zenoLiveCallEnded()
}
