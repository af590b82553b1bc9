package com.garmefen.play.statistics.v2

/**
 * Types of network errors for analytics.
 */
enum class V2NetworkErrorType(val value: String) {
    /**
     * Lowercase values are the strings sent in analytics events.
     */
    TIMEOUT("timeout"),
    NO_CONNECTION("no_connection"),
    SERVER_ERROR("server_error"),
    UNKNOWN("unknown");
}
