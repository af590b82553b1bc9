package ai.numbereight.sdk.common.exceptions

/**
 * Reported by the native core through AuthService.AuthCallback when the API key check fails.
 */
class AuthException(message: String? = null) : Exception(message)
