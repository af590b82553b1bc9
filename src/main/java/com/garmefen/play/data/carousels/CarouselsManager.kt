package com.garmefen.play.data.carousels

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.garmefen.play.Common
import com.garmefen.play.api.CarouselsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.ui.CountryUtils

import io.reactivex.schedulers.Schedulers
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query

class CarouselsManager private constructor() {
    companion object {
        const val TAG = "CarouselsManager"

        @JvmField val instance = CarouselsManager()

        fun getInstance() = instance
    }

    val carouselsApi = ANRetrofit(Common.instance.apiUrl, CarouselsApi::class.java)

    var realm: Realm? = null
    var realmHandler: Handler? = null

    fun initialize() {
        // A second call keeps the existing thread and realm and only refreshes.
        if (realmHandler == null) {
            val handlerThread = HandlerThread(TAG)
            handlerThread.start()
            realmHandler = Handler(handlerThread.looper)
            // Every write below is posted to this same looper, and posts run in order, so the
            // realm is opened on this thread before any write needs it.
            realmHandler!!.post {
                realm = RealmManager.instance.newRealmInstance()
            }
        }

        refreshCarousels()
    }

    fun refreshCarousels() {
        loadCarousels(Carousel.ContextEnum.EXPLORER.toString())
        loadCarousels(Carousel.ContextEnum.HOME.toString())
        if(ApplicationsManager.INSTANCE.hasVideoTab()){
            loadCarousels(Carousel.ContextEnum.VIDEO.toString())
        }
    }

    private fun loadCarousels(context: String) {
        carouselsApi.service!!
            .getCarousels(context, null, CountryUtils.getNameByIso(ProfileManager.instance.countryIso,ProfileManager.instance.countryName))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ remoteCarousels -> Log.v(TAG, "explore carousels loaded $remoteCarousels")

                // The response arrives on an io thread; the write is moved to the handler thread,
                // which owns the realm.
                realmHandler?.post {
                    realm?.writeBlocking {
                        remoteCarousels?.forEach { updateCarousel(it, this) }
                        // delete carousels not in remote carousels
                        val localCarousels = this.query<com.garmefen.play.data.realm.model.Carousel>("context == $0", context).find()
                        val carouselsToDelete = localCarousels.filter { loc -> remoteCarousels!!.none { it.id == loc.id } }
                        carouselsToDelete.forEach { delete(it) }
                    }
                }

            }) { e -> Log.e(TAG, "error loading $context carousels ${e.message}") }
    }


    /**
     * Looks up the stored carousel by id, creating it when absent, then overwrites its fields and
     * resource lists inside the caller's write transaction.
     */
    fun updateCarousel(remoteCarousel: Carousel, realm: MutableRealm): com.garmefen.play.data.realm.model.Carousel? {
        var realmCarousel: com.garmefen.play.data.realm.model.Carousel? =
            realm.query<com.garmefen.play.data.realm.model.Carousel>("id == $0", remoteCarousel.id).first().find()

        if (realmCarousel == null) {
            val carousel = com.garmefen.play.data.realm.model.Carousel()
            // The id is set before copying so the managed copy matches later "id ==" lookups.
            carousel.id = remoteCarousel.id
            realmCarousel = realm.copyToRealm(carousel)
        }

        // update the realm carousel with the remote carousel data
        realmCarousel.updateWithRemoteData(remoteCarousel)
        Log.v("Android", "updateCarousel: ${realmCarousel.name}")

        updateCarouselStations(realmCarousel, remoteCarousel, realm)
        updateCarouselChannels(realmCarousel, remoteCarousel, realm)
        updateCarouselStreams(realmCarousel, remoteCarousel, realm)
        return realmCarousel
    }

    fun updateCarouselStations(realmCarousel: com.garmefen.play.data.realm.model.Carousel, remoteCarousel: Carousel, realm: MutableRealm) {
        val stations = remoteCarousel.resources.stations
        // A null or empty remote list leaves the stored list as it was.
        if (stations?.isNotEmpty() == true) {
            // Update stations
            stations.forEach { StationsManager.instance.updateStation(it, realm, true)}

            // Sort remote stations (update position)
            stations.forEachIndexed { index, remoteStation ->
                // Find which realm station corresponds to remote station
                val realmStation = realm.query<com.garmefen.play.data.realm.model.Station>("id == $0", remoteStation.id).first().find()
                if (realmStation != null) {
                    // This realm station is not at the right position yet in the list
                    if (realmCarousel.stations.indexOf(realmStation) != index) {
                        Log.d(TAG, "update station position")
                        // Remove it from the current position
                        realmCarousel.stations.remove(realmStation)
                        // Add it to the right position
                        realmCarousel.stations.add(index, realmStation)
                    }
                }
            }

            // Remove leftover stations in realm (stations that are not in remote)
            val current = realmCarousel.stations.size
            // Whatever stays past the remote size was not placed by the loop above, so it is cut
            // from the tail. In the example, size 4 against 3 removes one entry, X.
            if (realmCarousel.stations.size > stations.size) {
                // current is read before removing, so this runs current - remote size times.
                for (i in stations.size..<current) {
                    realmCarousel.stations.removeAt(realmCarousel.stations.size - 1)
                }
            }
        }
    }

    fun updateCarouselChannels(realmCarousel: com.garmefen.play.data.realm.model.Carousel, remoteCarousel: Carousel, realm: MutableRealm) {
        val channels = remoteCarousel.resources.channels
        // Same upsert, reorder and tail-trim steps as for stations.
        if (channels?.isNotEmpty() == true) {
            // Update channels
            channels.forEach { ChannelsManager.instance.updateChannel(it, realm) }

            // Sort remote channels (update position)
            channels.forEachIndexed { index, remoteChannel ->
                // Find which realm channel corresponds to remote channel
                val realmChannel = realm.query<com.garmefen.play.data.realm.model.Channel>("id == $0", remoteChannel.id).first().find()
                if (realmChannel != null) {
                    // This realm channel is not at the right position yet in the list
                    if (realmCarousel.channels.indexOf(realmChannel) != index) {
                        Log.d(TAG, "update channel position")
                        // Remove it from the current position
                        realmCarousel.channels.remove(realmChannel)
                        // Add it to the right position
                        realmCarousel.channels.add(index, realmChannel)
                    }
                }
            }

            // Remove leftover channels in realm (channels that are not in remote)
            val current = realmCarousel.channels.size
            if (realmCarousel.channels.size > channels.size) {
                for (i in channels.size..<current) {
                    realmCarousel.channels.removeAt(realmCarousel.channels.size - 1)
                }
            }
        }
    }

    fun updateCarouselStreams(realmCarousel: com.garmefen.play.data.realm.model.Carousel, remoteCarousel: Carousel, realm: MutableRealm) {
        val streams = remoteCarousel.resources.streams
        // Same upsert, reorder and tail-trim steps as for stations.
        if (streams?.isNotEmpty() == true) {
            // Update streams
            streams.forEach { StreamsManager.instance.updateStream(it, realm) }

            // Sort remote streams (update position)
            streams.forEachIndexed { index, remoteStream ->
                // Find which realm stream corresponds to remote stream
                val realmStream = realm.query<com.garmefen.play.data.realm.model.Stream>("id == $0", remoteStream.id).first().find()
                if (realmStream != null) {
                    // This realm stream is not at the right position yet in the list
                    if (realmCarousel.streams.indexOf(realmStream) != index) {
                        Log.d(TAG, "update stream position")
                        // Remove it from the current position
                        realmCarousel.streams.remove(realmStream)
                        // Add it to the right position
                        realmCarousel.streams.add(index, realmStream)
                    }
                }
            }

            // Remove leftover streams in realm (streams that are not in remote)
            val current = realmCarousel.streams.size
            if (realmCarousel.streams.size > streams.size) {
                for (i in streams.size..<current) {
                    realmCarousel.streams.removeAt(realmCarousel.streams.size - 1)
                }
            }
        }
    }
}
