/*
 * Serves an Android Auto browse tree and plays whatever the car selects from it. onCreate
 * publishes a media session, then waits for the Initializer subject to report online before it
 * creates the station, podcast and category providers; until then onLoadChildren holds each browse
 * request. Each loaded list is cached per parent, both as ordered (ID, title) pairs and as
 * playable IDs. When the car calls onPlayFromMediaId, the callback finds which cached parent
 * listed that ID, makes that list the skip queue and records an analytics origin, and
 * handlePlayback resolves the prefixed ID to a Realm stream, falling back to a network refresh.
 * Player events then flow back into the session's playback state and metadata, and the analytics
 * events read the origin stored at selection time.
 */
package com.garmefen.play.auto

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.media.MediaBrowserServiceCompat
import com.garmefen.play.R
import com.garmefen.play.auto.model.AutoCategory
import com.garmefen.play.auto.model.AutoItem
import com.garmefen.play.auto.model.AutoItemKind
import com.garmefen.play.auto.provider.ApiAutoCategoryProvider
import com.garmefen.play.auto.provider.RealmAutoPodcastProvider
import com.garmefen.play.auto.provider.RealmAutoStationProvider
import com.garmefen.play.data.Initializer
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.media.MediaPlayerService
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.statistics.v2.V2AnalyticsLoggerCar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Unified tree-based MediaBrowserService for Android Auto.
 *
 * MEDIA ID PREFIXES:
 *   "station:<id>"   -> radio station, live stream auto-selected
 *   "podcast:<id>"   -> podcast channel, most recent/first episode auto-selected
 *   "episode:<id>"   -> specific podcast episode played directly
 */
class AutoBrowseService : MediaBrowserServiceCompat() {

    /**
     * Created in onCreate and nulled in onDestroy; setPlaybackState and updateMetadata reach it
     * through a safe call, so a call made after destroy does nothing.
     */
    private var mediaSession: MediaSessionCompat? = null
    /**
     * SupervisorJob keeps one failed browse load from cancelling the others. Main is the default
     * dispatcher, and onLoadChildren switches to IO itself. Cancelled in onDestroy, which also
     * stops any coroutine still polling for initialization.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the initializer subscription and, after initialization, the two player subscriptions;
     * all are disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * The three providers stay null until the first online initializer emission. loadChildren
     * dereferences them with !!, which holds only because onLoadChildren waits for
     * isAppInitialized first.
     */
    private var stationProvider: RealmAutoStationProvider? = null
    private var podcastProvider: RealmAutoPodcastProvider? = null
    internal var categoryProvider: ApiAutoCategoryProvider? = null

    /**
     * Set once, on the main thread, by the first online emission. It keeps later emissions from
     * creating providers or subscriptions a second time, and it gates onLoadChildren.
     */
    private var isAppInitialized = false

    /**
     * Set on a selection or a queue skip, and read by the playback-requested and playback-started
     * analytics. A handlePlayback call without an origin, such as the error retry in onPlay, keeps
     * the previous value.
     */
    private var currentPlaybackOrigin: CarPlaybackOrigin? = null

    /**
     * Set to true only by the openNowPlaying argument that onPlayFromMediaId passes. The next
     * started event with a non-null stream consumes it; onPlay and both skips clear it.
     */
    private var pendingNowPlayingOpen = false

    /**
     * An ERROR event sets this and a STARTED event clears it. onPlay checks it to decide between
     * replaying lastPlayedMediaId and resuming the player.
     */
    private var lastErrorState = false
    internal var lastPlayedMediaId: String? = null

    /**
     * The playable IDs of one browse parent, taken from the last load of that parent. An index of
     * -1 means the current item is not in the queue, and skips then fall back to ChannelsManager
     * or PlayerManager.
     */
    private var playQueue: List<String> = emptyList()
    private var currentQueueParentId: String? = null
    private var currentQueueIndex    = -1

    /**
     * Maps a parent ID to every item it returned, in order, as (mediaId, title) pairs. Browsable
     * items are included, and a missing ID or title is stored as an empty string. Used for
     * position indexes and display names in analytics.
     */
    private val loadedItemsCache = LinkedHashMap<String, List<Pair<String, String>>>()
    /**
     * Maps a parent to its playable media IDs only. It is written only when that list is
     * non-empty, and it is used to find which parent a selected ID came from.
     */
    private val loadedPlayableIdsByParent = LinkedHashMap<String, List<String>>()
    /**
     * Holds the time of the last load of each non-root, non-tab parent. It breaks ties when
     * several parents list the same media ID.
     */
    private val loadedParentTimestamps = LinkedHashMap<String, Long>()

    /**
     * Slash-named IDs are fixed tree nodes. The colon prefixes mark dynamic IDs whose suffix
     * carries a name, a filter list or a content ID.
     */
    companion object {
        const val TAG = "AndroidAuto"
        private const val ROOT_ID = "root"
        private const val TAB_HOME = "tab_home"
        private const val TAB_LIBRARY = "tab_library"
        private const val TAB_EXPLORE = "tab_explore"
        private const val HOME_TOP_STATIONS = "home/top_stations"
        private const val HOME_NEW_EPISODES = "home/new_episodes"
        private const val HOME_RECOMMENDED = "home/recommended"
        private const val HOME_TOP_PODCASTS = "home/top_podcasts"
        private const val LIB_FAV_STATIONS = "lib/fav_stations"
        private const val LIB_FAV_PODCASTS = "lib/fav_podcasts"
        private const val LIB_DOWNLOADS = "lib/downloads"
        private const val LIB_RECENT = "lib/recent"
        private const val EXPLORE_GENRES = "explore/genres"
        private const val EXPLORE_CATEGORIES = "explore/categories"
        private const val GENRE_PREFIX = "genre:"
        private const val CATEGORY_PREFIX = "category:"
        private const val STATION_PREFIX = "station:"
        private const val PODCAST_PREFIX = "podcast:"
        private const val EPISODE_PREFIX = "episode:"

        // Kept in the companion, so it lasts for the whole process rather than one service
        // instance. The car-opened event is therefore logged once per process, however often the
        // service is recreated.
        @Volatile private var carOpenedFired = false
    }

    // -- Lifecycle ---------------------------------------------------------

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "AutoBrowseService.onCreate()")

        // The flags ask for media buttons and transport controls, which AutoSessionCallback
        // receives. The session is made active immediately so the car can see it.
        val session = MediaSessionCompat(this, TAG).apply {
            @Suppress("DEPRECATION")
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            )
            setCallback(AutoSessionCallback())
            isActive = true
        }
        mediaSession = session
        // Hands the token to MediaBrowserServiceCompat so that connecting browsers attach to this
        // session.
        sessionToken = session.sessionToken
        Log.d(TAG, "  MediaSessionCompat created, sessionToken set")

        if (!carOpenedFired) {
            carOpenedFired = true
            V2AnalyticsLoggerCar.logCarOpened(entryPoint = "icon")
        }

        // Publishes STATE_NONE with the full action set, so the car has a state and enabled
        // controls before anything plays.
        setPlaybackState(PlaybackStateCompat.STATE_NONE, 0)

        // Only an online emission, and only while not yet initialized, triggers setup; offline
        // emissions are just logged. Because of observeOn, the flag and the providers are set on
        // the main thread.
        val initDisp = Initializer.instance(applicationContext)
            .initializeSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { wasOnline ->
                    Log.d(TAG, "  Initializer → $wasOnline")
                    if (wasOnline && !isAppInitialized) {
                        isAppInitialized = true
                        stationProvider  = RealmAutoStationProvider()
                        podcastProvider  = RealmAutoPodcastProvider()
                        categoryProvider = ApiAutoCategoryProvider()
                        Log.d(TAG, "  Providers ready")
                        try {
                            // A failure here is logged and swallowed, so the providers, the event
                            // subscriptions and the browse refresh still go ahead.
                            startService(Intent(this, MediaPlayerService::class.java))
                            Log.d(TAG, "  MediaPlayerService started via startService()")
                        } catch (e: Exception) {
                            Log.w(TAG, "  startService failed (${e.message}) - ignoring to avoid ANR before playback")
                        }
                        subscribeToPlayerEvents()
                        // Asks clients to reload the fixed nodes, since requests that timed out
                        // before initialization were answered with empty lists.
                        refreshBrowseTree()
                    }
                }
            )
        disposables.add(initDisp)
    }

    override fun onDestroy() {
        Log.d(TAG, "AutoBrowseService.onDestroy()")
        // The subscriptions are disposed before the session is released, so no player event
        // reaches a released session.
        disposables.clear()
        scope.cancel()
        mediaSession?.apply { isActive = false; release() }
        mediaSession = null
        super.onDestroy()
    }

    // -- Browsing ----------------------------------------------------------

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {
        Log.d(TAG, "onGetRoot clientPkg=$clientPackageName uid=$clientUid")
        // Every client gets the same root ID and no extras; the package and UID are only logged.
        return BrowserRoot(ROOT_ID, null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        Log.d(TAG, "onLoadChildren parentId=$parentId  initialized=$isAppInitialized")
        // detach allows sendResult to be called later from the coroutine; without it, the library
        // requires a result before this method returns.
        result.detach()
        scope.launch(Dispatchers.IO) {
            try {
                // Wait up to 10 s, polling every 200 ms, for app initialization
                var waited = 0L
                // Polls every 200 ms, at most 50 times: after 50 delays waited reaches 10 000 and
                // the loop ends.
                while (!isAppInitialized && waited < 10_000L) { delay(200); waited += 200 }
                if (!isAppInitialized) {
                    Log.w(TAG, "  onLoadChildren($parentId): NOT initialised after 10 s → empty")
                    result.sendResult(mutableListOf())
                    return@launch
                }
                val items = loadChildren(parentId)
                Log.d(TAG, "  onLoadChildren($parentId) → ${items.size} items")
                // Only playable items that have a media ID become part of the skip group for this
                // parent.
                val playable = items
                        .filter { it.isPlayable }
                        .mapNotNull { it.description?.mediaId }
                // The caches are written on the main thread, the same thread that the initializer
                // and player subscriptions observe on.
                withContext(Dispatchers.Main) {
                    if (playable.isNotEmpty()) {
                        // An empty result leaves any earlier playable list for this parent in
                        // place, so a browse-only level or a failed reload does not erase a queue.
                        loadedPlayableIdsByParent[parentId] = playable
                        Log.d(TAG, "  Cached playable group: ${playable.size} items from $parentId")
                    }
                    // Cache items for analytics (mediaId → title, and ordered list)
                    loadedItemsCache[parentId] = items.map { item ->
                        Pair(item.description?.mediaId ?: "", item.description?.title?.toString() ?: "")
                    }
                    rememberLoadedParent(parentId)
                }
                // sendResult runs after the caches are written, so a selection made from this list
                // can already find its parent.
                result.sendResult(items.toMutableList())
            } catch (e: Exception) {
                Log.e(TAG, "  onLoadChildren($parentId) ERROR: ${e.message}", e)
                result.sendResult(mutableListOf())
            }
        }
    }

    /**
     * Fixed node IDs map to a builder or provider call, and everything else goes to loadDynamic.
     * Section levels are built without I/O; leaf lists go through safeLoad, so a timeout or an
     * error becomes an empty list.
     */
    private suspend fun loadChildren(parentId: String): List<MediaBrowserCompat.MediaItem> =
        when (parentId) {
            // ROOT
            ROOT_ID -> listOf(
                browsable(TAB_HOME,    str(R.string.an_home),    R.drawable.zn_new_tab_home),
                browsable(TAB_LIBRARY, str(R.string.an_library), R.drawable.zn_new_tab_library),
                browsable(TAB_EXPLORE, str(R.string.an_explore), R.drawable.zn_new_tab_explore)
            )

            // HOME TAB
            TAB_HOME -> buildHomeSections()
            HOME_TOP_STATIONS -> safeLoad("topStations") {
                stationProvider!!.topStations().map { it.toPlayable() }
            }
            HOME_RECOMMENDED -> safeLoad("recommended") {
                stationProvider!!.recommendedStations().map { it.toPlayable() }
            }
            HOME_NEW_EPISODES -> safeLoad("newEpisodes") {
                podcastProvider!!.newEpisodes().map { it.toPlayable() }
            }
            HOME_TOP_PODCASTS -> safeLoad("topPodcasts") {
                podcastProvider!!.recommendedPodcasts().map { it.toPlayable() }
            }

            // LIBRARY TAB
            TAB_LIBRARY -> buildLibrarySections()
            LIB_FAV_STATIONS -> safeLoad("favStations") {
                stationProvider!!.favoriteStations().map { it.toPlayable() }
            }
            LIB_FAV_PODCASTS -> safeLoad("favPodcasts") {
                podcastProvider!!.favoritePodcasts().map { it.toPlayable() }
            }
            LIB_DOWNLOADS -> safeLoad("downloads") {
                podcastProvider!!.downloadedEpisodes().map { it.toPlayable() }
            }
            LIB_RECENT -> safeLoad("recent") {
                // Live stations come before podcasts, and a queue built from this list keeps that
                // order.
                val live  = stationProvider!!.continueListeningLive().map { it.toPlayable() }
                val pods  = podcastProvider!!.continueListeningPodcasts().map { it.toPlayable() }
                live + pods
            }

            // EXPLORE TAB
            TAB_EXPLORE -> buildExploreSections()
            EXPLORE_GENRES -> safeLoad("genres") {
                // Each genre becomes a browsable node whose ID is "genre:" plus the genre name.
                categoryProvider!!.stationGenres().map { it.toGenreItem() }
            }
            EXPLORE_CATEGORIES -> safeLoad("categories") {
                categoryProvider!!.podcastCategories().map { it.toCategoryItem() }
            }

            // DYNAMIC BROWSABLE PARENTS
            else -> loadDynamic(parentId)
        }

    /**
     * If the country lookup throws or returns null, country is empty and the generic titles are
     * used. The node IDs are the same in both cases; only the titles change.
     */
    private fun buildHomeSections(): List<MediaBrowserCompat.MediaItem> {
        val country: String = try {
            ProfileManager.getInstance().countryName ?: ""
        } catch (_: Exception) { "" }

        val list = mutableListOf<MediaBrowserCompat.MediaItem>()
        list.add(browsable(LIB_FAV_STATIONS, str(R.string.an_favorite_stations), R.drawable.ic_auto_radio))
        list.add(browsable(LIB_FAV_PODCASTS, str(R.string.an_favorite_podcasts), R.drawable.ic_auto_podcast))
        if (country.isNotEmpty()) {
            // Formats the country into the localized title through str's vararg form.
            list.add(browsable(HOME_RECOMMENDED, str(R.string.an_top_stations_in_country, country)))
            list.add(browsable(HOME_TOP_PODCASTS,  str(R.string.an_top_podcasts_in_country,  country)))
        } else {
            list.add(browsable(HOME_RECOMMENDED, str(R.string.an_radio_stations)))
            list.add(browsable(HOME_TOP_PODCASTS,  str(R.string.an_podcasts)))
        }
        list.add(browsable(HOME_TOP_STATIONS, str(R.string.an_top_stations_worldwide)))
        list.add(browsable(HOME_NEW_EPISODES, str(R.string.an_new_episodes)))
        return list
    }

    private fun buildLibrarySections(): List<MediaBrowserCompat.MediaItem> =
        listOf(browsable(LIB_RECENT, str(R.string.an_recently_listened)))

    private fun buildExploreSections(): List<MediaBrowserCompat.MediaItem> = listOf(
        browsable(EXPLORE_GENRES,     str(R.string.an_radio_stations), R.drawable.ic_auto_radio),
        browsable(EXPLORE_CATEGORIES, str(R.string.an_podcasts),       R.drawable.ic_auto_podcast)
    )

    /**
     * Dynamic IDs keep their prefix when handed to the loaders. An unknown ID yields an empty list
     * instead of an error.
     */
    private suspend fun loadDynamic(parentId: String): List<MediaBrowserCompat.MediaItem> {
        return when {
            parentId.startsWith(GENRE_PREFIX)    -> safeLoad("genre") {
                loadGenreItems(parentId)
            }
            parentId.startsWith(CATEGORY_PREFIX) -> safeLoad("category") {
                loadCategoryItems(parentId)
            }
            else -> {
                Log.w(TAG, "  Unknown parentId: $parentId")
                emptyList()
            }
        }
    }

    // -- Safe loader + helpers
    private suspend fun safeLoad(
        name: String,
        block: suspend () -> List<MediaBrowserCompat.MediaItem>
    ): List<MediaBrowserCompat.MediaItem> {
        // Caps each load at 15 s. A timeout (null from withTimeoutOrNull) and a thrown exception
        // both become an empty list, and the elapsed time is logged either way.
        return try {
            val t = System.currentTimeMillis()
            // Example: a provider that needs 20 s is cut off at 15 000 ms, which logs TIMEOUT and
            // returns an empty list.
            val result = withTimeoutOrNull(15_000L) { block() }
            val ms = System.currentTimeMillis() - t
            if (result == null) {
                Log.w(TAG, "  [$name] TIMEOUT (${ms}ms)")
                emptyList()
            } else {
                Log.d(TAG, "  [$name] ${result.size} items in ${ms}ms")
                result
            }
        } catch (e: Exception) {
            Log.e(TAG, "  [$name] ERROR: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * An iconRes of 0 means no icon. Otherwise the icon is given as an android.resource URI built
     * from this package and the resource number.
     */
    private fun browsable(id: String, title: String, iconRes: Int = 0): MediaBrowserCompat.MediaItem {
        val builder = MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title)
        if (iconRes != 0) {
            builder.setIconUri(Uri.parse("android.resource://${packageName}/$iconRes"))
        }
        // FLAG_BROWSABLE makes the car open the item as a folder instead of playing it.
        return MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
    }

    /**
     * The item kind picks the prefix that handlePlayback later strips. Example: EPISODE with id 42
     * becomes "episode:42". A null subtitle becomes an empty string, and an empty or null artwork
     * URL sets no icon.
     */
    internal fun AutoItem.toPlayable(): MediaBrowserCompat.MediaItem {
        val prefix = when (kind) {
            AutoItemKind.STATION -> STATION_PREFIX
            AutoItemKind.PODCAST -> PODCAST_PREFIX
            AutoItemKind.EPISODE -> EPISODE_PREFIX
        }
        return MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId("$prefix$id")
                .setTitle(title)
                .setSubtitle(subtitle ?: "")
                .apply { if (!artworkUrl.isNullOrEmpty()) setIconUri(Uri.parse(artworkUrl)) }
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        )
    }

    private fun AutoCategory.toGenreItem(): MediaBrowserCompat.MediaItem =
        MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId("$GENRE_PREFIX$name")
                .setTitle(name)
                .apply { if (!imageUrl.isNullOrEmpty()) setIconUri(Uri.parse(imageUrl)) }
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        )

    /**
     * The filter IDs are joined into the node ID. Example: [3, 7] gives "category:3,7", and an
     * empty list gives "category:".
     */
    private fun AutoCategory.toCategoryItem(): MediaBrowserCompat.MediaItem =
        MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId("$CATEGORY_PREFIX${filterIds.joinToString(",")}")
                .setTitle(name)
                .apply { if (!imageUrl.isNullOrEmpty()) setIconUri(Uri.parse(imageUrl)) }
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        )

    // -- Playback router
    private fun handlePlayback(
        mediaId: String,
        origin: CarPlaybackOrigin? = null,
        openNowPlaying: Boolean = false
    ) {
        // A null origin keeps the current one. openNowPlaying overwrites the pending flag on every
        // call, so a skip or retry clears a flag left by an earlier selection.
        Log.d(TAG, "handlePlayback mediaId=$mediaId")
        // Update analytics context
        if (origin != null) currentPlaybackOrigin = origin
        pendingNowPlayingOpen = openNowPlaying
        // Sync queue index for prev/next
        val qIdx = playQueue.indexOf(mediaId)
        if (qIdx >= 0) { currentQueueIndex = qIdx; Log.d(TAG, "  Queue index=$qIdx / ${playQueue.size}") }

        when {
            mediaId.startsWith(STATION_PREFIX) -> {
                val stationId = mediaId.removePrefix(STATION_PREFIX)
                // The local Realm is tried first. A return inside the try still runs finally, so
                // the Realm is closed before any network fallback.
                val realm = RealmManager.getInstance().newRealmInstance()
                try {
                    // Plays the station's first live stream.
                    val station = realm.query(Station::class, "id == $0", stationId).first().find()
                    val stream  = station?.liveStreams?.firstOrNull()
                    Log.d(TAG, "  STATION found=${station != null} stream=${stream != null}")
                    if (stream != null) { playStream(stream); return }
                } finally {
                    realm.close()
                }
                // Reached only when the station or its live stream is not stored locally.
                fetchStationAndPlay(stationId)
            }

            mediaId.startsWith(PODCAST_PREFIX) -> {
                val channelId = mediaId.removePrefix(PODCAST_PREFIX)
                val realm = RealmManager.getInstance().newRealmInstance()
                try {
                    val channel = realm.query(Channel::class, "id == $0", channelId).first().find()
                    // Newest episode first. An episode without a date counts as epoch 0, so it
                    // sorts after all dated ones.
                    val stream  = channel?.streams?.toList()
                        ?.sortedWith(HandlePlaybackStreamComparator())
                        ?.firstOrNull()
                    Log.d(TAG, "  PODCAST found=${channel != null} stream=${stream != null}")
                    if (stream != null) { playStream(stream); return }
                } finally {
                    realm.close()
                }
                // Reached only when the channel is unknown or has no streams.
                fetchChannelAndPlay(channelId)
            }

            // Episodes are only looked up locally; when one is not found, nothing plays and only a
            // log line is written.
            mediaId.startsWith(EPISODE_PREFIX) -> {
                val streamId = mediaId.removePrefix(EPISODE_PREFIX)
                val realm = RealmManager.getInstance().newRealmInstance()
                try {
                    val stream = realm.query(Stream::class, "id == $0", streamId).first().find()
                    Log.d(TAG, "  EPISODE found=${stream != null}")
                    if (stream != null) playStream(stream)
                } catch (e: Exception) {
                    Log.e(TAG, "  handlePlayback EPISODE error: ${e.message}", e)
                } finally {
                    realm.close()
                }
            }

            else -> Log.w(TAG, "  Unknown mediaId prefix: $mediaId")
        }
    }

    /**
     * Shows buffering while the station refreshes. The Realm instance goes to
     * FetchStationAndPlayAction together with this service; it is closed here only if the refresh
     * call throws, in which case the state becomes ERROR.
     */
    private fun fetchStationAndPlay(stationId: String) {
        Log.d(TAG, "  fetchStationAndPlay($stationId) — fetching from API…")
        setPlaybackState(PlaybackStateCompat.STATE_BUFFERING, 0)
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            StationsManager.getInstance().refreshStationOnUIThread(
                stationId, realm, false,
                FetchStationAndPlayAction(stationId, this, realm)
            )
        } catch (e: Exception) {
            Log.e(TAG, "  fetchStationAndPlay error: ${e.message}", e)
            realm.close()
            setPlaybackState(PlaybackStateCompat.STATE_ERROR, 0)
        }
    }

    /**
     * Same flow as fetchStationAndPlay, for a podcast channel through ChannelsManager.
     */
    private fun fetchChannelAndPlay(channelId: String) {
        Log.d(TAG, "  fetchChannelAndPlay($channelId) — fetching from API…")
        setPlaybackState(PlaybackStateCompat.STATE_BUFFERING, 0)
        val realm = RealmManager.getInstance().newRealmInstance()
        try {
            ChannelsManager.getInstance().refreshChannelOnUIThread(
                channelId, realm,
                FetchChannelAndPlayAction(channelId, this, realm)
            )
        } catch (e: Exception) {
            Log.e(TAG, "  fetchChannelAndPlay error: ${e.message}", e)
            realm.close()
            setPlaybackState(PlaybackStateCompat.STATE_ERROR, 0)
        }
    }

    /**
     * Logs the playback-requested analytics event before asking PlayerManager to play. Errors from
     * either step are logged and swallowed.
     */
    internal fun playStream(stream: Stream) {
        try {
            val si = StreamInfo(stream)
            Log.d(TAG, "  playStream name=${si.name} url=${si.url} live=${si.live}")
            firePlaybackRequested(si)
            PlayerManager.getInstance().internalPlay(si, applicationContext)
        } catch (e: Exception) {
            Log.e(TAG, "  playStream ERROR: ${e.message}", e)
        }
    }

    // -- Player events -> MediaSession state

    private fun subscribeToPlayerEvents() {
        disposables.add(
            PlayerManager.getInstance()
                .subscribeToStreamEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { ev ->
                        try {
                            // STARTED also clears the error flag and fires the started analytics.
                            // STOPPED and END both map to STOPPED, and any other state maps to
                            // NONE.
                            val pbState = when (ev.state) {
                                StreamEvent.State.STARTED   -> { lastErrorState = false; firePlaybackStarted(ev.stream); PlaybackStateCompat.STATE_PLAYING }
                                StreamEvent.State.PAUSED    -> PlaybackStateCompat.STATE_PAUSED
                                StreamEvent.State.PREPARING -> PlaybackStateCompat.STATE_BUFFERING
                                StreamEvent.State.STOPPED,
                                StreamEvent.State.END       -> PlaybackStateCompat.STATE_STOPPED
                                StreamEvent.State.ERROR     -> { lastErrorState = true; PlaybackStateCompat.STATE_ERROR }
                                else                        -> PlaybackStateCompat.STATE_NONE
                            }
                            // Event positions are in seconds and the session wants milliseconds.
                            // Example: 12 becomes 12 000.
                            val posMs = ev.position * 1000L
                            Log.d(TAG, "PlayerEvent ${ev.state} → pbState=$pbState  pos=${ev.position}s  stream=${ev.stream?.name}")
                            setPlaybackState(pbState, posMs)
                            // The metadata is rewritten on every event, and an event without a
                            // stream clears it.
                            updateMetadata(ev.stream)
                        } catch (e: Exception) {
                            Log.e(TAG, "PlayerEvent handling error: ${e.message}", e)
                        }
                    },
                    { Log.e(TAG, "PlayerEvent onError: $it", it) }
                )
        )

        // Progress updates while playing
        disposables.add(
            PlayerManager.getInstance()
                .progressEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { ev ->
                        try {
                            // Progress is published only while playing, so a tick cannot turn a
                            // paused or stopped state back into PLAYING.
                            if (PlayerManager.getInstance().isPlaying)
                                setPlaybackState(PlaybackStateCompat.STATE_PLAYING, ev.position * 1000L)
                        } catch (e: Exception) {
                            Log.e(TAG, "Progress event error: ${e.message}", e)
                        }
                    },
                    { Log.e(TAG, "Progress onError: $it", it) }
                )
        )
    }

    /**
     * The same action set is advertised in every state, at speed 1.
     */
    internal fun setPlaybackState(state: Int, positionMs: Long) {
        val builder = PlaybackStateCompat.Builder()
            .setState(state, positionMs, 1f)
            .setActions(
                PlaybackStateCompat.ACTION_PLAY              or
                        PlaybackStateCompat.ACTION_PAUSE             or
                        PlaybackStateCompat.ACTION_STOP              or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT      or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS  or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                        PlaybackStateCompat.ACTION_SEEK_TO          or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            )
        mediaSession?.setPlaybackState(builder.build())
    }

    private fun updateMetadata(stream: StreamInfo?) {
        if (stream == null) { mediaSession?.setMetadata(null); return }
        // Live: the title is the station name (or the stream name if that is missing) and the
        // artist is the stream name. Podcast: the title is the episode name and the artist is the
        // channel name or empty.
        val titleVal  = if (stream.live) stream.stationName ?: stream.name else stream.name
        val artistVal = if (stream.live) stream.name else (stream.channelName ?: "")
        // Live streams get -1 as their duration. Example for a podcast: a duration of 1800 s
        // becomes 1 800 000 ms.
        val duration  = if (stream.live) -1L else stream.duration.toLong() * 1000L
        mediaSession?.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stream.id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,    titleVal)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,   artistVal)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,   duration)
                .apply { if (stream.logo.isNotEmpty()) putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, stream.logo) }
                .build()
        )
    }

    /**
     * The root and any parent for which AutoAnalyticsMapper.tabNodeId returns non-null get no
     * timestamp, so they never win the most-recent tie-break.
     */
    private fun rememberLoadedParent(parentId: String) {
        if (parentId == ROOT_ID) return
        if (AutoAnalyticsMapper.tabNodeId(parentId) != null) return
        loadedParentTimestamps[parentId] = System.currentTimeMillis()
        Log.d(TAG, "rememberLoadedParent -> $parentId")
    }

    /**
     * Finds the parent a media ID came from. With no match it uses the active queue's parent or
     * "unknown"; with one match it uses that parent; with several it takes the most recently
     * loaded one that has a timestamp, else the queue parent if it is among them, else the first
     * match in insertion order.
     */
    private fun resolveBrowseParentForMediaId(mediaId: String): String {
        val matches = loadedPlayableIdsByParent
            .filterValues { ids -> ids.contains(mediaId) }
            .keys
            .toList()

        if (matches.isEmpty()) {
            Log.d(TAG, "resolveBrowseParentForMediaId($mediaId) -> unknown (no cached parent)")
            return currentQueueParentId ?: "unknown"
        }

        if (matches.size == 1) {
            Log.d(TAG, "resolveBrowseParentForMediaId($mediaId) -> unique=${matches.first()}")
            return matches.first()
        }

        // Example: "station:9" listed by home/top_stations loaded at 100 and by lib/fav_stations
        // loaded at 200 resolves to lib/fav_stations.
        val mostRecentParent = matches.maxByOrNull { loadedParentTimestamps[it] ?: Long.MIN_VALUE }
        // If no candidate has a timestamp, all of them compare as MIN_VALUE, and this check sends
        // the choice to the fallback below.
        if (mostRecentParent != null && (loadedParentTimestamps[mostRecentParent] ?: Long.MIN_VALUE) > Long.MIN_VALUE) {
            Log.d(TAG, "resolveBrowseParentForMediaId($mediaId) -> mostRecent=$mostRecentParent candidates=$matches")
            return mostRecentParent
        }

        val preferred = currentQueueParentId?.takeIf { matches.contains(it) } ?: matches.first()
        Log.d(TAG, "resolveBrowseParentForMediaId($mediaId) -> fallback=$preferred candidates=$matches")
        return preferred
    }

    /**
     * Each listed fixed node is notified separately, so one failure does not stop the rest.
     */
    private fun refreshBrowseTree() {
        listOf(
            ROOT_ID,
            TAB_HOME,
            TAB_LIBRARY,
            TAB_EXPLORE,
            HOME_TOP_STATIONS,
            HOME_TOP_PODCASTS,
            HOME_RECOMMENDED,
            HOME_NEW_EPISODES,
            LIB_FAV_STATIONS,
            LIB_FAV_PODCASTS,
            LIB_RECENT,
            EXPLORE_GENRES,
            EXPLORE_CATEGORIES
        ).forEach { parentId ->
            try {
                notifyChildrenChanged(parentId)
            } catch (e: Exception) {
                Log.w(TAG, "notifyChildrenChanged($parentId) failed: ${e.message}")
            }
        }
    }

    /**
     * The queue changes only when the parent has a cached playable list; otherwise the previous
     * queue and index stay. The index becomes -1 if the selected ID is not in the list.
     */
    private fun activateQueueForParent(browseParent: String, selectedMediaId: String) {
        val queue = loadedPlayableIdsByParent[browseParent]
        if (queue.isNullOrEmpty()) {
            Log.d(TAG, "activateQueueForParent($browseParent): no playable group cached")
            return
        }
        playQueue = queue
        currentQueueParentId = browseParent
        currentQueueIndex = queue.indexOf(selectedMediaId)
        Log.d(TAG, "Active queue set from $browseParent size=${playQueue.size} idx=$currentQueueIndex")
    }

    /**
     * Builds the analytics origin for a selection or a skip. emitSelectionEvent is true only when
     * called from onPlayFromMediaId. The position counts every cached item of the parent,
     * browsable ones included, and is -1 when the ID is not cached.
     */
    private fun buildOriginForPlayback(selectedMediaId: String, browseParent: String, emitSelectionEvent: Boolean): CarPlaybackOrigin {
        val tab = AutoAnalyticsMapper.getTabName(browseParent)
        val section = AutoAnalyticsMapper.getCanonicalSectionName(browseParent)
        val itemType = AutoAnalyticsMapper.getItemType(selectedMediaId)
        val itemsList = loadedItemsCache[browseParent]
        val selectedEntry = itemsList?.withIndex()?.find { it.value.first == selectedMediaId }
        val position = selectedEntry?.index ?: -1
        val contentName = selectedEntry?.value?.second ?: ""
        // The text after the first colon is used as the item ID for all kinds. Example:
        // "episode:77" gives "77".
        val stationId = selectedMediaId.substringAfter(":")

        return when {
            browseParent.startsWith(GENRE_PREFIX) || browseParent.startsWith(CATEGORY_PREFIX) -> {
                val genre = browseParent.startsWith(GENRE_PREFIX)
                val contentType = if (genre) "stations" else "podcasts"
                val categoryId = if (genre) browseParent.removePrefix(GENRE_PREFIX) else browseParent.removePrefix(CATEGORY_PREFIX)
                val categoryParent = if (genre) EXPLORE_GENRES else EXPLORE_CATEGORIES
                // The display name is the title the explore list cached for this exact node ID,
                // falling back to the raw suffix.
                val categoryName = loadedItemsCache[categoryParent]?.firstOrNull { it.first == browseParent }?.second ?: categoryId

                if (emitSelectionEvent) {
                    V2AnalyticsLoggerCar.logCarExploreResultClicked(
                        exploreGroup = contentType,
                        categoryId = categoryId,
                        categoryName = categoryName,
                        itemType = itemType,
                        itemId = stationId,
                        itemName = contentName,
                        positionIndex = position
                    )
                }

                CarPlaybackOrigin(
                    sourceTab = "explore",
                    sourceSection = if (genre) "station_categories" else "podcast_categories",
                    sourceCategoryId = categoryId,
                    sourceCategoryName = categoryName,
                    positionIndex = position
                )
            }

            else -> {
                if (emitSelectionEvent) {
                    V2AnalyticsLoggerCar.logCarItemClicked(
                        tabName = tab,
                        sectionName = section ?: "unknown",
                        itemType = itemType,
                        itemId = stationId,
                        itemName = contentName,
                        positionIndex = position
                    )
                }

                // isDownloaded is true only for selections made from lib/downloads.
                CarPlaybackOrigin(
                    sourceTab = tab,
                    sourceSection = section,
                    positionIndex = position,
                    isDownloaded = browseParent == LIB_DOWNLOADS
                )
            }
        }
    }

    internal fun firePlaybackRequested(stream: StreamInfo?) {
        if (stream == null) return
        try {
            // Without a stored origin, the default CarPlaybackOrigin supplies the source fields.
            val origin = currentPlaybackOrigin ?: CarPlaybackOrigin()
            val contentType = if (stream.live) "live" else "podcast"
            V2AnalyticsLoggerCar.logCarPlaybackRequested(
                streamId = stream.id,
                stationId = stream.stationID,
                streamType = contentType,
                contentName = contentNameForStream(stream),
                sourceTab = origin.sourceTab,
                sourceSection = origin.sourceSection,
                sourceCategoryId = origin.sourceCategoryId,
                sourceCategoryName = origin.sourceCategoryName,
                positionIndex = origin.positionIndex,
                isDownloaded = origin.isDownloaded
            )
        } catch (e: Exception) {
            Log.e(TAG, "firePlaybackRequested error: ${e.message}", e)
        }
    }

    private fun firePlaybackStarted(stream: StreamInfo?) {
        if (stream == null) return
        try {
            val origin = currentPlaybackOrigin ?: CarPlaybackOrigin()
            val contentType = if (stream.live) "live" else "podcast"
            V2AnalyticsLoggerCar.logCarPlaybackStarted(
                streamId = stream.id,
                stationId = stream.stationID,
                streamType = contentType,
                contentName = contentNameForStream(stream),
                sourceTab = origin.sourceTab,
                sourceSection = origin.sourceSection,
                sourceCategoryId = origin.sourceCategoryId,
                sourceCategoryName = origin.sourceCategoryName,
                positionIndex = origin.positionIndex,
                isDownloaded = origin.isDownloaded
            )
            // The now-playing event goes only with the first start after a car selection.
            if (pendingNowPlayingOpen) {
                V2AnalyticsLoggerCar.logCarNowPlayingOpened(
                    streamId = stream.id,
                    stationId = stream.stationID,
                    streamType = contentType,
                    contentName = contentNameForStream(stream),
                    sourceTab = origin.sourceTab,
                    sourceSection = origin.sourceSection
                )
            }
            // Cleared after the first started event that has a stream; a null stream returns early
            // and leaves it pending.
            pendingNowPlayingOpen = false
        } catch (e: Exception) {
            Log.e(TAG, "firePlaybackStarted error: ${e.message}", e)
        }
    }

    private fun fireCarSkip(skipForward: Boolean) {
        try {
            val current = PlayerManager.getInstance().currentStream
            val contentType = if (current?.live == true) "live" else "podcast"
            val origin = currentPlaybackOrigin
            // Joins the non-null tab and section with a colon. Example: tab "home" with a null
            // section gives "home", and both null gives "unknown".
            val sourceSequence = listOfNotNull(origin?.sourceTab, origin?.sourceSection).joinToString(":")
                .ifEmpty { "unknown" }
            val itemId = current?.id
            val stationId = current?.stationID
            val contentName = current?.name ?: ""
            if (skipForward) {
                V2AnalyticsLoggerCar.logCarNext(itemId, stationId, contentType, contentName, sourceSequence)
            } else {
                V2AnalyticsLoggerCar.logCarPrevious(itemId, stationId, contentType, contentName, sourceSequence)
            }
        } catch (e: Exception) {
            Log.e(TAG, "fireCarSkip error: ${e.message}", e)
        }
    }

    /**
     * Uses the same title rule as updateMetadata, with null becoming an empty string.
     */
    private fun contentNameForStream(stream: StreamInfo): String =
        (if (stream.live) stream.stationName ?: stream.name else stream.name) ?: ""

    /**
     * Reverses the prefix scheme: a live stream maps to its station ID (or its own ID if that is
     * missing), and anything else to an episode ID.
     */
    internal fun mediaIdForStream(stream: StreamInfo): String =
        if (stream.live) STATION_PREFIX + (stream.stationID ?: stream.id)
        else EPISODE_PREFIX + stream.id

    /**
     * A missing resource or a format failure yields an empty title instead of an exception.
     */
    private fun str(resId: Int, vararg args: Any): String = try {
        if (args.isEmpty()) getString(resId) else getString(resId, *args)
    } catch (_: Exception) { "" }

    // -- MediaSession callback
    internal inner class AutoSessionCallback : MediaSessionCompat.Callback() {

        /**
         * The parent is resolved before the queue is activated, because the queue comes from that
         * parent. The origin is built, emitting the click event, before handlePlayback, so the
         * requested and started events see the new origin.
         */
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            Log.d(TAG, "CB.onPlayFromMediaId($mediaId)")
            mediaId?.let {
                lastPlayedMediaId = it
                val browseParent = resolveBrowseParentForMediaId(it)
                activateQueueForParent(browseParent, it)
                val origin = buildOriginForPlayback(it, browseParent, emitSelectionEvent = true)
                handlePlayback(it, origin = origin, openNowPlaying = true)
            }
        }

        override fun onPlay() {
            Log.d(TAG, "CB.onPlay (resume) lastError=$lastErrorState")
            pendingNowPlayingOpen = false
            // After an error, play re-resolves the last ID from scratch and keeps the existing
            // origin; otherwise it asks the player to resume.
            if (lastErrorState && lastPlayedMediaId != null) {
                Log.d(TAG, "  Retrying playback after error for $lastPlayedMediaId")
                lastErrorState = false
                handlePlayback(lastPlayedMediaId!!)
            } else {
                PlayerManager.getInstance().resume()
            }
        }

        override fun onPause() {
            Log.d(TAG, "CB.onPause")
            PlayerManager.getInstance().pause()
        }

        override fun onStop() {
            Log.d(TAG, "CB.onStop")
            PlayerManager.getInstance().stop()
        }

        override fun onSkipToNext() {
            Log.d(TAG, "CB.onSkipToNext  queueIdx=$currentQueueIndex queueSize=${playQueue.size}")
            pendingNowPlayingOpen = false
            fireCarSkip(skipForward = true)
            // The queue is used only when the index is known. Example: in a queue of 3 at index 2,
            // next is 3, which is not below 3, so nothing plays.
            if (playQueue.isNotEmpty() && currentQueueIndex >= 0) {
                val next = currentQueueIndex + 1
                if (next < playQueue.size) {
                    val nextId = playQueue[next]
                    lastPlayedMediaId = nextId
                    currentQueueIndex = next
                    val origin = buildOriginForPlayback(nextId, currentQueueParentId ?: "unknown", emitSelectionEvent = false)
                    handlePlayback(nextId, origin = origin, openNowPlaying = false)
                } else Log.d(TAG, "  Already at end of queue")
            } else {
                val cur = PlayerManager.getInstance().currentStream
                if (cur != null) {
                    // With no usable queue, the next stream comes from ChannelsManager, which
                    // hands it to SkipToNextStreamAction.
                    ChannelsManager.getInstance().getNextStream(cur, SkipToNextStreamAction(this@AutoBrowseService))
                } else {
                    PlayerManager.getInstance().next()
                }
            }
        }

        override fun onSkipToPrevious() {
            Log.d(TAG, "CB.onSkipToPrevious  queueIdx=$currentQueueIndex queueSize=${playQueue.size}")
            pendingNowPlayingOpen = false
            fireCarSkip(skipForward = false)
            // Mirrors onSkipToNext. Example: at index 0, prev is -1 and only a log line is
            // written.
            if (playQueue.isNotEmpty() && currentQueueIndex >= 0) {
                val prev = currentQueueIndex - 1
                if (prev >= 0) {
                    val prevId = playQueue[prev]
                    lastPlayedMediaId = prevId
                    currentQueueIndex = prev
                    val origin = buildOriginForPlayback(prevId, currentQueueParentId ?: "unknown", emitSelectionEvent = false)
                    handlePlayback(prevId, origin = origin, openNowPlaying = false)
                } else Log.d(TAG, "  Already at start of queue")
            } else {
                val cur = PlayerManager.getInstance().currentStream
                if (cur != null) {
                    ChannelsManager.getInstance().getPrevStream(cur, SkipToPreviousStreamAction(this@AutoBrowseService))
                } else {
                    PlayerManager.getInstance().prev()
                }
            }
        }

        override fun onSeekTo(pos: Long) {
            Log.d(TAG, "CB.onSeekTo(${pos}ms → ${pos / 1000}s)")
            // Integer division turns milliseconds into whole seconds. Example: 65 900 ms seeks to
            // 65 s.
            PlayerManager.getInstance().seekTo(pos / 1000)
        }
    }
}
