/*
 * Liveness ranks how recently an audience was active and maps each value two ways: to a one-letter
 * code for extended ids and to a lowercase string for JSON. unserialize inverts serialize and
 * throws ParseException on an unknown string; Membership turns that into a JSONException.
 */
package ai.numbereight.audiences

import java.text.ParseException

/**
 * The liveness of an audience
 */
enum class Liveness {

    /**
     * Active right now
     */
    LIVE,
    /**
     * Active in the past day
     */
    HAPPENED_TODAY,
    /**
     * Active in the past week
     */
    HAPPENED_THIS_WEEK,
    /**
     * Active in the past month
     */
    HAPPENED_THIS_MONTH,
    /**
     * Active habitually
     */
    HABITUAL;

    /**
     * Single character code used in extended ids.
     */
    fun code(): Char {
        // The codes are distinct letters, so a Membership with id gender:male and
        // HAPPENED_THIS_WEEK gets the extended id gender:male|W.
        return when (this) {
            LIVE -> LIVE_CODE
            HAPPENED_TODAY -> TODAY_CODE
            HAPPENED_THIS_WEEK -> WEEK_CODE
            HAPPENED_THIS_MONTH -> MONTH_CODE
            HABITUAL -> HABITUAL_CODE
        }
    }

    /**
     * These strings must match the branches in unserialize one to one, or a serialized value will
     * not read back.
     */
    fun serialize(): String {
        return when (this) {
            LIVE -> "live"
            HAPPENED_TODAY -> "today"
            HAPPENED_THIS_WEEK -> "this_week"
            HAPPENED_THIS_MONTH -> "this_month"
            HABITUAL -> "habitual"
        }
    }

    companion object {

        private const val LIVE_CODE = 'L'
        private const val TODAY_CODE = 'T'
        private const val WEEK_CODE = 'W'
        private const val MONTH_CODE = 'M'
        private const val HABITUAL_CODE = 'H'

        @Throws(ParseException::class)
        fun unserialize(str: String): Liveness {
            // Matching is exact and case-sensitive, so "Live" or an empty string throws with error
            // offset 0.
            return when (str) {
                "live" -> Liveness.LIVE
                "today" -> Liveness.HAPPENED_TODAY
                "this_week" -> Liveness.HAPPENED_THIS_WEEK
                "this_month" -> Liveness.HAPPENED_THIS_MONTH
                "habitual" -> Liveness.HABITUAL
                else -> throw ParseException("Unknown Liveness type: $str", 0)
            }
        }
    }
}
