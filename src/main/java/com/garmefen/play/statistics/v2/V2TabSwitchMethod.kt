/*
 * Two ways of switching tabs, tap and swipe, each with a lowercase string value.
 */
package com.garmefen.play.statistics.v2

enum class V2TabSwitchMethod(val value: String) {
    TAP("tap"),
    SWIPE("swipe")
}
