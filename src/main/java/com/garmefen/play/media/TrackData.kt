package com.garmefen.play.media

/**
 * Title of the track now playing (the stream's ICY title, the station name or the ad label). Its
 * text form is the title itself.
 */
class TrackData(val title: String) {
    override fun toString(): String = title
}
