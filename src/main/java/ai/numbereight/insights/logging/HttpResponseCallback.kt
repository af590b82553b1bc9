/*
 * Lets coroutines use the callback-based HTTP service by resuming a suspended continuation with
 * the response when the request completes.
 */
package ai.numbereight.insights.logging

import ai.numbereight.sdk.platform.HTTPResponse
import ai.numbereight.sdk.platform.HTTPService
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class HttpResponseCallback(
    private val continuation: CancellableContinuation<HTTPResponse>
) : HTTPService.RequestCallback {
    override fun call(response: HTTPResponse) {
        continuation.resume(response)
    }
}
