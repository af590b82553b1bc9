/*
 * Describes one settings row: click id, title, icon, link, subtitle and optional switch.
 */
package com.garmefen.play.ui.main.profile

data class ProfileSetting(override val id: String, override val name: String, val imgResource: Int, val url: String = "", val subTitle: String = "", val switcher: Boolean = false) : ProfileElement(id = id, name = name)
