/*
 * Keeps a local Realm database of stations in step with the stations and favorites REST services,
 * as a single shared instance. initialize() has to run first: it starts a background HandlerThread
 * whose first queued task opens the shared realm, and it also sets up the repository and the
 * disposable container. Without it, handler, realm and subscriptions stay null and most refresh
 * results are dropped silently. Server responses arrive on the RxJava computation scheduler and
 * are then posted to that handler, so every write to the shared realm runs on one thread inside
 * writeBlocking. updateStation(s, MutableRealm) is the shared merge step, and favorite,
 * recommended and top lists are stored as a flag or an order number on each Station row, with -1
 * meaning not in that list.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.api.FavoritesApi
import com.garmefen.play.api.StationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.UserStation

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query

/**
 * The constructor is private, so the only instance is the eagerly built one in the companion
 * object.
 */
class StationsManager private constructor() {

    /**
     * Both wrappers use the same base URL; their service is nullable, so every call below goes
     * through ?. and does nothing when the service is missing.
     */
    private val stationsApi: ANRetrofit<StationsApi>
    private val favoritesApi: ANRetrofit<FavoritesApi>

    /**
     * Delay used by postDelayed in refreshAll; it is private and never reassigned in this class,
     * so the deferred database write is queued with no delay.
     */
    private var REFRESH_DELAY_MILLIS: Long = 0

    /**
     * Holds the latest recommended request so the next refreshRecommended can dispose it first; a
     * response that has not reached the subscriber yet is then dropped instead of being written
     * after a newer one.
     */
    private var recommendedDisposable: Disposable? = null
    /**
     * Same role as recommendedDisposable, for refreshTopStations.
     */
    private var topStationsDisposable: Disposable? = null
    /**
     * Created in initialize; calls made before that leave their disposables untracked because of
     * the ?. on add.
     */
    private var subscriptions: CompositeDisposable? = null
    /**
     * Source of recommended and top lists; null until initialize, so those refreshes do nothing
     * before it.
     */
    private var stationsRepository: IStationsRepository? = null

    /**
     * Looper thread that runs all work on the shared realm in posting order; it is created once,
     * guarded by the null check in initialize.
     */
    var realmHandler: Handler? = null

    /**
     * Opened by the first task posted to realmHandler and only used inside later posts; because a
     * Handler runs tasks in FIFO order, anything posted after initialize sees it already assigned,
     * unless opening failed.
     */
    var realm: Realm? = null

    init {
        // 1. Create REST services API Object
        stationsApi = ANRetrofit(
            Common.getInstance().apiUrl,
            StationsApi::class.java
        )
        favoritesApi = ANRetrofit(
            Common.getInstance().apiUrl,
            FavoritesApi::class.java
        )
    }

    // 2. Init Methods
    fun initialize() {

        // Profiling...
        Profiler.getInstance().start("$TAG:init")

        // Realm handler.
        if (realmHandler == null) {
            // The thread is named with TAG; the realm is opened through post rather than inline so
            // the instance belongs to the handler thread that later runs every write on it.
            val handlerThread = HandlerThread(TAG)
            handlerThread.start()
            realmHandler = Handler(handlerThread.looper)
            realmHandler!!.post { realm = RealmManager.getInstance().newRealmInstance() }
        }

        // Trigger Retrofit Services to initialize them before doing anything
        stationsApi.service?.getStation(null, null)
        stationsApi.service?.list(null)
        favoritesApi.service?.getFavoriteStations()
        // Repository and container are created after the handler, and initialize does not check
        // whether it already ran, so a second call replaces both and the old container's
        // disposables are no longer tracked here.
        stationsRepository = IStationsRepository.getStationsRepository()
        subscriptions = CompositeDisposable()

        // Profiling...
        Profiler.getInstance().end("$TAG:init")
    }

    /**
     * Returns null until initialize has run.
     */
    fun getRepository(): IStationsRepository? {
        return stationsRepository
    }

    // 3. Public Methods
    fun refreshStation(stationId: String, callbackSuccess: (Station?) -> Unit) {
        // Profiling...
        Profiler.getInstance().start("$TAG:refreshStation:$stationId")

        // Call service.
        stationsApi.service?.getStation(stationId, ProfileManager.getInstance().carrier)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.let { observable ->
                var tracked: Disposable? = null
                // doFinally removes this call's disposable from the shared container once the
                // stream ends or is disposed, so repeated refreshes don't pile up entries; tracked
                // is only set after subscribe returns.
                val disposable = observable.doFinally {
                    tracked?.let { subscriptions?.delete(it) }
                }.subscribe({ data: com.garmefen.play.model.Station? ->
                    // Update db
                    realmHandler?.post {
                        // The write runs on the handler thread, and callbackSuccess is invoked
                        // inside the transaction with the managed Station, before the write is
                        // committed.
                        realm?.writeBlocking {
                            // Update
                            val station = updateStation(data!!, this@writeBlocking)
                            // on station refreshed callback
                            callbackSuccess(station)
                        }
                    }
                }) { err: Throwable ->
                    android.util.Log.w(TAG, "refreshStation failed", err)
                    // On failure the callback gets null, and it runs on the computation thread,
                    // not on the handler thread used for success.
                    callbackSuccess(null)
                }
                // If the stream already finished during subscribe, doFinally ran while tracked was
                // still null; the isDisposed check below removes the entry in that case instead.
                tracked = disposable
                subscriptions?.add(disposable)
                if (disposable.isDisposed) subscriptions?.delete(disposable)
            }

        // Profiling...
        Profiler.getInstance().end("$TAG:refreshStation:$stationId")
    }

    /**
     * Looks up the cached station in the caller's realm, but writes through the shared realm on
     * the handler thread. The delivered flag lets callbackSuccess fire at most once. With a cached
     * row and deliverCachedResult true, it fires at once and the server reply only updates the
     * database. Otherwise it fires after the database write. Errors, a missing service or a
     * missing handler fire it only if it has not fired yet.
     */
    fun refreshStationOnUIThread(
        stationId: String,
        realm: Realm,
        deliverCachedResult: Boolean = true,
        callbackSuccess: () -> Unit
    ) {
        // Profiling...
        Profiler.getInstance().start("$TAG:refreshStation:$stationId")

        // is locally available ?
        val station = realm
            .query<Station>("id == $0", stationId)
            .first().find()
        // Guards the callback: for example, a cached hit followed by a network error still calls
        // callbackSuccess only once.
        var delivered = false

        fun deliverSuccess() {
            if (!delivered) {
                delivered = true
                callbackSuccess()
            }
        }

        // When this fires, the later success path skips its own delivery because of the same
        // condition inside the handler post.
        if (station != null && deliverCachedResult) {
            android.util.Log.d(TAG, "refreshStationOnUIThread from realm")
            deliverSuccess()
        }

        // refresh from backend.
        val service = stationsApi.service
        // With no service there is no refresh, but the caller is still released and the profiler
        // entry is closed before the early return.
        if (service == null) {
            android.util.Log.w(TAG, "refreshStationOnUIThread service is null")
            deliverSuccess()
            Profiler.getInstance().end("$TAG:refreshStation:$stationId")
            return
        }

        service.getStation(stationId, ProfileManager.getInstance().carrier)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.let { observable ->
                val disposable = observable.subscribe({ data: com.garmefen.play.model.Station? ->
                    android.util.Log.d(TAG, "refreshStationOnUIThread from server")

                    // Without a handler the response can't be stored, so the callback is delivered
                    // and the data is dropped.
                    val handler = realmHandler
                    if (handler == null) {
                        android.util.Log.w(TAG, "refreshStationOnUIThread realmHandler is null")
                        deliverSuccess()
                        return@subscribe
                    }

                    // Update db
                    handler.post {
                        // If the shared realm hasn't been opened, the write is skipped but the
                        // callback below still runs.
                        val realmInstance = this.realm
                        if (realmInstance != null) {
                            realmInstance.writeBlocking {
                                updateStation(data!!, this)
                            }
                        }

                        // on station refreshed callback
                        if (!deliverCachedResult || station == null) deliverSuccess()
                    }
                }) { err: Throwable ->
                    android.util.Log.w(TAG, "refreshStation failed", err)
                    deliverSuccess()
                }
                // Unlike refreshStation, this disposable is never removed from the container when
                // the request ends.
                subscriptions?.add(disposable)
            }

        // Profiling...
        Profiler.getInstance().end("$TAG:refreshStation:$stationId")
    }

    /**
     * Asynchronous form of the merge: queues it on the handler thread and hands the managed result
     * to the optional callback inside the write transaction; nothing runs if the handler or realm
     * is null.
     */
    fun updateStation(
        s: com.garmefen.play.model.Station,
        callbackSuccess: ((Station?) -> Unit)? = null
    ) {
        realmHandler?.post {
            realm?.writeBlocking {
                callbackSuccess?.invoke(updateStation(s, this))
            }
        }
    }

    /**
     * Merges one remote station into the given write transaction and returns the managed row. It
     * works in three steps: create or update the station fields, then align the channel list with
     * the remote order, then align the live streams. With minimalData true,
     * updateWithRemoteMinimalData is used instead of the full update.
     */
    fun updateStation(
        s: com.garmefen.play.model.Station,
        realm: MutableRealm,
        minimalData: Boolean = false
    ): Station {

        var station = realm
            .query<Station>("id == $0", s.id)
            .first().find()
        Log.d(
            TAG,
            "updateStation " + s.id + " remoteSize=" + s.channels.size + " dbSize=" + station?.channels?.size
        )
        // A new row gets only its id before copyToRealm; the remaining fields come from the update
        // below, applied to the managed copy so they are persisted.
        if (station == null) {
            // station not exists, create
            Log.d(TAG, "createStation " + s.id)
            station = Station()
            station.id = s.id
            station = realm.copyToRealm(station)!!
        }
        // update with remote data
        val updated: Boolean =
            if (minimalData) station.updateWithRemoteMinimalData(s) else station.updateWithRemoteData(
                s
            )
        if (updated) {
            Log.d(TAG, "updateStation " + s.id)
        }

        // A null or empty remote channel list leaves the stored channels untouched instead of
        // clearing them.
        if (s.channels != null && s.channels.isNotEmpty()) {
            var isChannelPosChanged = false

            // first, update all channels under this station
            for (channel in s.channels) {
                // Channel rows are upserted before the ordering pass so the lookups by id below
                // can find new channels.
                ChannelsManager.getInstance().updateChannel(channel, realm)
            }

            // then, move channels to their remote positions
            for (i in s.channels.indices) {
                val remoteChannel = s.channels[i]
                // Example: stored [A,B,C], remote [B,A]. At i=0, B is at index 1, so it moves to
                // 0, giving [B,A,C]. At i=1, A is already in place. The trim below then drops C. A
                // channel the station doesn't list yet has indexOf -1, so remove does nothing and
                // add inserts it at i.
                val dbChannel =
                    realm.query<Channel>("id == $0", remoteChannel.id).first().find()
                if (dbChannel != null) {
                    if (station.channels.indexOf(dbChannel) != i) {
                        Log.d(TAG, "update channel position")
                        station.channels.remove(dbChannel)
                        station.channels.add(i, dbChannel)
                        isChannelPosChanged = true
                    }
                }
            }

            // then, delete extra channels in local db
            Log.d(
                TAG,
                "remoteSize=" + s.channels.size + " dbSize=" + station.channels.size
            )
            // Cuts from the end; when every remote channel was found, the moves above have put the
            // remote channels first, so only channels missing remotely are removed.
            while (station.channels.size > s.channels.size) {
                Log.d(TAG, "remove deleted channel")
                station.channels.removeAt(station.channels.size - 1)
                isChannelPosChanged = true
            }
            if (isChannelPosChanged) {
                Log.d(TAG, "station " + s.id + " channels updated")
            }
        }
        // As with channels, an empty or null live list leaves existing live streams in place.
        if (s.liveStreams != null && s.liveStreams.isNotEmpty()) {
            val lives: MutableList<Stream> = ArrayList()
            for (liveStream in s.liveStreams) {
                // updateStream returns the stored stream; streams not yet on the station are
                // appended here and moved into position in the next loop.
                val stream =
                    ChannelsManager.getInstance().updateStream(liveStream, realm)
                lives.add(stream)
                val existedLive =
                    station.liveStreams.find { it.id == stream.id }
                if (existedLive == null) {
                    Log.d(TAG, "add live to station")
                    station.liveStreams.add(stream)
                }
            }
            for (i in s.liveStreams.indices) {
                // Reorders by id the same way as channels: each remote live stream is moved to its
                // remote index, and the trim then drops the trailing extras.
                val stream = lives.find { it.id == s.liveStreams[i].id }
                if (stream != null) {
                    val index: Int =
                        station.liveStreams.indexOfFirst { it.id == stream.id }
                    if (index != i) {
                        Log.d(TAG, "reorder live in station")
                        station.liveStreams.remove(stream)
                        station.liveStreams.add(i, stream)
                    }
                }
            }
            while (station.liveStreams.size > s.liveStreams.size) {
                // delete extra lives from station
                Log.d(TAG, "delete extra lives from station")
                station.liveStreams.removeAt(station.liveStreams.size - 1)
            }
        }
        return station
    }

    /**
     * Only writes when the value differs, and does nothing when no station has this id, for
     * example a favorite confirmed for a station that was never stored.
     */
    internal fun updateStationFavoriteFlag(id: String, favorite: Boolean, realm: MutableRealm) {
        val station = realm
            .query<Station>("id == $0", id)
            .first().find()
        if (station != null) {
            if (station.favorite != favorite) {
                station.favorite = favorite
            }
        }
    }

    /**
     * Same pattern for the recommended position; -1 marks a station as not recommended, matching
     * the "> -1" queries below.
     */
    internal fun updateStationRecommendedOrder(id: String, recommendedOrder: Int, realm: MutableRealm) {
        val station = realm
            .query<Station>("id == $0", id)
            .first().find()
        if (station != null) {
            if (station.recommendedOrder != recommendedOrder) {
                station.recommendedOrder = recommendedOrder
            }
        }
    }

    /**
     * Same pattern for the top-list position, with -1 meaning not in the top list.
     */
    internal fun updateStationTopOrder(id: String, topOrder: Int, realm: MutableRealm) {
        val station = realm
            .query<Station>("id == $0", id)
            .first().find()
        if (station != null) {
            if (station.topOrder != topOrder) {
                station.topOrder = topOrder
            }
        }
    }

    /**
     * Replaces the local favorite set with the server's list. Example: stored favorites {A,B} and
     * remote [B,C] give B and C flagged (C is created if missing), while A is cleared. Errors are
     * only logged and leave local flags as they were.
     */
    fun refreshFavorites() {
        // Profiling...
        Profiler.getInstance().start("$TAG:refreshFavorites")

        // Call service.
        favoritesApi.service
            ?.getFavoriteStations()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.let { observable ->
                // Subscribe.
                val disposable = observable.subscribe({
                    // Inside writeBlocking the receiver is the MutableRealm, so it still refers to
                    // the favorites list passed to the subscribe lambda.
                    realmHandler?.post {
                        realm?.writeBlocking {
                            // list stations as favorite
                            for (station in it) {
                                // update station
                                updateStation(station, this)
                                // set favorite status
                                updateStationFavoriteFlag(station.id, true, this)
                            }
                            // clear old favorites
                            val oldFavorites = query<Station>("favorite == true").find()
                            // Each stored favorite is checked against the whole remote list, so
                            // the cost grows with both list sizes.
                            val unfavorites =
                                oldFavorites.filter { old -> it.find { n -> n.id == old.id } == null }
                            for (station in unfavorites) {
                                // findLatest resolves the queried row within this write
                                // transaction; null means it no longer exists and is skipped.
                                val old = findLatest(station)
                                if (old != null) {
                                    updateStationFavoriteFlag(old.id!!, false, this)
                                }
                            }
                        }
                    }
                }, {
                    // On error.
                    android.util.Log.w(TAG, "refreshFavorites failed")
                })
                subscriptions?.add(disposable)
            }

        // Profiling...
        Profiler.getInstance().end("$TAG:refreshFavorites")
    }

    /**
     * Disposes any earlier recommended request first, then stores the list index as
     * recommendedOrder. Example: remote [X,Y] gives X order 0 and Y order 1, and a stored Z with
     * order 3 is reset to -1.
     */
    fun refreshRecommended(contentType: String? = null, callbackSuccess: (() -> Unit)? = null) {
        // Profiling...
        Profiler.getInstance().start("$TAG:refreshRecommended")

        recommendedDisposable?.dispose()

        stationsRepository?.getRecommendedStations(contentType)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.let { observable ->
                val disposable = observable.subscribe({
                    Log.d(TAG, "got " + it.size + " recommended stations")
                    // callbackSuccess is only invoked for an empty result; the write is still
                    // posted, and with an empty list it resets every stored recommendedOrder to
                    // -1.
                    if (it == null || it.isEmpty()) {
                        callbackSuccess?.invoke()
                    }
                    realmHandler?.post {
                        realm?.writeBlocking {
                            Log.d(TAG, "update recommended in db")
                            for (i in it.indices) {
                                // update station
                                updateStation(it[i], this)
                                // set recommended order
                                updateStationRecommendedOrder(it[i].id, i, this)
                            }
                            // remove old recommended stations
                            val oldRecommended =
                                query<Station>("recommendedOrder > -1").find()
                            // A station stays recommended only if its id appears in the new list;
                            // the others get -1.
                            val notRecommended =
                                oldRecommended.filter { old -> it.find { r -> r.id == old.id } == null }
                            for (station in notRecommended) {
                                val old = findLatest(station)
                                if (old != null) {
                                    updateStationRecommendedOrder(old.id!!, -1, this)
                                }
                            }
                        }
                    }
                }, {
                    android.util.Log.w(TAG, "refreshRecommended failed", it)
                })
                subscriptions?.add(disposable)
                recommendedDisposable = disposable
            }

        // Profiling...
        Profiler.getInstance().end("$TAG:refreshRecommended")
    }

    /**
     * Same flow as refreshRecommended, writing topOrder from the list index instead of
     * recommendedOrder.
     */
    fun refreshTopStations(callbackSuccess: (() -> Unit)? = null) {
        // Profiling...
        Profiler.getInstance().start("$TAG:refreshTopStations")

        topStationsDisposable?.dispose()

        stationsRepository?.getTopStations()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.let { observable ->
                val disposable = observable.subscribe({
                    Log.d(TAG, "got " + it.size + " top stations")
                    // As above, the callback fires only for an empty list, and the posted write
                    // then resets every stored topOrder to -1.
                    if (it == null || it.isEmpty()) {
                        callbackSuccess?.invoke()
                    }
                    realmHandler?.post {
                        realm?.writeBlocking {
                            Log.d(TAG, "update top stations in db")
                            for (i in it.indices) {
                                // update station
                                updateStation(it[i], this)
                                // set top order
                                updateStationTopOrder(it[i].id, i, this)
                            }
                            // remove old top
                            val oldTop =
                                query<Station>("topOrder > -1").find()
                            // A station stays in the top list only if its id appears in the new
                            // list; the others get -1.
                            val notTop =
                                oldTop.filter { old -> it.find { n -> n.id == old.id } == null }
                            for (station in notTop) {
                                val old = findLatest(station)
                                if (old != null) {
                                    updateStationTopOrder(old.id!!, -1, this)
                                }
                            }
                        }
                    }
                }, {
                    android.util.Log.w(TAG, "refreshTopStations failed", it)
                })
                subscriptions?.add(disposable)
                topStationsDisposable = disposable
            }

        // Profiling...
        Profiler.getInstance().end("$TAG:refreshTopStations")
    }

    /**
     * The local favorite flag changes only after the server accepts the add or delete; on error it
     * is only logged and the local flag keeps its old value.
     */
    fun setFavoriteStatus(id: String, favorite: Boolean) {
        Log.d(TAG, "setFavoriteStatus $id $favorite")
        // Profiling...
        Profiler.getInstance().start("$TAG:setFavoriteStatus")

        // Call service.
        if (favorite) {
            favoritesApi.service
                ?.addFavoriteStation(id)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.let { observable ->
                    // Subscribe.
                    val disposable = observable.subscribe({
                        // On success
                        onFavoriteStatusUpdated(id, favorite)
                    }, {
                        // On error.
                        android.util.Log.e(TAG, "error adding favorite", it)
                    })
                    subscriptions?.add(disposable)
                }

        } else {
            favoritesApi.service
                ?.deleteFavoriteStation(id)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.let { observable ->
                    // Subscribe.
                    val disposable = observable.subscribe({
                        // On success
                        onFavoriteStatusUpdated(id, favorite)
                    }, {
                        // On error.
                        android.util.Log.e(TAG, "error removing favorite", it)
                    })
                    subscriptions?.add(disposable)
                }
        }

        // Profiling...
        Profiler.getInstance().end("$TAG:setFavoriteStatus")
    }

    /**
     * Writes the confirmed flag on the handler thread; it does nothing if the station is not
     * stored or the realm is not open yet.
     */
    private fun onFavoriteStatusUpdated(id: String, favorite: Boolean) {
        realmHandler?.post {
            realm?.writeBlocking {
                updateStationFavoriteFlag(id, favorite, this)
            }
        }
    }

    /**
     * Checks on the handler thread whether any station has a recommended position and fetches the
     * list only when none does; a realm that is still null also counts as empty.
     */
    fun preloadRecommended() {
        realmHandler?.post {
            val oldRecommended = realm?.query<Station>("recommendedOrder > -1")?.find()
            if (oldRecommended == null || oldRecommended.isEmpty()) {
                // refresh recommendations on first load
                refreshRecommended()
            }
        }
    }


    /**
     * Same first-load check for the top list, based on topOrder.
     */
    fun preloadTopStations() {
        realmHandler?.post {
            val oldTopStations = realm?.query<Station>("topOrder > -1")?.find()
            if (oldTopStations == null || oldTopStations.isEmpty()) {
                // refresh top stations on first load
                refreshTopStations()
            }
        }
    }

    /**
     * Returned without schedulers, so the caller decides where the request runs and where results
     * arrive.
     */
    fun listStations(): Observable<List<com.garmefen.play.model.Station>>? {
        return stationsApi.service?.list(null)
    }

    /**
     * Only subscribeOn is applied; completion is delivered on the io thread unless the caller adds
     * observeOn.
     */
    fun uploadStation(userStation: UserStation): Completable? {
        return stationsApi.service?.addNewStation(userStation)?.subscribeOn(Schedulers.io())
    }

    /**
     * Full sync of the local station table. Results are observed on the main thread, and the
     * database work is then queued on the handler thread. That work opens its own Realm, which is
     * closed in finally. It upserts every remote station, hard-deletes local stations missing from
     * the list, and then removes soft-deleted data.
     */
    fun refreshAll() {

        // Profiling...
        Profiler.getInstance().start("$TAG:refreshAll")


        // Call service.
        stationsApi.service
            ?.list(null)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let { observable ->
                val disposable = observable.subscribe(
                    { data: List<com.garmefen.play.model.Station> ->
                        Log.d(TAG, "got " + data.size + " all stations")
                        // An empty server list skips the whole sync, so it never wipes the local
                        // stations.
                        if (data.isEmpty()) {
                            // Skip it.
                            return@subscribe
                        }
                        // Update db
                        val aHandler = realmHandler?.postDelayed(
                            /** runnable = */ {
                                Log.d(TAG, "update in db " + data.size)

                                // Open a new realm.
                                val aRealm: Realm =
                                    RealmManager.getInstance().newRealmInstance()

                                // Update data.
                                try {
                                    // All upserts and deletions happen in one write transaction on
                                    // the separate realm.
                                    aRealm.writeBlocking {

                                        Log.d(TAG, "refresh is performing....")

                                        // Insert or update stations
                                        for (station in data) {
                                            updateStation(station, this)
                                        }
                                        // Reconcile stations which doesn't exist any more
                                        val allStations =
                                            query<Station>("TRUEPREDICATE").find()
                                        // Any local station whose id is absent from the remote
                                        // list is removed; its channels and streams are not
                                        // deleted in this step.
                                        val removeList =
                                            allStations.filter { local -> data.find { remote -> remote.id == local.id } == null }
                                        for (station in removeList) {
                                            findLatest(station)?.run {
                                                delete(this)
                                            }
                                        }
                                        // delete soft deleted stations & channels & streams
                                        val deletedStations =
                                            query<Station>("deleted == true").find()
                                        // For each soft-deleted station, its channels, their
                                        // streams and its live streams are deleted first. The
                                        // station row itself is deleted in the final pass below.
                                        for (deletedStation in deletedStations) {
                                            findLatest(deletedStation)?.run {
                                                // delete sub channels
                                                for (deletedChannel in this.channels.toList()) {
                                                    // delete sub streams
                                                    val deletedStreams =
                                                        deletedChannel.streams.filter { stream ->
                                                            !DownloadManager.getInstance()
                                                                .isStreamDownloaded(stream)
                                                        }
                                                    // Streams that DownloadManager reports as downloaded
                                                    // were filtered out above and are kept here; they
                                                    // are removed later only if they carry their own
                                                    // deleted flag.
                                                    for (deletedStream in deletedStreams) {
                                                        findLatest(deletedStream)?.run {
                                                            delete(this)
                                                        }
                                                    }
                                                    findLatest(deletedChannel)?.run {
                                                        delete(this)
                                                    }
                                                }
                                                for (deletedStream in this.liveStreams.toList()) {
                                                    // delete sub streams
                                                    findLatest(deletedStream)?.run {
                                                        delete(this)
                                                    }
                                                }
                                            }
                                        }
                                        // delete soft deleted streams & channels & stations
                                        val deletedStreams = query<Stream>("deleted == true").find()
                                        // Soft-deleted streams and channels are then removed,
                                        // whether or not they belong to a deleted station.
                                        for (deletedStream in deletedStreams) {
                                            findLatest(deletedStream)?.run {
                                                delete(this)
                                            }
                                        }
                                        val deletedChannels =
                                            query<Channel>("deleted == true").find()
                                        for (deletedChannel in deletedChannels) {
                                            findLatest(deletedChannel)?.run {
                                                delete(this)
                                            }
                                        }
                                        // The station query runs again after the child deletions,
                                        // and every station still flagged deleted is removed.
                                        val remainingDeletedStations =
                                            query<Station>("deleted == true").find()
                                        for (deletedStation in remainingDeletedStations) {
                                            findLatest(deletedStation)?.run {
                                                delete(this)
                                            }
                                        }
                                    }
                                } finally {
                                    aRealm.close()
                                }
                            }, REFRESH_DELAY_MILLIS
                        )
                        // aHandler is postDelayed's Boolean result, true when the task was queued,
                        // or null when there is no handler.
                        Log.d(TAG, "Success realm handler posted : $aHandler....")
                    }) { err: Throwable ->
                    android.util.Log.w(TAG, "refreshAll failed", err)
                }
                subscriptions?.add(disposable)
            }

        // Profiling...
        Profiler.getInstance().end("$TAG:refreshAll")
    }

    /**
     * Fetches stations for one tag through the same list endpoint and delivers results on the main
     * thread.
     */
    fun getStationsByTag(tagId: String): Observable<List<com.garmefen.play.model.Station>>? {
        return stationsApi.service
            ?.list(tagId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Builds a display line from city, country and show count. Example: city "Paris", country
     * "France" and showCount 3 give "Paris, France" plus four spaces plus the show-count string
     * with %@ replaced by 3. With an "Unknown" city, only the country is used. A count of 0 or
     * null adds nothing, and a string with no valid place starts with the four spaces.
     */
    fun generateStationInfo(station: com.garmefen.play.model.Station): String {
        var info = ""
        station.city?.let {
            if (isValidStationName(it)) {
                info += station.city
            }
        }

        station.country?.let {
            if (isValidStationName(it)) {
                if (info.isNotEmpty()) info += ", "
                info += it
            }
        }
        station.showCount?.let {
            val showCount = it
            if (showCount > 0) {
                info += "    "
                info += if (showCount == 1) {
                    StringsManager.getInstance().getString(R.string.an_one_show)
                } else {
                    StringsManager.getInstance().getString(R.string.an_shows_count)
                        .replace("%@", "$showCount", false)
                }
            }
        }
        return info
    }

    /**
     * matches() needs the whole string to fit the pattern, so any single ASCII letter is enough; a
     * name with only non-Latin letters or only digits, such as "123", is rejected.
     */
    private fun isValidStationName(name: String): Boolean {
        /// "Unknown" and strings without letters are not valid
        val hasLetters = Regex(".*[A-Za-z].*").matches(name)
        val isUnknown = name.equals("Unknown", ignoreCase = true)
        return hasLetters && !isUnknown
    }

    // Singleton
    companion object {

        /**
         * Also used as the handler thread's name and as the prefix of every profiler key.
         */
        internal val TAG: String = "StationsManager"

        /**
         * Built when the companion is first accessed, so the init block reads
         * Common.getInstance().apiUrl at that moment and Common must already be set up.
         */
        @JvmField val instance = StationsManager()

        fun getInstance(): StationsManager {
            return instance
        }
    }

}
