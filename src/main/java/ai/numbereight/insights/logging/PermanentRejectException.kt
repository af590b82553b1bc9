package ai.numbereight.insights.logging

/**
 * Raised when the server permanently rejects an upload.
 */
class PermanentRejectException(code: Int, message: String) : ErrorCodeException(code, message)
