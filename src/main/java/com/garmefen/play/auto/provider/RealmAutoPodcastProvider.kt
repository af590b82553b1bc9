/*
 * Supplies the podcast and episode lists for the car media browser by querying Realm, with each
 * call running on Dispatchers.IO. Every method opens its own Realm instance, maps the query
 * results into AutoItem, and closes the instance in finally, so calls share no state. Any
 * Exception makes the method return an empty list instead of propagating. Channels become PODCAST
 * items through the companion toAutoItem extension, and streams become EPISODE items built inline.
 * downloadedEpisodes first waits up to three seconds for the DownloadManager's downloaded IDs,
 * then resolves each ID against Realm.
 */
package com.garmefen.play.auto.provider

import android.util.Log
import com.garmefen.play.Utils
import com.garmefen.play.auto.model.AutoItem
import com.garmefen.play.auto.model.AutoItemKind
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Implementation of [AutoPodcastProvider] backed by Realm and DownloadManager.
 * All DB work is performed on Dispatchers.IO.
 */
class RealmAutoPodcastProvider : AutoPodcastProvider {

    /**
     * Returns every channel flagged favorite in the order the query yields them, since no sort is
     * applied.
     */
    override suspend fun favoritePodcasts(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            realm.query(Channel::class, "favorite == true")
                .find()
                .map { it.toAutoItem() }
        } catch (e: Exception) {
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * Recommended channels in ascending recommendedOrder, minus any channel already in favorites.
     * For example, with orders 0, 1 and 2 where channel 1 is a favorite, the result holds 0 then
     * 2.
     */
    override suspend fun recommendedPodcasts(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            // IDs des podcasts déjà en favoris — à exclure des recommandations
            val favoriteIds = realm.query(Channel::class, "favorite == true")
                .find()
                .mapNotNull { it.id }
                .toSet()

            // A recommendedOrder of -1 or lower keeps a channel out of the recommendations
            // entirely.
            realm.query(Channel::class, "recommendedOrder > -1")
                .sort("recommendedOrder")
                .find()
                .filter { it.id !in favoriteIds }
                .map { it.toAutoItem() }
        } catch (e: Exception) {
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * Lists new, non-live episodes from favorite channels, newest date first, with at most one
     * episode per channel and at most 20 items.
     */
    override suspend fun newEpisodes(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            val result = mutableListOf<AutoItem>()
            val seenChannelIds = mutableSetOf<String>()
            realm.query(Stream::class, "channelRef.favorite == true AND live == false AND isNew == true")
                .sort("date", Sort.DESCENDING)
                .find()
                .forEach { stream ->
                    val channel = stream.channelRef?.firstOrNull() ?: return@forEach
                    // Streams with no linked channel, or a channel with a null id, are skipped
                    // rather than grouped together.
                    val channelId = channel.id ?: return@forEach
                    // The sort is by date descending, so the first stream seen for a channel is
                    // its newest. For example, A(Mon), A(Sun), B(Sat) yields A(Mon) and B(Sat).
                    if (channelId in seenChannelIds) return@forEach
                    seenChannelIds.add(channelId)
                    result.add(
                        AutoItem(
                            id = stream.id ?: "",
                            title = stream.name ?: "",
                            subtitle = channel.name,
                            artworkUrl = stream.logo,
                            kind = AutoItemKind.EPISODE
                        )
                    )
                    // Returning from withContext stops the iteration at 20 items, and the finally
                    // block still closes the realm.
                    if (result.size >= 20) return@withContext result
                }
            result
        } catch (e: Exception) {
            emptyList()
        } finally {
            realm.close()
        }
    }

    override suspend fun downloadedEpisodes(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            Log.d("AndroidAuto", "    downloadedEpisodes: fetching downloaded stream IDs...")
            // The inner try confines a timeout or DownloadManager error to an empty ID list, so
            // the outer code still runs. blockingFirst holds the IO thread for up to 3 seconds.
            val downloadedIds = try {
                val list = DownloadManager.getInstance()
                    .downloadedStreams
                    .timeout(3, TimeUnit.SECONDS)
                    .blockingFirst() ?: emptyList<String?>()
                Log.d("AndroidAuto", "    downloadedEpisodes: got ${list.size} download IDs")
                list
            } catch (e: Exception) {
                Log.w("AndroidAuto", "    downloadedEpisodes: DownloadManager error: ${e.javaClass.simpleName}: ${e.message}")
                emptyList()
            }
            // Each non-null ID is matched on alphaNumericId, and IDs with no stream are dropped.
            // Output order follows the download list. The subtitle comes from stream.channel, not
            // channelRef.
            downloadedIds
            .filterNotNull()
            .mapNotNull { alphaId ->
                realm.query(Stream::class, "alphaNumericId == $0", alphaId)
                    .first()
                    .find()
                    ?.let { stream ->
                        AutoItem(
                            id = stream.id ?: "",
                            title = stream.name ?: "",
                            subtitle = stream.channel?.name,
                            artworkUrl = stream.logo,
                            kind = AutoItemKind.EPISODE
                        )
                    }
            }
        } catch (e: Exception) {
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * Partly played, non-live audio streams, most recently played first and stopping before 98%
     * progress. Videos are excluded twice: four types in the query, then Utils.isVideo in code.
     * The result keeps one stream per channel, up to 20.
     */
    override suspend fun continueListeningPodcasts(): List<AutoItem> =
        withContext(Dispatchers.IO) {
            val realm = RealmManager.getInstance().newRealmInstance()
            try {
                val result = mutableListOf<AutoItem>()
                val seenChannelIds = mutableSetOf<String>()
                realm.query(
                    Stream::class,
                    "type != $0 AND type != $1 AND type != $2 AND type != $3 " +
                    "AND live == false AND lastPlayingTime != nil AND progress < 0.98",
                    "YOUTUBE", "MP4", "MPG", "DAILYMOTION"
                ).sort("lastPlayingTime", Sort.DESCENDING)
                .find()
                .forEach { stream ->
                    if (!Utils.isVideo(stream)) {
                        val channel = stream.channelRef?.firstOrNull()
                        // A stream without a channel uses its own id as the dedup key, so each
                        // such stream gets its own entry. Channel and stream IDs share one set.
                        val channelId = channel?.id ?: stream.id ?: return@forEach
                        if (channelId in seenChannelIds) return@forEach
                        seenChannelIds.add(channelId)
                        result.add(
                            AutoItem(
                                id = stream.id ?: "",
                                title = stream.name ?: "",
                                subtitle = channel?.name,
                                artworkUrl = stream.logo,
                                kind = AutoItemKind.EPISODE
                            )
                        )
                        if (result.size >= 20) return@withContext result
                    }
                }
                result
            } catch (e: Exception) {
                emptyList()
            } finally {
                realm.close()
            }
        }

    companion object {
        /**
         * The subtitle is the name of the first linked station, and a null id or name becomes an
         * empty string.
         */
        fun Channel.toAutoItem() = AutoItem(
            id = id ?: "",
            title = name ?: "",
            subtitle = stationRef?.firstOrNull()?.name,
            artworkUrl = logo,
            kind = AutoItemKind.PODCAST
        )
    }
}
