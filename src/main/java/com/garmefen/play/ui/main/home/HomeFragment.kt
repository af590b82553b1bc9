/*
 * Builds the home screen: it inflates the layout, binds the section views, hands each one this
 * fragment, and then wires theme changes, pull-to-refresh, pending downloads and a banner ad. One
 * CompositeDisposable holds every Rx subscription. It is created in onCreateView, filled in
 * onViewCreated and the helper methods, and disposed in onDestroyView. onCreateView must therefore
 * run before anything calls add on it. Downloads run on two paths. One is each emission of the
 * waiting-streams observable. The other is each connectivity-type emission, which re-reads that
 * observable once. Both paths end in downloadPodcastsOverWifi, which does nothing unless the
 * connection is Wi-Fi.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.banner.BannerAdCallback
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.model.Carousel
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.channels.NewEpisodesView
import com.garmefen.play.ui.views.FavouriteSectionsView
import com.garmefen.play.ui.views.HeaderLayout
import com.garmefen.play.ui.views.NewRecommendedSectionsView
import com.garmefen.play.ui.views.Themable
import com.garmefen.play.ui.views.ZenoSwipeToRefresh

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function7

class HomeFragment : ContentFragment() {

    private var homeList: ConstraintLayout? = null
    private var favoriteView: FavouriteSectionsView? = null
    private var recommendedView: NewRecommendedSectionsView? = null
    private var topStationsView: TopStationsView? = null
    private var newEpisodesView: NewEpisodesView? = null
    /**
     * Owns all subscriptions made by this fragment. It is null before onCreateView and again after
     * onDestroyView, so the add calls made with ?. are skipped in those windows.
     */
    private var subscriptions: CompositeDisposable? = null
    private var headerLayout: HeaderLayout? = null

    /**
     * The banner currently shown. It is destroyed before a replacement is created and again when
     * the view is torn down.
     */
    private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null

    private var homePager: HomePagerView? = null
    private var bannerContainer: LinearLayout? = null
    private var swipeToRefresh: ZenoSwipeToRefresh? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.home, container, false)
        // Created here, before the theme subscription below and the ones made in onViewCreated, so
        // that all of them have a container to join.
        subscriptions = CompositeDisposable()

        // Each ChangeTheme event re-themes the screen on the main thread, because applyTheme
        // touches views.
        UIEventBus.getInstance()
            .observeEvents(ChangeTheme::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                applyTheme()
            }.also {
                subscriptions?.add(it)
            }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views must be bound before the initialize calls and before applyTheme, which
        // dereferences homeList with !!.
        bindViews(view)

        newEpisodesView?.initialize(this)
        homePager?.initialize(this)
        topStationsView?.initialize(this)
        favoriteView?.initialize(this)
        recommendedView?.initialize(this)

        // Moves the refresh spinner's end position down by the status bar height plus the action
        // bar height, so the spinner is not drawn under those bars.
        swipeToRefresh?.setProgressViewOffset(
            false,
            0,
            Utils.getStatusBarHeight(context) + Utils.getActionBarHeight(
                context
            )
        )
        swipeToRefresh?.setOnRefreshListener {
            refreshFavorites()
            // The spinner is cleared right after the refresh calls return, without waiting for any
            // result from them.
            swipeToRefresh?.isRefreshing = false
        }

        // If the observable is null, nothing is subscribed and this download path is never active.
        getWaitingToBeDownloadedStreamsObservable()?.subscribe {
            downloadPodcastsOverWifi(it)
        }?.also {
            subscriptions?.add(it)
        }

        // When the connectivity type changes, the current waiting list is re-read, so switching to
        // Wi-Fi can start downloads that were skipped before.
        AppStateManager.getInstance().subscribeToConnectivityType()?.subscribe {
            downloadPendingPodcasts()
        }?.also {
            subscriptions?.add(it)
        }

        applyTheme()

        showBannerAd()
    }

    private fun bindViews(view: View) {
        headerLayout = view.findViewById(R.id.headerLayout)
        headerLayout?.setTitle(StringsManager.getInstance().getString(R.string.an_home))

        bannerContainer = view.findViewById(R.id.bannerContainer)
        homeList = view.findViewById(R.id.homeList)
        favoriteView = view.findViewById(R.id.favoriteView)
        recommendedView = view.findViewById(R.id.recommendedView)
        homePager = view.findViewById(R.id.homePager)
        topStationsView = view.findViewById(R.id.topStationsView)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        newEpisodesView = view.findViewById(R.id.newEpisodesView)

    }

    /**
     * Public so the swipe listener and outside callers can refresh both the channel favorites and
     * the station favorites together.
     */
    fun refreshFavorites() {
        ChannelsManager.getInstance().refreshFavorites()
        StationsManager.getInstance().refreshFavorites()
    }

    private fun updatePendingPodcastsCount() {

        // combineLatest joins the two lists into one. For example, 2 waiting streams and 3
        // downloading streams give a list of 5, which is then mapped to its size.
        Observable.combineLatest(getWaitingToBeDownloadedStreamsObservable(),
            getDownloadingStreamsObservable(),
            { favoriteStreams: List<Stream>, downloadingStreams: List<Stream> -> favoriteStreams + downloadingStreams })
            .subscribe({ list: List<Stream> -> list.size },
                { ex: Throwable? ->
                    Log.e(
                        TAG,
                        "Error when combining favorite channels with all streams",
                        ex
                    )
                })?.also {
                subscriptions?.add(it)
            }

    }

    private fun downloadPendingPodcasts() {
        Log.d(TAG, "downloadPendingPodcasts")
        // take(1) reads only the current list and then completes. Repeated connectivity changes
        // therefore create short, one-shot subscriptions rather than long-lived ones.
        getWaitingToBeDownloadedStreamsObservable()?.take(1)?.subscribe(
            { favoriteStreams: List<Stream> -> downloadPodcastsOverWifi(favoriteStreams) },
            { throwable ->
                Log.e(
                    TAG,
                    "failed to load favorite channels",
                    throwable
                )
            }
        )?.also {
            subscriptions?.add(it)
        }

    }

    /**
     * When the connection is not Wi-Fi, the list is dropped. Those streams are retried only on a
     * later emission from either download path.
     */
    private fun downloadPodcastsOverWifi(it: List<Stream>) {
        if (AppStateManager.getInstance().isWifiConnectionType()) {
            it.forEach { stream ->
                DownloadManager.getInstance().startDownload(
                    stream
                )
            }
        }
    }

    /**
     * Themes only the direct children of homeList that implement Themable. The header and the
     * new-episodes view are themed explicitly below.
     */
    fun applyTheme() {
        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        (0 until homeList!!.childCount).forEach {
            if (homeList!!.getChildAt(it) is Themable) {
                (homeList!!.getChildAt(it) as Themable).applyTheme()
            }
        }

        headerLayout?.applyTheme()
        newEpisodesView?.applyTheme()
    }

    private fun showBannerAd() {
        // Skips the ad when the fragment is detached, because the ad view needs the activity as
        // its Context.
        if (!isAdded || activity == null) {
            return
        }

        if (AdsManager.getInstance().hasBanner(AdConfig.PlacementEnum.HOME)) {
            // The old wrapper is destroyed before a new one is made, so at most one banner stays
            // alive.
            bannerAdsViewWrapper?.destroy()
            bannerAdsViewWrapper = AdsManager.getInstance().createBannerMRecView(
                activity as Context,
                AdConfig.PlacementEnum.HOME
            )
            // The container is shown only when the ad loads and is hidden on error, so a failed ad
            // leaves no empty space.
            bannerAdsViewWrapper?.setBannerAdCallback(object : BannerAdCallback {
                override fun onBannerLoaded() {
                    bannerContainer?.visibility = View.VISIBLE
                }

                override fun onBannerError(error: String) {
                    bannerContainer?.visibility = View.GONE
                }
            })
            // Old ad views are cleared before the new banner is added, so the container holds
            // exactly one.
            bannerContainer?.removeAllViews()
            bannerContainer?.addView(bannerAdsViewWrapper?.bannerView)
            bannerContainer?.bringToFront()
            bannerAdsViewWrapper?.loadAd()
        }
    }

    private fun destroyBannerAd() {
        // Failures during teardown are printed and swallowed, so onDestroyView still reaches
        // super.onDestroyView.
        try {
            bannerAdsViewWrapper?.destroy()
            bannerContainer?.removeAllViews()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun onDestroyView() {
        homePager?.clean()
        // Disposing stops all streams before the views are cleaned. Setting the field to null
        // makes later add calls no-ops.
        subscriptions?.dispose()
        subscriptions = null
        topStationsView?.clean()
        recommendedView?.clean()
        favoriteView?.clean()
        newEpisodesView?.clean()
        destroyBannerAd()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        val activity = activity as MainActivity
        activity.openTarget()
    }

    private fun updateNoItemsLayoutVisibility() {

        // combineLatest emits only after all seven sources have emitted at least once. The result
        // is true only when every list is empty. For example, if six lists are empty and the
        // carousels list has one item, the result is false and the pager stays visible.
        subscriptions?.add(
            Observable.combineLatest(
                recentLiveStreamsObservable,
                recentPodcastsObservable,
                recentVideoLiveStreamsObservable,
                recentVideoPodcastsObservable,
                favoriteStationsObservable,
                favoriteChannelsObservable,
                getCarousels(Carousel.ContextEnum.HOME.toString()),
                Function7 { t1: List<Any>, t2: List<Any>, t3: List<Any>, t4: List<Any>, t5: List<Any>, t6: List<Any>, t7: List<Any> ->
                    t1.isEmpty() &&
                            t2.isEmpty() &&
                            t3.isEmpty() &&
                            t4.isEmpty() &&
                            t5.isEmpty() &&
                            t6.isEmpty() &&
                            t7.isEmpty()
                })
                .subscribe({

                    Log.d(TAG, "Updated home workspace...found $it elements")
                    homePager?.updateVisiblity(if (it) View.GONE else View.VISIBLE)
                }, {
                    Log.e(TAG, "Failed to initialize recent streams....", it)

                })
        )

    }
}
