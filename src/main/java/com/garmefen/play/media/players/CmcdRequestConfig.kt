/*
 * Supplies CMCD request settings to Media3: it raises the requested throughput ceiling and passes
 * the player's stream query parameters as custom CMCD keys.
 */
package com.garmefen.play.media.players

import androidx.media3.exoplayer.upstream.CmcdConfiguration
import com.google.common.collect.ImmutableListMultimap

// Request configuration for CMCD data reporting.
// IMPLEMENTATION OF CUSTOM DATA REQUEST
class CmcdRequestConfig(
    private val player: SimpleExoStreamPlayer
) : CmcdConfiguration.RequestConfig {
    /**
     * The measured throughput is multiplied by five, so 2000 kbps gives 10000 kbps.
     */
    override fun getRequestedMaximumThroughputKbps(throughputKbps: Int): Int {
        return throughputKbps * 5
    }

    override fun getCustomData(): ImmutableListMultimap<@JvmSuppressWildcards String, @JvmSuppressWildcards String> {
        return player.getQueryParams()
    }
}
