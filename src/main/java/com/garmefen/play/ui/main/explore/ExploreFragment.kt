/*
 * Runs the explore screen: a carousel, a banner and a search overlay whose results are filtered by
 * content-type tabs. Typed queries go through executeSearch to the activity-scoped
 * SearchViewModel, and responses are mapped with the current filter into SearchResourceAdapter.
 * lastSearchedContent ties the pieces together: it drops responses to outdated queries and lets a
 * tab change rerun the search. onCreateView must run before onViewCreated, because it sets the
 * view model and the CompositeDisposable that searches rely on. Bus events restyle the screen or
 * refresh result rows, and onDestroyView disposes every subscription.
 */
package com.garmefen.play.ui.main.explore

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.search.SearchViewModel
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.carousel.CarouselView
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class ExploreFragment : ContentFragment() {

    /**
     * Holds the bus subscription and every search request, so disposing it in onDestroyView also
     * drops pending results for a destroyed view.
     */
    var subscriptions: CompositeDisposable? = null

    private var carousel: CarouselView? = null
    private var banner: ExploreBannerView? = null
    private var statusbarBackground: View? = null
    private var viewsList: LinearLayout? = null
    private var searchIcon : ImageView? = null
    private var searchView : MaterialSearchView? = null
    private var searchResults : RecyclerView? = null
    private var searchFilterTab : TabLayout? = null
    private var headerImage : ImageView? = null

    /**
     * Shown while a search runs, and hidden when results arrive, a request fails, or the query is
     * too short.
     */
    internal var progressBar: ProgressBar? = null

    /**
     * Set by the filter tabs and applied to a response when it arrives, not sent with the query.
     */
    var filterContentType: FilterContentType = FilterContentType.ALL

    private lateinit var viewModel: SearchViewModel

    var searchResourceAdapter: SearchResourceAdapter? = null

    /**
     * Query of the latest executeSearch call, including ones too short to search. It is used to
     * discard older responses and to rerun the search when the tab changes.
     */
    var lastSearchedContent: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, so the same view model instance outlives this fragment's view.
        viewModel = ViewModelProviders.of(requireActivity()).get(SearchViewModel::class.java)
        val view = inflater.inflate(R.layout.explore, container, false)

        // A new container is needed for each view, because a disposed CompositeDisposable
        // immediately disposes anything added to it later.
        subscriptions = CompositeDisposable()
        // Events are handled on the main thread because both branches touch views.
        subscriptions?.add(UIEventBus.instance.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                when {
                    event is ChangeTheme -> {
                        applyTheme()
                    }
                    event is PremiumSubscription -> {
                        // Rebinds the visible rows so that a change in premium state shows in the
                        // results.
                        searchResourceAdapter?.notifyDataSetChanged()
                    }
                }
            }, { error ->
                Log.e(TAG, "Could not handle events on bus event", error)
            }))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        // The !! throws if getCarousels returns null for the explorer context.
        carousel?.initialize(this, getCarousels(Carousel.ContextEnum.EXPLORER.toString())!!, Event.ScreenEnum.CAROUSEL)
        banner?.initialize(this)

        // Adjust layout with status bar height
        (viewsList?.layoutParams as FrameLayout.LayoutParams).topMargin = Utils.getStatusBarHeight(context)
        statusbarBackground?.visibility = View.VISIBLE
        statusbarBackground?.layoutParams?.height = Utils.getStatusBarHeight(context)

        searchIcon?.setOnClickListener {
            searchView?.showSearch()
        }

        searchView?.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewClosed() {
                Log.d(TAG, "onSearchViewClosed")
                // Results and filter tabs are visible only while the search overlay is open.
                searchResults?.visibility = View.GONE
                searchFilterTab?.visibility = View.GONE
            }

            override fun onSearchViewShown() {
                Log.d(TAG, "onSearchViewShown")
                searchResults?.visibility = View.VISIBLE
                searchFilterTab?.visibility = View.VISIBLE
            }

        })

        // Created before the query listener is attached, so the first query already has an adapter
        // to fill.
        searchResourceAdapter = SearchResourceAdapter(requireContext())

        searchResults?.adapter = searchResourceAdapter
        searchResults?.layoutManager = LinearLayoutManager(context)
        searchView?.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                executeSearch(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke runs the same search as a submit; queries that are too short
                // clear the list instead.
                executeSearch(newText)
                return true
            }

        })

        searchView?.setHint(StringsManager.instance.getString(R.string.an_explore_search_placeholder))

        // Tab order must match the positions mapped in onTabSelected: 0 all, 1 stations, 2 shows,
        // 3 videos.
        searchFilterTab?.addTab(searchFilterTab?.newTab()?.setText(R.string.an_tab_all)!!)
        searchFilterTab?.addTab(searchFilterTab?.newTab()?.setText(R.string.an_onboarding_stations_title)!!)
        searchFilterTab?.addTab(searchFilterTab?.newTab()?.setText(R.string.an_search_shows)!!)
        // The videos tab is only offered for mixed content applications
        if (ApplicationsManager.INSTANCE.contentType == Application.ContentTypeEnum.MIXED) {
            searchFilterTab?.addTab(searchFilterTab?.newTab()?.setText(R.string.an_videos)!!)
        }

        searchFilterTab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A position outside 0 to 3 keeps the current filter.
                filterContentType = when {
                    tab?.position == 0 -> FilterContentType.ALL
                    tab?.position == 1 -> FilterContentType.STATIONS
                    tab?.position == 2 -> FilterContentType.SHOWS
                    tab?.position == 3 -> FilterContentType.VIDEOS
                    else -> filterContentType
                }

                // Reruns the stored query so the new filter takes effect. If the stored query is
                // shorter than three characters, the list is simply cleared again.
                executeSearch(lastSearchedContent)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        applyTheme()

    }

    private fun bindViews(view: View) {
        carousel = view.findViewById(R.id.carousel)
        banner = view.findViewById(R.id.banner)
        statusbarBackground = view.findViewById(R.id.statusbarBackground)
        viewsList = view.findViewById<LinearLayout>(R.id.viewsList)
        searchIcon = view.findViewById(R.id.searchIcon)
        searchView = view.findViewById(R.id.searchView)
        searchResults = view.findViewById(R.id.searchResults)
        searchFilterTab = view.findViewById(R.id.searchFilterTab)
        progressBar = view.findViewById(R.id.progressBar)
        headerImage = view.findViewById(R.id.headerImage)
    }

    /**
     * Counts characters: "ro" gives false and "roc" gives true.
     */
    private fun isQueryEligibleForSearch(query: String): Boolean {
        return query.length >= 3
    }

    private fun executeSearch(query: String?) {

        // Shown first, then hidden again on the early return.
        progressBar?.visibility = View.VISIBLE
        // Recorded before the length check, so a short query also invalidates pending responses.
        // For example, after typing "rock" and deleting back to "ro", the "rock" response no
        // longer equals "ro" and is ignored, and the list stays empty.
        lastSearchedContent = query
        if (query.isNullOrEmpty() || !isQueryEligibleForSearch(query)) {
            searchResourceAdapter?.swapData(listOf())
            progressBar?.visibility = View.GONE
            return
        }

        // Only queries that pass the check are tracked, which includes each keystroke once the
        // query has three or more characters.
        StatisticsManager.instance.trackSearch(query)

        subscriptions?.add(viewModel.performSearch(query)
            .subscribe({ data ->
                // Results of an outdated query are ignored
                if (query == lastSearchedContent) {
                    // The filter in effect when the response arrives is the one applied, so a tab
                    // change during a request still shows correctly.
                    searchResourceAdapter?.swapData(data.generateExploreItems(filterContentType))
                    progressBar?.visibility = View.GONE
                }
            }, { error ->
                progressBar?.visibility = View.GONE
                Log.e(TAG, "Failed to retrieve search results", error)
            }))
    }

    /**
     * Cleans up the carousel and disposes pending searches and the bus subscription before the
     * view is torn down.
     */
    override fun onDestroyView() {
        carousel?.clean()
        subscriptions?.dispose()
        super.onDestroyView()
    }

    /**
     * Reads colours from UIResources on every call, so it runs once at setup and again on each
     * ChangeTheme event.
     */
    fun applyTheme() {
        view?.setBackgroundColor(UIResources.instance.colorB1)
        headerImage?.setImageResource(UIResources.instance.logoImage)
        headerImage?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))
        statusbarBackground?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))
        // Only direct children of viewsList that implement Themable restyle themselves; other
        // children keep their look.
        for (i in 0 until viewsList!!.childCount) {
            val view = viewsList?.getChildAt(i)
            if (view is Themable) {
                view.applyTheme()
            }
        }
        searchIcon?.setColorFilter(UIResources.instance.colorA)
        searchResults?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))

        // The back arrow is tinted with colorA, the same colour as the search icon.
        val backIcon: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_navigation_arrow_back)
        backIcon?.setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.SRC_ATOP)
        searchView?.setBackIcon(backIcon)

        searchFilterTab?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 99))

        searchFilterTab?.setTabTextColors(UIResources.instance.colorG, UIResources.instance.colorA)

    }

    /**
     * Returns true when the back press was used to close an open search; false leaves handling to
     * the caller.
     */
    fun onBackPressed() : Boolean {
        if (searchView?.isSearchOpen() == true) {
            searchView?.closeSearch()
            return true
        }
        return false
    }
}
