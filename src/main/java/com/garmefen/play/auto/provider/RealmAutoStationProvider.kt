/*
 * Reads station lists for the car browse screens from Realm, running on the IO dispatcher. Each of
 * the four suspend functions opens its own Realm instance, runs one or two queries, converts
 * matching Station objects with toAutoItem and closes the instance in finally. A query failure
 * gives back an empty list instead of an exception.
 */
package com.garmefen.play.auto.provider

import android.util.Log
import com.garmefen.play.auto.model.AutoItem
import com.garmefen.play.auto.model.AutoItemKind
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RealmAutoStationProvider : AutoStationProvider {

    override suspend fun favoriteStations(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            val stations = realm.query<Station>("favorite == true")
                .sort("priority")
                .find()
            Log.d(TAG, "    favoriteStations: Realm query returned ${stations.size} items")
            // Mapping happens inside try because the Station objects come from this Realm
            // instance, which finally closes before the list is returned.
            stations.map { it.toAutoItem() }
        } catch (e: Exception) {
            Log.e(TAG, "    favoriteStations ERROR: ${e.message}", e)
            emptyList()
        } finally {
            realm.close()
        }
    }

    override suspend fun topStations(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            // A topOrder of -1 or lower keeps a station out of this list; the rest come back in
            // ascending topOrder.
            val stations = realm.query<Station>("topOrder > -1")
                .sort("topOrder")
                .find()
            Log.d(TAG, "    topStations: Realm query returned ${stations.size} items")
            stations.map { it.toAutoItem() }
        } catch (e: Exception) {
            Log.e(TAG, "    topStations ERROR: ${e.message}", e)
            emptyList()
        } finally {
            realm.close()
        }
    }

    override suspend fun recommendedStations(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            // Recommended stations that are also favorites are dropped; a station with a null id
            // is never in this set, so it always passes the filter.
            val favoriteIds = realm.query<Station>("favorite == true").find()
                .mapNotNull { it.id }.toSet()
            val stations = realm.query<Station>("recommendedOrder > -1")
                .sort("recommendedOrder")
                .find()
                .filter { it.id !in favoriteIds }
            stations.map { it.toAutoItem() }
        } catch (e: Exception) {
            emptyList()
        } finally {
            realm.close()
        }
    }

    override suspend fun continueListeningLive(): List<AutoItem> = withContext(Dispatchers.IO) {
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            // Newest play comes first, and live streams that were never played are left out.
            val streams = realm.query<Stream>("live == true AND lastPlayingTime != nil")
                .sort("lastPlayingTime", Sort.DESCENDING)
                .find()

            val seen = LinkedHashSet<String>()
            val result = mutableListOf<AutoItem>()

            for (s in streams) {
                // Only the first station a stream links to counts, and streams with no station or
                // no station id are skipped.
                val station = s.stationRef?.firstOrNull() ?: continue
                val id = station.id ?: continue
                // Keeps only the first, most recent, stream per station: plays of X at 10:00 and
                // 9:00, then Y, give X, Y.
                if (seen.contains(id)) continue
                seen.add(id)
                result.add(station.toAutoItem())
                // Stops after 20 distinct stations.
                if (result.size >= 20) break
            }
            result
        } catch (e: Exception) {
            emptyList()
        } finally {
            realm.close()
        }
    }

    companion object {
        private const val TAG = "AndroidAuto"

        /**
         * A null id or name becomes an empty string, while genre and logo URL pass through as they
         * are, null included.
         */
        fun Station.toAutoItem() = AutoItem(
            id = this.id ?: "",
            title = this.name ?: "",
            subtitle = this.genre,
            artworkUrl = this.logoImageUrl,
            kind = AutoItemKind.STATION
        )
    }
}
