package com.garmefen.play.statistics.v2

/**
 * Content types for analytics.
 */
enum class V2ContentType(val value: String) {
    /**
     * Lowercase values are the strings sent in analytics events.
     */
    STATION("station"),
    PODCAST("podcast"),
    EPISODE("episode");
}
