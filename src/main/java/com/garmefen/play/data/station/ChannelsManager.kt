/*
 * Keeps the local Realm copies of channels, their streams and their station links in step with the
 * channel, favorite and recommended endpoints. Each network result arrives on a computation thread
 * and is then posted to a single handler thread. There, one write transaction upserts stations
 * first, then channels, then streams, so a channel can be linked to a station created in the same
 * transaction. The handler and its Realm come from initialize, which must run before any other
 * call; until then every posted write and lookup is skipped because realmHandler is null. Favorite
 * and recommended refreshes also clear flags on local channels the server no longer lists, and the
 * stream lookups answer through callbacks run on the handler thread.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.Utils
import com.garmefen.play.api.ChannelsApi
import com.garmefen.play.api.FavoritesApi
import com.garmefen.play.api.RecommendedApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.ChannelUpdatedEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Channel
import com.garmefen.play.model.PlayerResources
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.types.RealmObject

/**
 * Process-wide singleton reached through instance; the private constructor keeps other code from
 * creating a second one.
 */
class ChannelsManager private constructor() {
    /**
     * Created on the handler thread by the task posted in initialize, so it stays null until that
     * task runs; every use of it in this class happens inside a task posted to realmHandler.
     */
    var realm: Realm? = null
    /**
     * Bound to the looper of a dedicated HandlerThread; tasks posted to it run one at a time in
     * posting order, which serialises all the writes made by this class.
     */
    var realmHandler: Handler? = null
    /**
     * Collects the subscriptions made here; it is null until initialize runs, so subscriptions
     * made before that are not kept.
     */
    private var subscriptions: CompositeDisposable? = null
    /**
     * Each API wrapper is built when the singleton is created, using the API URL that
     * Common.instance holds at that moment.
     */
    private val channelsApi = ANRetrofit(
        Common.instance.apiUrl, ChannelsApi::class.java
    )
    private val favoritesApi = ANRetrofit(
        Common.instance.apiUrl, FavoritesApi::class.java
    )
    private val recommendedApi = ANRetrofit(
        Common.instance.apiUrl, RecommendedApi::class.java
    )

    /**
     * Because of the null check, repeated calls reuse the first thread and handler; only the
     * request-building lines below run again.
     */
    fun initialize() {
        Profiler.instance.start("$TAG:init")
        if (null == realmHandler) {
            val realmThread = HandlerThread(TAG)
            realmThread.start()
            realmHandler = Handler(realmThread.looper)
            // The Realm is opened inside a posted task so that it is created on the handler
            // thread, and tasks posted later run after it and see it set.
            realmHandler!!.post { realm = RealmManager.instance.newRealmInstance() }
            subscriptions = CompositeDisposable()
        }

        // Creates the requests without subscribing to them
        channelsApi.service?.getChannel(null)
        favoritesApi.service?.favoriteChannels
        recommendedApi.service?.getChannels("", ProfileManager.instance.countryIso, null)
        Profiler.instance.end("$TAG:init")
    }

    /**
     * Fetches one channel and saves it with its station. The work finishes after this method
     * returns, so the profiler pair only times setting up the request.
     */
    fun refreshChannel(channelId: String) {
        Profiler.instance.start("$TAG:refreshChannel")
        channelsApi.service?.run {
            getChannel(channelId)?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())
                ?.subscribe(
                    { channel: Channel ->
                        realmHandler?.post {
                            // The station is upserted before the channel so that
                            // addChannelToStation can link the two in this same transaction; when
                            // the response has no station, the channel is saved unlinked.
                            realm?.writeBlocking {
                                val station = channel.station?.let {
                                    StationsManager.instance.updateStation(
                                        it,
                                        this,
                                        true
                                    )
                                }
                                val managedChannel = updateChannel(channel, this)
                                addChannelToStation(managedChannel, station)
                            }
                        }
                    }
                ) { e: Throwable? ->
                    Log.w(TAG, "refreshChannel:$channelId failed", e)
                }
                ?.let { subscriptions?.add(it) }
        }
        Profiler.instance.end("$TAG:refreshChannel")
    }

    /**
     * Writes into the Realm supplied by the caller rather than the manager's own, but still on the
     * handler thread. callbackSuccess runs on success after the write and the ChannelUpdatedEvent,
     * and on failure after logging. If realmHandler is null, the success path drops the data and
     * never calls it.
     */
    fun refreshChannelOnUIThread(channelId: String, realm: Realm, callbackSuccess: () -> Unit) {
        Profiler.instance.start("$TAG:refreshStation:$channelId")
        channelsApi.service?.run {
            getChannel(channelId)?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())
                ?.subscribe(
                    { channel: Channel ->
                        Log.d(TAG, "refreshChannelOnUIThread from server")
                        realmHandler?.post {
                            realm.writeBlocking {
                                val managedChannel = updateChannel(channel, this)
                                channel.station?.let {
                                    val station =
                                        StationsManager.instance.updateStation(it, this)
                                    addChannelToStation(managedChannel, station)
                                }
                            }
                            // Posted after writeBlocking returns, so listeners reacting to the
                            // event find the committed channel.
                            UIEventBus.instance.post(ChannelUpdatedEvent(channelId))
                            callbackSuccess.invoke()
                        }
                    }
                ) { e: Throwable? ->
                    Log.w(TAG, "refreshStation failed", e)
                    callbackSuccess.invoke()
                }
                ?.let { subscriptions?.add(it) }
        }
        Profiler.instance.end("$TAG:refreshStation:$channelId")
    }

    /**
     * Replaces the local favorite set with the server's. Example: local favorites are A and B, and
     * the server returns B and C. C is created if missing and flagged, B stays flagged, and A is
     * unflagged.
     */
    fun refreshFavorites() {
        Log.d(TAG, "refreshFavorites")
        favoritesApi.service?.run {
            favoriteChannels?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())
                ?.subscribe(
                    { playerResources: PlayerResources ->
                        realmHandler?.post {
                            realm?.writeBlocking {
                                val stations: MutableList<Station> =
                                    ArrayList()
                                val channels: MutableList<com.garmefen.play.data.realm.model.Channel> =
                                    ArrayList()
                                for (s: com.garmefen.play.model.Station in playerResources.stations) {
                                    stations.add(
                                        StationsManager.instance.updateStation(
                                            s, this
                                        )
                                    )
                                }
                                for (c: Channel in playerResources.channels) {
                                    // Flags the channel before updateChannel runs, so
                                    // updateChannel reads favorite as true and passes it to
                                    // updateStream for each stream.
                                    setFavoriteChannelStatus(c, this)
                                    val managedChannel = updateChannel(c, this)
                                    channels.add(managedChannel)
                                    // Links by stationId only to stations from this response; a
                                    // channel whose station is not in playerResources.stations
                                    // gets null and stays unlinked.
                                    val station =
                                        stations.firstOrNull { it.id == c.stationId }
                                    addChannelToStation(managedChannel, station)
                                }
                                // now we have to tidy up the favorites so we dont have stale favorites
                                val favorites: MutableList<com.garmefen.play.data.realm.model.Channel> =
                                    query<com.garmefen.play.data.realm.model.Channel>("favorite == true")
                                        .find()
                                        .filter { local ->
                                            !playerResources.channels.any { local.id.equals(it.id) }
                                        }.toMutableList()

                                for (c: com.garmefen.play.data.realm.model.Channel in favorites) {
                                    // findLatest gives the writable version of the queried object
                                    // inside this transaction; a null result leaves that channel
                                    // as it is.
                                    findLatest(c)?.apply {
                                        favorite = false
                                    }
                                }
                            }
                        }
                    }
                ) { e: Throwable? ->
                    Log.w(TAG, "refreshFavorites failed", e)
                }
                ?.let { subscriptions?.add(it) }
        }
    }

    /**
     * Finds or creates the channel by id and sets favorite to true; a channel that is already
     * favorite is not written again.
     */
    private fun setFavoriteChannelStatus(
        c: Channel, realm: MutableRealm
    ) {
        var channel = realm.query<com.garmefen.play.data.realm.model.Channel>("id == $0", c.id)
            .first().find()
        if (channel == null) {
            channel =
                realm.copyToRealm(
                    com.garmefen.play.data.realm.model.Channel().apply { id = c.id })
        }
        if (!channel.favorite) {
            realm.findLatestOrSelf(channel).favorite = true
        }
    }

    /**
     * Returns the latest copy within this write, or the object itself when findLatest gives null.
     */
    private fun <T : RealmObject> MutableRealm.findLatestOrSelf(tRealmEntity: T): T {
        return findLatest(tRealmEntity) ?: tRealmEntity
    }

    /**
     * Stores the order of the recommended lists. Any contentType other than the VIDEO value, null
     * included, drives recommendedOrder; the VIDEO value drives only recommendedVideoOrder. A
     * value of -1 marks a channel as not in that list, which the reset query and
     * preloadRecommended rely on.
     */
    fun refreshRecommended(contentType: String? = null) {
        Log.d(TAG, "refreshRecommended")
        StationsManager.instance.getRepository()?.getRecommendedChannels(contentType)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())?.run {
                subscribe(
                    { playerResources: PlayerResources ->
                        realmHandler?.post {
                            realm?.writeBlocking {
                                // This profiler pair runs inside the write, so it times the whole
                                // transaction.
                                Profiler.instance.start("ChannelsManager:refreshRecommendedTransaction")
                                Log.d(TAG, "got ${playerResources.stations.size} stations and ${playerResources.channels.size} channels")
                                val stations: MutableList<Station> = mutableListOf()
                                val channels: MutableList<com.garmefen.play.data.realm.model.Channel> =
                                    mutableListOf()
                                for (s in playerResources.stations) {
                                    stations.add(
                                        StationsManager.instance.updateStation(
                                            s, this
                                        )
                                    )
                                }
                                // order is the channel's position in the response. Example: a
                                // request with a null contentType that returns X, Y and Z gives
                                // recommendedOrder 0, 1 and 2. A video channel among them also
                                // gets the same index as its recommendedVideoOrder.
                                var order = 0
                                for (c in playerResources.channels) {
                                    val managedChannel = updateChannel(c, this)
                                    channels.add(managedChannel)
                                    val station =
                                        stations.firstOrNull { it.id == c.stationId }
                                    addChannelToStation(managedChannel, station)
                                    if (contentType != com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString()) {
                                        managedChannel.recommendedOrder = order
                                    }
                                    if (managedChannel.hasVideoContentType()) {
                                        managedChannel.recommendedVideoOrder = order
                                    }
                                    order++
                                }

                                // now we have to tidy up the recommended so we dont have old ones
                                val toReset: MutableList<com.garmefen.play.data.realm.model.Channel> =
                                    query<com.garmefen.play.data.realm.model.Channel>(
                                        if (contentType == com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString()) "recommendedVideoOrder > -1" else
                                        "recommendedOrder > -1 AND recommendedVideoOrder == -1")
                                        .find()
                                        .filter { local -> !playerResources.channels.any { local.id.equals(it.id) } }
                                        .toMutableList()

                                // toReset holds the channels in the requested list that are
                                // missing from this response. For a VIDEO request only
                                // recommendedVideoOrder is cleared. For any other request, the
                                // query takes channels with a general order but no video order,
                                // and both fields end at -1. As a result, a general refresh never
                                // resets channels that have both orders set.
                                for (c: com.garmefen.play.data.realm.model.Channel in toReset) {
                                    findLatest(c)?.apply {
                                        if (contentType != com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString()) {
                                            recommendedOrder = -1
                                        }
                                        recommendedVideoOrder = -1
                                    }
                                }
                                Profiler.instance.end("ChannelsManager:refreshRecommendedTransaction")
                            }
                        }
                    }
                ) { e: Throwable? -> Log.w(TAG, "refreshRecommended failed", e) }
                .let { subscriptions?.add(it) }
        }
    }

    /**
     * The upsert runs on the handler thread, and callbackSuccess receives the managed channel
     * while the write transaction is still open. Nothing happens if initialize has not run or the
     * Realm is not yet open.
     */
    fun updateChannel(c: Channel, callbackSuccess: ((com.garmefen.play.data.realm.model.Channel) -> Unit)? = null) {
        realmHandler?.post {
            realm?.writeBlocking {
                callbackSuccess?.invoke(updateChannel(c, this))
            }
        }
    }

    /**
     * Finds the channel by id or creates an empty one with that id, and copies the remote fields
     * onto it. It then makes the channel's stream list match c.streams in content and order. Must
     * run inside a write transaction, which the MutableRealm argument provides.
     */
    fun updateChannel(
        c: Channel, realm: MutableRealm
    ): com.garmefen.play.data.realm.model.Channel {
        var channel: com.garmefen.play.data.realm.model.Channel =
            realm.query<com.garmefen.play.data.realm.model.Channel>("id == $0", c.id)
                .first().find()
                ?: realm.copyToRealm(
                    com.garmefen.play.data.realm.model.Channel().apply { id = c.id })

        if (channel.updateWithRemoteData(c)) {
            Log.d(TAG, "update channel " + channel.id)
        }

        // && binds tighter than ||, so lastUpdateStream becomes the only stream when c has no
        // stream list, or when both the remote and the local lists are empty. The assignment
        // changes c itself, the caller's model object.
        if ((null == c.streams || c.streams.isEmpty() && (channel.streams == null || channel.streams!!.isEmpty())) && c.lastUpdateStream != null) {
            c.streams = listOf(c.lastUpdateStream)
        }

        var reorder = false
        if (c.streams != null && !c.streams.isEmpty()) {
            // Every remote stream is upserted first, so the lookups below find a managed object
            // for each id.
            for (s: com.garmefen.play.model.Stream in c.streams) {
                updateStream(
                    s, realm, channel.favorite
                )
            }
            //update the local managed streams in this channel
            var i = 0
            // Moves each stream to its index in the remote order. A stream that is not yet linked
            // has indexOf -1, so remove does nothing and add inserts it. Example: local S1, S2, S3
            // and remote S2, S1: S2 moves to index 0, giving S2, S1, S3, and S1 already sits at
            // index 1.
            for (s in c.streams) {
                val dbItem = realm.query<Stream>("id == $0", s.id)
                        .first().find()
                if (dbItem != null) {
                    if (channel.streams.indexOf(dbItem) != i) {
                        Log.d(TAG, "update stream position")
                        channel.streams.remove(dbItem)
                        channel.streams.add(i, dbItem)
                        reorder = true
                    }
                }
                i++
            }
            // sometimes we might have a stream linked that has been removed, let's clean that up
            while (channel.streams.size > c.streams.size) {
                // After reordering, the remote streams fill the first positions, so any extra
                // links sit at the end. Trimming from the end drops them, turning S2, S1, S3 into
                // S2, S1.
                Log.d(TAG, "remove deleted stream")
                channel.streams.removeAt(channel.streams.size - 1)
                reorder = true
            }
            // reorder only decides whether this log line is written.
            if (reorder) {
                Log.d(TAG, "update streams in channel " + channel.id)
            }
        }

        return channel
    }

    /**
     * Upserts a stream whose channel is treated as not favorite.
     */
    fun updateStream(s: com.garmefen.play.model.Stream, realm: MutableRealm): Stream =
        this.updateStream(s, realm, false)

    /**
     * Finds the stream by id or inserts an empty one with that id, then applies the remote fields;
     * the returned object is managed by the given transaction.
     */
    fun updateStream(
        s: com.garmefen.play.model.Stream, realm: MutableRealm, favoriteChannel: Boolean
    ): Stream {
        var dbItem =
            realm.query<Stream>("id == $0", s.id).first().find()
        if (dbItem == null) {
            Log.d(TAG, "insert stream null")
            dbItem = realm.copyToRealm(Stream().apply { id = s.id })
        }
        // TODO maybe we need to update channel download status as well?
        if (dbItem.updateWithRemoteData(s)) {
            if (favoriteChannel) {
                Utils.isVideo(dbItem)
            }
            Log.d(
                TAG,
                "updateStream - with name " + dbItem.name + " wifi download status is: " + dbItem.waitingWifiToBeDownloaded
            )
        }
        return dbItem
    }

    /**
     * Changes the flag on the server first. Only a successful response updates the local channel,
     * so on error the local flag keeps its old value.
     */
    fun setFavoriteStatus(id: String, favorite: Boolean) {
        Log.d(TAG, "setFavoriteStatus $id $favorite")
        if (favorite) {
            favoritesApi.service?.run {
                addFavoriteChannel(id)?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())?.run {
                        subscribe(
                            { _: Channel? ->
                                onFavoriteStatusUpdated(
                                    id, favorite
                                )
                            }
                        ) { e: Throwable? ->
                            Log.e(TAG, "error adding channel favorite", e)
                        }
                            .let { subscriptions?.add(it) }
                    }
            }
        } else {
            favoritesApi.service?.run {
                deleteFavoriteChannel(id)?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())?.run {
                        subscribe(
                            { onFavoriteStatusUpdated(
                                id, favorite
                            ) }
                        ) { e: Throwable? ->
                            Log.e(TAG, "error removing channel favorite", e)
                        }
                            .let { subscriptions?.add(it) }
                    }
            }
        }
    }

    /**
     * Moves the write from the computation thread to the handler thread, since all writes here go
     * through it.
     */
    private fun onFavoriteStatusUpdated(id: String, favorite: Boolean) {
        realmHandler?.post {
            realm?.writeBlocking {
                updateChannelFavoriteFlag(id, favorite, this)
            }
        }
    }

    /**
     * Links the channel to the station unless a channel with the same id is already in
     * station.channels, so repeated refreshes add no duplicates. A null station or a null channel
     * leaves everything unchanged.
     */
    fun addChannelToStation(channel: com.garmefen.play.data.realm.model.Channel?, station: Station?) {
        Log.d(
            TAG,
            "before: station ${station?.id} has ${station?.channels?.size} channels"
        )
        if (station?.channels?.indexOfFirst { it.id == channel?.id }
                ?.let { index -> index > -1 } == true) {
            Log.d(TAG, "channel ${channel?.id} already linked to station ${station.id}")
        } else {
            Log.d(TAG, "add channel ${channel?.id} to station ${station?.id}")
            if (channel != null) {
                station?.channels?.add(channel)
            }
        }
        Log.d(
            TAG,
            "after: station ${station?.id} has ${station?.channels?.size} channels"
        )
    }

    /**
     * A missing channel is skipped; an existing one is written only when its flag differs.
     */
    private fun updateChannelFavoriteFlag(
        id: String, favorite: Boolean, realm: MutableRealm
    ) {
        val channel: com.garmefen.play.data.realm.model.Channel? =
            realm.query<com.garmefen.play.data.realm.model.Channel>("id == $0", id)
                .first().find()
        if (channel == null || channel.favorite != favorite) {
            channel?.favorite = favorite
        }
    }

    /**
     * Looks up the stream that follows the given one in the channel's order, and the callback runs
     * on the handler thread. If the id is not found, index stays 0, so the second stream is
     * returned: streams A, B, C with an unknown id give B. If the id appears twice, the last match
     * counts.
     */
    fun getNextStream(stream: StreamInfo, callback: (Stream?) -> Unit) {
        realmHandler?.post {
            val channel: com.garmefen.play.data.realm.model.Channel? =
                realm?.query<com.garmefen.play.data.realm.model.Channel>("id == $0", stream.channelId)
                    ?.first()?.find()
            if (channel == null) {
                callback.invoke(null)
                return@post
            }
            var index = 0
            for (i in 0 until channel.streams.size) {
                if (channel.streams[i].id.equals(stream.id)) {
                    index = i
                }
            }
            if (index + 1 < channel.streams.size) {
                callback.invoke(channel.streams[index + 1])
            } else callback.invoke(null)
        }
    }

    /**
     * Works like getNextStream in the other direction. The first stream, an unknown id and a
     * channel missing from the Realm all give null.
     */
    fun getPrevStream(stream: StreamInfo, callback: (Stream?) -> Unit) {
        realmHandler?.post {
            val channel: com.garmefen.play.data.realm.model.Channel? =
                realm?.query<com.garmefen.play.data.realm.model.Channel>("id == $0", stream.channelId)
                    ?.first()?.find()
            if (channel == null) {
                callback.invoke(null)
                return@post
            }

            var index = 0
            for (i in 0 until channel.streams.size) {
                if (channel.streams[i].id.equals(stream.id)) {
                    index = i
                }
            }
            if (index - 1 >= 0) {
                callback.invoke(channel.streams[index - 1])
            } else callback.invoke(null)
        }
    }

    /**
     * Fetches only when no channel has a general recommended order yet; the video list is fetched
     * too when the application has a video tab. The requests run on Rx schedulers, and their
     * writes come back to this handler thread later.
     */
    fun preloadRecommended() {
        realmHandler?.post {
            val recommendedChannels: RealmResults<com.garmefen.play.data.realm.model.Channel>? =
                realm?.query<com.garmefen.play.data.realm.model.Channel>("recommendedOrder > -1")?.find()
            if (recommendedChannels == null || recommendedChannels.isEmpty()) {
                refreshRecommended()
                if (ApplicationsManager.INSTANCE.hasVideoTab()) {
                    refreshRecommended(com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString())
                }
            }
        }
    }

    companion object {
        private const val TAG = "ChannelsManager"
        @JvmField val instance: ChannelsManager = ChannelsManager()
        fun getInstance() = instance
    }
}
