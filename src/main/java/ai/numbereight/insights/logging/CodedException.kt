/*
 * Exception that carries a numeric code, passed with the message to ErrorCodeException.
 */
package ai.numbereight.insights.logging

class CodedException(code: Int, message: String) : ErrorCodeException(code, message)
