/*
 * Mutable pair of a stream and a playback position, with the position as a Long.
 */
package com.garmefen.play.media

class ProgressEvent(var stream: StreamInfo?, var position: Long)
