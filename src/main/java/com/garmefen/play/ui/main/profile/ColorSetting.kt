package com.garmefen.play.ui.main.profile

/**
 * ProfileElement gets an empty first argument; getName returns the name given here.
 */
data class ColorSetting(private val name: String) : ProfileElement("", name) {
    override fun getName(): String {
        return name
    }
}
