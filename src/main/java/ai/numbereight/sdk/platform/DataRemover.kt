package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import android.content.Context

/**
 * Clears any data held on disk, including log files, and asks every
 * data provider to remove its data.
 *
 * @param context - Context
 */
internal fun NumberEight.Companion.clearData(context: Context) {
    // Log files are cleared first. Each data provider then removes its own data using the same
    // context.
    Log.clear()
    ServiceManager.runWithContext(context)
    for (provider in dataProviders) {
        provider.performDataRemoval(context)
    }
}
