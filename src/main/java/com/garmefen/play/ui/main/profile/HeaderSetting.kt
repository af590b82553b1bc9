package com.garmefen.play.ui.main.profile

/**
 * Same shape as ColorSetting: empty first ProfileElement argument and the name given here.
 */
data class HeaderSetting(override val name: String) : ProfileElement("", name)
