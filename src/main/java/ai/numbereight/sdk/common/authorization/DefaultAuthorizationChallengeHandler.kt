package ai.numbereight.sdk.common.authorization

import android.content.Context

/**
 * Asks the user nothing: it resolves at once, so only the sensors whose permissions are already
 * granted start.
 */
class DefaultAuthorizationChallengeHandler : AuthorizationChallengeHandler {
    override fun requestAuthorization(
            context: Context,
            permissions: Array<String>,
            resolver: AuthorizationChallengeHandler.Resolver
    ) {
        resolver.resolve()
    }
}
