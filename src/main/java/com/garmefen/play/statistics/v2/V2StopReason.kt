/*
 * Names five reasons for stopping, each with a lowercase string in value.
 */
package com.garmefen.play.statistics.v2

enum class V2StopReason(val value: String) {
    USER_ACTION("user_action"),
    ERROR("error"),
    COMPLETED("completed"),
    INTERRUPTED("interrupted"),
    SLEEP_TIMER("sleep_timer")
}
