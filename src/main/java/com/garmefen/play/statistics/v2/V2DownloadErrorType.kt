package com.garmefen.play.statistics.v2

/**
 * Types of download errors for analytics.
 */
enum class V2DownloadErrorType(val value: String) {
    NETWORK("network"),
    STORAGE("storage"),
    CANCELLED("cancelled"),
    /**
     * Shares the value "cancelled" with CANCELLED, so the two look the same in reported data.
     */
    USER_CANCELLED("cancelled"),
    UNKNOWN("unknown");
}
