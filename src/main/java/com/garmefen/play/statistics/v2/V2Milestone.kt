package com.garmefen.play.statistics.v2

/**
 * Playback progress milestones.
 */
enum class V2Milestone(val value: String) {
    /**
     * Values include the percent sign and also form part of the stored milestone keys.
     */
    PERCENT_25("25%"),
    PERCENT_50("50%"),
    PERCENT_75("75%"),
    PERCENT_100("100%");

    companion object {
        /**
         * Converts an exact percentage into the corresponding milestone (if any).
         */
        fun fromPercent(percent: Int): V2Milestone? = when (percent) {
            // Only exact values match, so 49 or 51 give null.
            25 -> PERCENT_25
            50 -> PERCENT_50
            75 -> PERCENT_75
            100 -> PERCENT_100
            else -> null
        }
    }
}
