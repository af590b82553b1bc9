package ai.numbereight.sdk.common.authorization

import android.content.Context

/**
 * Asked by the daemon for Android permissions that the app declares but has not been granted.
 * Call [Resolver.resolve] once the user has answered, so the waiting sensors can start.
 */
interface AuthorizationChallengeHandler {
    interface Resolver {
        fun resolve()
    }

    fun requestAuthorization(context: Context, permissions: Array<String>, resolver: Resolver)
}
