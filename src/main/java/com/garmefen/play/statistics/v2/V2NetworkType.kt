/*
 * Lists connection kinds, each with the lowercase string reported to analytics.
 */
package com.garmefen.play.statistics.v2

/**
 * Types of network.
 */
enum class V2NetworkType(val value: String) {
    /**
     * Ethernet connections are also reported as WIFI.
     */
    WIFI("wifi"),
    MOBILE("mobile"),
    /**
     * Only this value makes isNetworkAvailable return false.
     */
    NONE("none"),
    UNKNOWN("unknown");
}
