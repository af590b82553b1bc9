package com.garmefen.play.ui.main.profile

/**
 * Same shape as ColorSetting: empty first ProfileElement argument, name returned by getName.
 */
data class HeaderSetting(private val name: String) : ProfileElement("", name) {
    override fun getName(): String {
        return name
    }
}
