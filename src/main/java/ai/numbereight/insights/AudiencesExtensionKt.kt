package ai.numbereight.insights

/**
 * Allows access to get and set the cached Audience state in an extension-like manner.
 * @suppress
 */
val Insights.ext: AudiencesExtension
    get() = AudiencesExtension
