/*
 * Base class for the app's content screens that exposes reactive queries over a local Realm
 * database. Each fragment opens its own Realm in onViewCreated and closes it in onDestroyView, and
 * every query getter reads that shared field. Every getter builds a new Realm query, turns its
 * change flow into an RxJava Observable, and delivers emissions on the Android main thread. When
 * the Realm is not open, every getter returns null rather than an Observable, so callers must
 * handle null.
 */
package com.garmefen.play.ui.main

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment

import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Carousel
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Pager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.ui.MainActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.kotlin.Realm
import io.realm.kotlin.query.Sort

import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.rx2.asObservable

abstract class ContentFragment : Fragment() {
    /**
     * javaClass is the runtime class, so each subclass logs under its own simple name, not under
     * ContentFragment.
     */
    val TAG = javaClass.simpleName
    /**
     * Null before onViewCreated, after a failed open, and the only handle the query getters use;
     * after onDestroyView it still references a closed Realm.
     */
    var realm: Realm? = null

    /**
     * Precondition: the fragment must be attached to a MainActivity, since the cast throws if
     * activity is null or of another type.
     */
    fun openFragment(fragment: ContentFragment) {
        (activity as MainActivity).openFragment(fragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d(TAG, "onAttach")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        // Opening here ties the Realm's life to the view, pairing with the close in onDestroyView.
        try {
            realm = RealmManager.getInstance().newRealmInstance()
        } catch (throwable: Throwable) {
            // On failure every getter below yields null instead of throwing, so screens render
            // without data rather than crash.
            realm = null
            throwable.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closing here means Observables built from this Realm should be disposed by the time the
        // view is destroyed.
        realm?.close()
    }

    val freeStations: Observable<List<Station>>?
        get() {
            // asFlow re-emits the whole result on every change, and each emission is copied into a
            // plain List sorted by ascending priority.
            return realm?.query(Station::class, "liveStreams.premiumContent == false")?.sort("priority")
                ?.asFlow()?.map { it.list.toList() }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    fun getStationObservable(stationId: String): Observable<Station>? {
        // first() narrows to one object; mapNotNull skips emissions where no station matches the
        // id or the match was deleted.
        return realm?.query(Station::class, "id == $0", stationId)?.first()?.asFlow()?.mapNotNull { it.obj }
            ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
    }

    fun getStationsObservableByTag(tagId: String): Observable<List<Station>>? {
        return realm?.query(Station::class, "tagId == $0", tagId)?.sort("priority")?.asFlow()?.map { it.list.toList() }
            ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
    }

    val stationsObservable: Observable<List<Station>>?
        get() {
            // TRUEPREDICATE matches every Station, so this emits the full table ordered by
            // priority.
            return realm?.query(Station::class, "TRUEPREDICATE")?.sort("priority")?.asFlow()?.map { it.list.toList() }
                ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    fun getChannelObservable(channelId: String): Observable<Channel>? {
        // Unlike getStationObservable this watches the whole result list and emits only while it
        // holds at least one channel, taking the first.
        return realm?.query(Channel::class, "id == $0", channelId)?.asFlow()?.mapNotNull { it.list.firstOrNull() }
            ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
    }

    val favoriteStationsObservable: Observable<List<Station>>?
        get() {
            return realm?.query(Station::class, "favorite == true")?.sort("priority")?.asFlow()?.map { it.list.toList() }
                ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    fun getRecommendedStationsObservable(maxStations: Int): Observable<List<Station>>? {
        // Keeps stations with recommendedOrder greater than -1, ascending; take caps the list,
        // e.g. 5 matches with maxStations 3 emits the first 3, and a negative maxStations makes
        // take throw IllegalArgumentException.
        return realm?.query(Station::class, "recommendedOrder > -1")?.sort("recommendedOrder")?.asFlow()
            ?.map { it.list.take(maxStations) }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
    }

    fun getRecommendedStationsObservableNotFavorite(maxStations: Int): Observable<List<Station>>? {
        // Same cap and order as getRecommendedStationsObservable, with favorites excluded in the
        // query itself.
        return realm?.query(Station::class, "recommendedOrder > -1 AND favorite == false")
            ?.sort("recommendedOrder")?.asFlow()?.map { it.list.take(maxStations) }?.asObservable()
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    val topStationsObservable: Observable<List<Station>>?
        get() {
            // Ordered by topOrder ascending, only for values above -1.
            return realm?.query(Station::class, "topOrder > -1")?.sort("topOrder")?.asFlow()?.map { it.list.toList() }
                ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    val recommendedLiveVideosObservable: Observable<List<Stream>>?
        get() {
            // Filters streams by their linked station's recommendedOrder, not by any field on the
            // stream; results are unsorted.
            return realm?.query(
                Stream::class,
                videoStreamFilter() + " AND live == true AND stationRef.recommendedOrder > -1"
            )?.asFlow()?.map { it.list.toList() }?.asObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
        }

    val channelsObservable: Observable<List<Channel>>?
        get() {
            return realm?.query(Channel::class, "TRUEPREDICATE")?.asFlow()?.map { it.list.toList() }?.asObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
        }

    val streamsObservable: Observable<List<Stream>>?
        get() {
            return realm?.query(Stream::class, "TRUEPREDICATE")?.asFlow()?.map { it.list.toList() }?.asObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
        }

    fun getDownloadingStreamsObservable(): Observable<List<Stream>>? {
            // The map runs after streamsObservable's observeOn, so DownloadingStreamsFilter is
            // applied on the main thread for every emission.
            return streamsObservable?.map { DownloadingStreamsFilter(it) }
    }

    val favoriteChannelsObservable: Observable<List<Channel>>?
        get() {
            return realm?.query(Channel::class, "favorite == true")?.asFlow()?.map { it.list.toList() }?.asObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
        }

    val newEpisodesObservable: Observable<List<Stream>>?
        get() {
            // Follows channelRef, so a stream appears only while its channel is a favorite and the
            // stream is flagged isNew.
            return realm?.query(Stream::class, "channelRef.favorite == true AND isNew == true")?.asFlow()
                ?.let { ContentFragmentNewEpisodesFlow(it) }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    fun getWaitingToBeDownloadedStreamsObservable(): Observable<List<Stream>>? {
            // The first stream of each favorite channel, when it waits for wifi to be downloaded.
            return favoriteChannelsObservable?.map { WaitingToBeDownloadedStreams(it) }
    }

    val recommendedChannelsObservable: Observable<List<Channel>>?
        get() {
            // Unlike the station variant this emits all matches, with no cap.
            return realm?.query(Channel::class, "recommendedOrder > -1")?.sort("recommendedOrder")?.asFlow()
                ?.map { it.list.toList() }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    fun getRecommendedChannelsObservableNotFavorite(maxResults: Int): Observable<List<Channel>>? {
        // maxResults follows the same take rules as the station versions, including the throw on a
        // negative value.
        return realm?.query(Channel::class, "recommendedOrder > -1 AND favorite == false")
            ?.sort("recommendedOrder")?.asFlow()?.map { it.list.take(maxResults) }?.asObservable()
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    val recommendedVideoShowsObservable: Observable<List<Channel>>?
        get() {
            // The content types are bound as $0 and $1 from the enum's toString, so the stored
            // contentType strings must match those names exactly.
            return realm?.query(
                Channel::class,
                "recommendedVideoOrder > -1 AND (contentType == $0 OR contentType == $1)",
                com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString(),
                com.garmefen.play.model.Channel.ContentTypeEnum.MIXED.toString()
            )?.sort("recommendedVideoOrder")?.asFlow()?.map { it.list.toList() }?.asObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
        }

    val recentLiveStreamsObservable: Observable<List<Stream>>?
        get() {
            // lastPlayingTime != nil keeps only streams that were played, newest play first.
            return realm?.query(
                Stream::class,
                audioStreamFilter() + " AND live == true AND lastPlayingTime != nil"
            )?.sort("lastPlayingTime", Sort.DESCENDING)?.asFlow()?.map { it.list.toList() }
                ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    val podcastsStreamsObservable: Observable<List<Stream>>?
        get() {
            // Podcasts here are non-live audio streams, in Realm's natural order.
            return realm?.query(Stream::class, audioStreamFilter() + " AND live == false")?.asFlow()
                ?.map { it.list.toList() }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    val recentPodcastsObservable: Observable<List<Stream>>?
        get() {
            // Streams at progress 0.98 or above are left out. lastPlayingTime != nil keeps only
            // played streams, newest first, one per channel.
            return realm?.query(
                Stream::class,
                audioStreamFilter() + " AND live == false AND lastPlayingTime != nil AND progress < 0.98"
            )?.sort("lastPlayingTime", Sort.DESCENDING)?.asFlow()?.let { RecentPodcastsFlow(it) }
                ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    val recentVideoLiveStreamsObservable: Observable<List<Stream>>?
        get() {
            // Video counterpart of recentLiveStreamsObservable, using videoStreamFilter instead of
            // audioStreamFilter.
            return realm?.query(
                Stream::class,
                videoStreamFilter() + " AND live == true AND lastPlayingTime != nil"
            )?.sort("lastPlayingTime", Sort.DESCENDING)?.asFlow()?.map { it.list.toList() }
                ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    val recentVideoPodcastsObservable: Observable<List<Stream>>?
        get() {
            // Uses the same 0.98 progress cutoff as recentPodcastsObservable, passed through
            // RecentVideoPodcastsFlow.
            return realm?.query(
                Stream::class,
                videoStreamFilter() + " AND live == false AND lastPlayingTime != nil AND progress < 0.98"
            )?.sort("lastPlayingTime", Sort.DESCENDING)?.asFlow()?.let { RecentVideoPodcastsFlow(it) }
                ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        }

    fun getCarousels(context: String): Observable<List<Carousel>>? {
        // The context argument is a query value bound as $0, unrelated to Android's Context.
        return realm?.query(Carousel::class, "context == $0", context)?.sort("priority")?.asFlow()?.map { it.list.toList() }
            ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
    }

    fun getPagerObservable(pagerName: String): Observable<Pager>? {
        // Pagers are looked up by id, with the pager name as the key.
        return realm?.query(Pager::class, "id == $0", pagerName)?.first()?.asFlow()?.mapNotNull { it.obj }
            ?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Excludes the listed types; a type named in neither this list nor audioStreamFilter's passes
     * both filters, so it counts as video and as audio.
     */
    private fun videoStreamFilter(): String {
        return "type != 'AAC' AND type != 'CTL' AND type != 'HTML' AND type != 'MP3' AND type != 'OPUS' AND type != 'VORBIS'"
    }

    /**
     * Excludes the listed types, e.g. 'MP4' is filtered out here while 'MP3' passes.
     */
    private fun audioStreamFilter(): String {
        return "type != 'YOUTUBE' AND type != 'MP4' AND type != 'MPG' AND type != 'DAILYMOTION'"
    }

    fun getStreamsObservableByAlphaNumericIdList(streamIds: List<String?>): Observable<List<Stream>>? {
        // Null ids are dropped before building the query, so a list of only nulls takes the empty
        // branch.
        val alphaNumericIds = streamIds.filterNotNull()
        // With no ids, query a placeholder id so the caller still gets a live (empty) result list
        return if (alphaNumericIds.isEmpty()) {
            // Sorted by date, newest first, the same as the non-empty branch.
            realm?.query(Stream::class, "alphaNumericId == 'unknown'")?.sort("date", Sort.DESCENDING)?.asFlow()
                ?.map { it.list.toList() }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
        } else realm?.query(
            Stream::class,
            alphaNumericIds.indices.joinToString(" OR ") { "alphaNumericId == \$$it" },
            *alphaNumericIds.toTypedArray()
        )
            ?.sort("date", Sort.DESCENDING)?.asFlow()?.map { it.list.toList() }?.asObservable()
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same placeholder scheme as the alphanumeric lookup, but matching id and with no sort, so
     * result order follows Realm's.
     */
    fun getStreamsObservableByIdList(streamIds: List<String?>): Observable<List<Stream>>? {
        val ids = streamIds.filterNotNull()
        // With no ids, query a placeholder id so the caller still gets a live (empty) result list
        return if (ids.isEmpty()) {
            // Mirrors the non-empty branch's lack of sorting, so both branches emit in the same
            // order.
            realm?.query(Stream::class, "id == 'unknown'")?.asFlow()?.map { it.list.toList() }?.asObservable()
                ?.observeOn(AndroidSchedulers.mainThread())
        } else realm?.query(
            Stream::class,
            ids.indices.joinToString(" OR ") { "id == \$$it" },
            *ids.toTypedArray()
        )
            ?.asFlow()?.map { it.list.toList() }?.asObservable()?.observeOn(AndroidSchedulers.mainThread())
    }
}
