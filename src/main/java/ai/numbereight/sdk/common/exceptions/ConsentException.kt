package ai.numbereight.sdk.common.exceptions

/**
 * Thrown or reported when NumberEight or a module lacks the consent it needs to run.
 */
class ConsentException(message: String? = null) : Exception(message)
