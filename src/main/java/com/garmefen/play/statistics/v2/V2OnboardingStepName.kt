/*
 * Maps the four onboarding steps to lowercase string values and turns a 1-based step number back
 * into its step.
 */
package com.garmefen.play.statistics.v2

enum class V2OnboardingStepName(val value: String) {
    COUNTRY("country"),
    STATIONS("stations"),
    PODCASTS("podcasts"),
    SUMMARY("summary");
    
    companion object {
        /**
         * Converts onboarding step number (1-4) to step name
         */
        fun fromStepNumber(step: Int): V2OnboardingStepName {
            // Any number outside 1 to 4, such as 0 or 5, gives COUNTRY instead of failing.
            return when (step) {
                1 -> COUNTRY
                2 -> STATIONS
                3 -> PODCASTS
                4 -> SUMMARY
                else -> COUNTRY // Default fallback
            }
        }
    }
}
