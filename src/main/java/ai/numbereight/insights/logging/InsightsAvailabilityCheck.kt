/*
 * Runs as a coroutine body that checks whether the server accepts uploads from this app, then
 * reports the result to the callback as a flag and an optional exception.
 */
package ai.numbereight.insights.logging

import ai.numbereight.sdk.common.Log
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope

internal class InsightsAvailabilityCheck(
    private val store: InsightsUploader,
    private val config: InsightsLogger.DeviceData,
    private val callback: (Boolean, Exception?) -> Unit
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = check()

    suspend fun check() {
        try {
            // Throws if the package was not registered
            store.checkConnection(config)
            callback.invoke(true, null)
        } catch (e: CodedException) {
            Log.error(
                "InsightsLogger", "Example Insights cannot be recorded from this app - have you registered the app via https://console.example?",
                Bundle().apply {
                    putString("message", e.message)
                })
            callback.invoke(
                false,
                e
            )
        } catch (e: Exception) {
            Log.warn(
                tag = "InsightsLogger",
                msg = "An exception occurred while checking Insights.",
                meta = Bundle(),
                tr = e
            )
            callback.invoke(true, null)
        }
    }
}
