/*
 * Adapts a Kotlin lambda to AuthService.AuthCallback, forwarding each authUpdated success flag and
 * exception unchanged.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.common.exceptions.AuthException

internal class AuthCallbackAdapter(private val callback: (Boolean, AuthException?) -> Unit) : AuthService.AuthCallback {
    override fun authUpdated(success: Boolean, ex: AuthException?) {
        callback(success, ex)
    }
}
