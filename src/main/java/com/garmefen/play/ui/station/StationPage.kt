/*
 * Lists the station tabs, each tied to a string resource for its title.
 */
package com.garmefen.play.ui.station

import androidx.annotation.StringRes

import com.garmefen.play.R

enum class StationPage(@get:StringRes val title: Int) {
    VIDEO(R.string.an_station_video),
    AUDIO(R.string.an_station_audio),
    CHAT(R.string.an_chat)
}
