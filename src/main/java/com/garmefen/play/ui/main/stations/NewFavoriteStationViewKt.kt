/*
 * Holds the border color drawn around circular station logos.
 */
@file:JvmName("NewFavoriteStationViewKt")

package com.garmefen.play.ui.main.stations

import android.graphics.Color

val borderColor = Color.parseColor("#FFB800")
