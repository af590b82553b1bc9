package com.garmefen.play.statistics.v2

/**
 * Types of notification types for push notification events.
 */
enum class V2NotificationType(val value: String) {
    /**
     * Lowercase values are the strings sent in push notification events.
     */
    NEW_EPISODE("new_episode"),
    LIVE_SHOW("live_show"),
    PROMO("promo"),
    OTHER("other");
}
