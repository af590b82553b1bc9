/*
 * A LinearLayout that searches for either podcasts or stations through a search API and shows the
 * results as one child carousel. initialize stores the fragment, type and layout and starts a
 * search with no query text. The category, language and country setters start no search and only
 * shape the next performSearch call. Each response is mapped on an io thread into channelsList or
 * stationsList, then renderUi rebuilds the child on the UI thread. An error or an empty result
 * hides the view, and the pending request is disposed on every new search and on detach.
 */
package com.garmefen.play.ui.main.carousel.search

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.OpenBrowseSearchDetailedFragment
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel.LayoutEnum
import com.garmefen.play.model.Carousel.TypeEnum
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Event.ScreenEnum
import com.garmefen.play.model.SearchParams
import com.garmefen.play.model.Station
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.toChannel
import com.garmefen.play.ui.toStation
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SearchCarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), Themable {
    private var showSeeAll = false
    /**
     * Built once per view from the app-wide API URL held by Common.
     */
    private val searchApi: ANRetrofit<SearchApi> = ANRetrofit(Common.getInstance().apiUrl, SearchApi::class.java)
    private var category: String? = null
    /**
     * Prefix for the profiler keys and the log tags below.
     */
    val TAG = this.javaClass.simpleName
    private var screenEnum: ScreenEnum? = null
    private var language: String? = null
    /**
     * The request in flight; it is disposed before each new search, so an older query stops
     * delivering results.
     */
    private var subscription: Disposable? = null
    private var type: TypeEnum? = null
    private var country: String? = null
    /**
     * Last query searched, passed on to the see-all event.
     */
    private var filter: String? = null
    private var contentFragment: ContentFragment? = null
    /**
     * Chooses the item width factor in renderUi: 2.5 for CAROUSEL, 2.8 for any other layout.
     */
    private var layout = LayoutEnum.CAROUSEL
    /**
     * Only the search branch that matches type fills its list; both lists stay null until a
     * response arrives.
     */
    private var channelsList: ArrayList<Channel>? = null
    private var stationsList: ArrayList<Station>? = null

    init {
        orientation = VERTICAL
        // Hidden until a search returns results.
        visibility = GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyTheme()
    }

    /**
     * Visits direct children only; the carousel that renderUi adds later is not themed by the call
     * from onFinishInflate.
     */
    override fun applyTheme() {
        for (i in 0 until childCount) {
            if (getChildAt(i) is Themable) {
                (getChildAt(i) as Themable).applyTheme()
            }
        }
    }

    /**
     * Read when results render, so it must be set before the response arrives.
     */
    fun showSeeAll(flag: Boolean) {
        showSeeAll = flag
    }

    /**
     * Setting contentFragment here is what lets performSearch run at all, because performSearch
     * returns early while it is null.
     */
    fun initialize(fragment: ContentFragment, type: TypeEnum, layout: LayoutEnum = LayoutEnum.CAROUSEL) {
        Profiler.getInstance().start("$TAG:initialize")
        this.contentFragment = fragment
        screenEnum = ScreenEnum.SEARCH
        this.type = type
        this.layout = layout
        performSearch(null)
        Profiler.getInstance().end("$TAG:initialize")
    }

    fun setCategory(category: String?) {
        this.category = category
    }

    fun setLanguage(language: String?) {
        this.language = language
    }

    fun setCountry(country: String?) {
        this.country = country
    }

    /**
     * A null filter sends no query text, only the optional filters.
     */
    fun performSearch(filter: String?) {
        if (contentFragment == null) return //做一個防止沒有內容的保護
        this.filter = filter
        subscription?.dispose()
        val searchParams = SearchParams()
        searchParams.query = filter
        // Every request asks for at most 15 results.
        searchParams.maxResults = 15
        // The category goes under a key chosen by type: for example, STATIONS with category "x"
        // sends content_type=[x], while any other type sends categories=[x].
        if (category != null) {
            //如果有選擇 選單 想找的類別
            if (type == TypeEnum.STATIONS) { //電台用內容類型篩選
                searchParams.putFiltersItem(
                    FILTER_CONTENT_TYPE, listOf(
                        category
                    )
                )
            } else { //podcast用分類篩選
                searchParams.putFiltersItem(
                    FILTER_CATEGORIES, listOf(
                        category
                    )
                )
            }
        }
        if (language != null) { //選擇語言
            val list = listOf(
                language
            )
            searchParams.putFiltersItem(FILTER_LANGUAGE, list)
        }
        if (country != null) { //選擇國家
            val list = listOf(
                country
            )
            searchParams.putFiltersItem(FILTER_COUNTRY, list)
        }
        // For a type that is neither CHANNELS nor STATIONS, no request is made, but the previous
        // one has already been disposed.
        if (this.type == TypeEnum.CHANNELS) {
            // If service is null, subscription becomes null and the view is left as it was.
            subscription = searchApi.service
                ?.searchPodcasts(searchParams, "")
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe(Consumer { channels ->
                    channelsList?.clear()
                    channelsList = ArrayList()
                    for (channel in channels) {
                        channelsList?.add(channel.toChannel())
                    }
                    // The UI update goes through the fragment's activity; if the activity is null,
                    // the results are dropped, and any exception from rendering is swallowed.
                    contentFragment?.activity?.runOnUiThread {
                        try {
                            visibility = VISIBLE
                            renderUi()
                        } catch (ex: Throwable) {
                            //no op
                        }
                    }
                }, Consumer<Throwable?> { e ->
                    Log.e(TAG, "Failed to initialize", e)
                    // Errors are handled through this view's own post, so they do not depend on
                    // the fragment still having an activity.
                    post { renderReplacementView() }
                }) //這是顯示podcast的
        } else if (type == TypeEnum.STATIONS) {
            subscription = searchApi.service
                ?.searchStations(searchParams)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe(Consumer { stations ->
                    stationsList?.clear()
                    stationsList = ArrayList()
                    for (station in stations) {
                        stationsList?.add(station.toStation())
                    }
                    contentFragment?.activity?.runOnUiThread {
                        try {
                            visibility = VISIBLE
                            renderUi()
                        } catch (ex: Throwable) {
                            //no op
                        }
                    }
                }, Consumer<Throwable?> { e ->
                    Log.e(TAG, "Failed to initialize", e)
                    post { renderReplacementView() }
                }) //這是顯示電台的
        }
    }

    private fun renderUi() {
        Log.v(TAG, "renderUi:")
        // The view hides itself when neither list has items, for example when a search returns
        // nothing.
        if ((stationsList == null || stationsList!!.isEmpty()) &&
            (channelsList == null || channelsList!!.isEmpty())
        ) {
            Log.v(TAG, "No carousels")
            removeAllViews()
            renderReplacementView()
            return
        }
        Log.v(
            TAG, "Carousels: " + stationsList?.size.toString() + ", " + channelsList?.size.toString()
        )
        // Clears the previous carousel, so each search leaves exactly one child.
        removeAllViews()
        if (type == TypeEnum.STATIONS) {
            val searchView = SearchStationsCarouselView(getContext())
            if (showSeeAll) {
                searchView.showSeeAll(true)
                // The see-all click opens the detailed search screen with the current query and
                // the same type.
                searchView.setOnClickListener { //對電台的
                    UIEventBus.getInstance().post(
                        OpenBrowseSearchDetailedFragment(
                            filter,
                            TypeEnum.STATIONS
                        )
                    )
                }
            }
            addView(searchView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            // screenEnum!! holds, because a search only runs after initialize has set screenEnum.
            searchView.initialize(
                stationsList,
                if (showSeeAll) {
                    StringsManager.getInstance()
                        .getString(R.string.an_onboarding_stations_title)
                } else null,
                screenEnum!!, layout, if (layout === LayoutEnum.CAROUSEL) 2.5f else 2.8f,
                false
            )
            visibility = VISIBLE
        } else {
            // Any type other than STATIONS takes this branch, but it is only reached after a
            // CHANNELS search.
            val searchView = SearchChannelsCarouselView(getContext())
            if (showSeeAll) {
                searchView.showSeeAll(true)
                searchView.setOnClickListener { //對podcast的
                    UIEventBus.getInstance().post(
                        OpenBrowseSearchDetailedFragment(
                            filter,
                            TypeEnum.CHANNELS
                        )
                    )
                }
            }
            addView(searchView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            searchView.initialize(
                channelsList,
                if (showSeeAll) StringsManager.getInstance()
                    .getString(R.string.an_podcasts) else null,
                screenEnum!!, layout, if (layout === LayoutEnum.CAROUSEL) 2.5f else 2.8f,
                false
            )
            visibility = VISIBLE
        }
    }

    /**
     * Can also be called by the owner; nulling the field makes repeated calls harmless.
     */
    fun clean() {
        subscription?.dispose()
        subscription = null
    }

    /**
     * Disposing here keeps a response from arriving after the view has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clean()
    }

    private fun renderReplacementView() {
        try {
            visibility = GONE
        } catch (ex: Throwable) {
            //no op
        }
    }

    /**
     * Keys used in the SearchParams filters map.
     */
    companion object {
        const val FILTER_CONTENT_TYPE = "content_type"
        const val FILTER_CATEGORIES = "categories"
        const val FILTER_LANGUAGE = "language"
        const val FILTER_COUNTRY = "country"
        const val FILTER_PODCASTS = "podcasts"
        const val FILTER_SHOWS = "shows"
    }
}
