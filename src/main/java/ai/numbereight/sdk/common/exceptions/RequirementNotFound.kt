package ai.numbereight.sdk.common.exceptions

/**
 * Thrown by the native core when a compound sensor requires a topic that nothing publishes.
 */
class RequirementNotFound(message: String? = null) : Exception(message)
