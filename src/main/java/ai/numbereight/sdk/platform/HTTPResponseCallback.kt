package ai.numbereight.sdk.platform

/**
 * A request callback in two parts. HTTPService reports a failed transport as a response with
 * status 500, so every answer reaches onResponse.
 */
internal interface HTTPResponseCallback : HTTPService.RequestCallback {
    fun onResponse(httpResponse: HTTPResponse?)

    fun onException(e: Exception?)

    override fun call(response: HTTPResponse) = onResponse(response)
}
