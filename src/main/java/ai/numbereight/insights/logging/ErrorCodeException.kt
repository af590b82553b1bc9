package ai.numbereight.insights.logging

/**
 * Records a coded exception to notify of an error when communicating with the server.
 */
open class ErrorCodeException(val code: Int, message: String) :
    RuntimeException("$code - $message")
