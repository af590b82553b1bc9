package ai.numbereight.sdk

/**
 * Subscription parameters: a filter chain for a topic, such as "hyst:3s|uniq". and() joins two
 * chains with "|"; the empty filter of SENSITIVITY_REAL_TIME passes every event as it comes.
 */
data class Parameters(val filter: String) {

    fun and(other: Parameters): Parameters =
            Parameters(listOf(filter, other.filter).filter { it.isNotEmpty() }.joinToString("|"))

    companion object {
        @JvmField
        val SENSITIVITY_REAL_TIME = Parameters("")

        @JvmStatic
        fun withFilter(filter: String): Parameters = Parameters(filter)
    }
}
