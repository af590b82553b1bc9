package com.garmefen.play.ui.main.profile

/**
 * ProfileElement gets an empty first argument and the name given here.
 */
data class ColorSetting(override val name: String) : ProfileElement("", name)
