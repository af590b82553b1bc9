/*
 * Names three search result kinds, each paired with a lowercase string value.
 */
package com.garmefen.play.statistics.v2

enum class V2ResultType(val value: String) {
    STATION("station"),
    PODCAST("podcast"),
    EPISODE("episode")
}
