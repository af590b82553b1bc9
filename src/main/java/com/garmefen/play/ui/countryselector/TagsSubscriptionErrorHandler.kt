package com.garmefen.play.ui.countryselector

/**
 * Error handler for tags subscription
 */
internal object TagsSubscriptionErrorHandler : (Throwable) -> Unit {
    /**
     * Any Throwable passed here is dropped without logging or rethrowing.
     */
    override fun invoke(error: Throwable) {
        // Errors are ignored
    }
}
