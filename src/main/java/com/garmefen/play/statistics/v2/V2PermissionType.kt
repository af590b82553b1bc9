/*
 * Names three permission kinds, each paired with its lowercase string value.
 */
package com.garmefen.play.statistics.v2

enum class V2PermissionType(val value: String) {
    NOTIFICATION("notification"),
    LOCATION("location"),
    MICROPHONE("microphone")
}
