/*
 * Builds the root browse screen: one list of tags followed by a header and popular stations, plus
 * an overlay search with content-type filter tabs. onViewCreated binds the views, wires the search
 * view and applies theme colors, while loadData merges two Rx streams, tags from TagsApi and
 * popular stations from stationsRepository, into the list given to updateList. Searches go through
 * an activity-scoped SearchViewModel, and their results are filtered by the selected tab.
 * lastSearchedContent and filterContentType are shared between the text listener, the tab listener
 * and the result callback, so a tab change reruns the last query and late results for an older
 * query are dropped.
 */
package com.garmefen.play.ui.browse

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.api.TagsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.search.SearchViewModel
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.explore.FilterContentType
import com.garmefen.play.ui.main.explore.SearchResourceAdapter
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BrowseRootFragment : BrowseFragment() {

    /**
     * Created by getTagsApi on first use and reused by every later loadData call.
     */
    private var tagsAPI: ANRetrofit<TagsApi>? = null

    private var headerImage: ImageView? = null
    private var searchIcon2: ImageView? = null
    private var searchResults: RecyclerView? = null
    private var searchView2: MaterialSearchView? = null
    private var searchFilterTab: TabLayout? = null


    /**
     * Created in setupSearchView; swapData replaces its whole item list on each search outcome.
     */
    var searchResourceAdapter: SearchResourceAdapter? = null
    private lateinit var viewModel: SearchViewModel

    /**
     * Holds the latest text passed to executeSearch, including empty or too-short text, so a tab
     * change reruns exactly what was typed.
     */
    var lastSearchedContent: String? = null
    /**
     * Set from the selected tab position and read when results arrive, not when the query starts.
     */
    var filterContentType: FilterContentType = FilterContentType.ALL


    override val screenTitle: String get() {
        return StringsManager.getInstance().getString(R.string.an_browse_stations)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("BrowseRootFragment:onViewCreated")
        Profiler.getInstance().end("BrowseRootFragment:onViewCreated")
        // Must run before setupSearchView and applyTheme, because both reach the views through
        // safe calls and would silently do nothing while the fields are still null.
        bindViews(view)
        setupSearchView()
        applyTheme()
    }


    private fun bindViews(rootView: View) {
        headerImage = rootView.findViewById(R.id.headerImage)
        searchIcon2 = rootView.findViewById(R.id.searchIcon2)
        searchResults = rootView.findViewById(R.id.searchResults)
        searchView2 = rootView.findViewById(R.id.searchView2)
        searchFilterTab = rootView.findViewById(R.id.searchFilterTab)
    }

    override fun applyTheme() {
        super.applyTheme()
        // The header and the results list use opacity 90 and the tab bar uses 99, all applied to
        // colorB1.
        headerImage?.setImageResource(UIResources.getInstance().logoImage)
        headerImage?.setBackgroundColor(
                Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))
        searchIcon2?.setColorFilter(UIResources.getInstance().colorA)
        searchResults?.setBackgroundColor(
                Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))
        val leftDrawable =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_navigation_arrow_back)
        // SRC_ATOP tints only the drawable's opaque pixels with colorA.
        leftDrawable?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        searchView2?.setBackIcon(leftDrawable)
        searchFilterTab?.setBackgroundColor(
                Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 99))
        searchFilterTab?.setTabTextColors(UIResources.getInstance().colorG, UIResources.getInstance().colorA)
    }

    private fun setupSearchView() {
        // Scoped to the activity, so the same SearchViewModel instance is shared with other
        // fragments of that activity and outlives this fragment's view.
        viewModel = ViewModelProviders.of(requireActivity()).get(SearchViewModel::class.java)
        searchIcon2?.setOnClickListener {
            searchView2?.showSearch()
        }


        // The results list and the filter tabs are visible only while the search overlay is open.
        searchView2?.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewClosed() {
                Log.d(TAG, "onSearchViewClosed")
                searchResults?.visibility = View.GONE
                searchFilterTab?.visibility = View.GONE
            }


            override fun onSearchViewShown() {
                Log.d(TAG, "onSearchViewShown")
                searchResults?.visibility = View.VISIBLE
                searchFilterTab?.visibility = View.VISIBLE

            }
        })
        searchResourceAdapter = SearchResourceAdapter(requireContext())
        searchResults?.adapter = searchResourceAdapter
        searchResults?.layoutManager = LinearLayoutManager(context)
        // Both submitting and every keystroke start a search; stale responses are filtered in
        // executeSearch.
        searchView2?.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                executeSearch(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                executeSearch(newText)
                return true
            }
        })

        searchView2?.setHint(StringsManager.getInstance().getString(R.string.an_explore_search_placeholder))
        // Tabs are added in a fixed order that the position mapping in onTabSelected relies on, so
        // any added or reordered tab must be mirrored there.
        searchFilterTab?.let { it.addTab(it.newTab().setText(R.string.an_tab_all)) }
        searchFilterTab?.let { it.addTab(it.newTab().setText(R.string.an_onboarding_stations_title)) }
        searchFilterTab?.let { it.addTab(it.newTab().setText(R.string.an_search_shows)) }
        // The videos tab only exists for applications with mixed content
        if (ApplicationsManager.getINSTANCE().contentType == Application.ContentTypeEnum.MIXED) {
            searchFilterTab?.let { it.addTab(it.newTab().setText(R.string.an_videos)) }
        }

        searchFilterTab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 3 exists only when the videos tab was added; a null tab leaves the
                // filter unchanged but still reruns the search.
                when (tab?.position) {
                    0 -> filterContentType = FilterContentType.ALL
                    1 -> filterContentType = FilterContentType.STATIONS
                    2 -> filterContentType = FilterContentType.SHOWS
                    3 -> filterContentType = FilterContentType.VIDEOS
                }
                executeSearch(lastSearchedContent)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * The progress bar is shown first and hidden on every exit path. For example, "ro" clears the
     * results without a request, while "roc" is tracked and sent to the view model.
     */
    private fun executeSearch(query: String?) {
        progressBarSection?.visibility = View.VISIBLE
        lastSearchedContent = query
        if (query.isNullOrEmpty() || !isQueryEligibleForSearch(query)) {
            searchResourceAdapter?.swapData(listOf())
            progressBarSection?.visibility = View.GONE
            return
        }
        StatisticsManager.getInstance().trackSearch(query)
        // The earlier check returns on null, so the non-null assertion holds here.
        subscriptions?.add(viewModel.performSearch(query!!).subscribe({
            // Ignore results for a query that has since been replaced
            if (query == lastSearchedContent) {
                searchResourceAdapter?.swapData(it.generateExploreItems(filterContentType))
                progressBarSection?.visibility = View.GONE
            }
        },
                {
                    // On error, the previous results stay in the adapter; only the progress bar is
                    // hidden.
                    progressBarSection?.visibility = View.GONE
                    Log.e(TAG, "Failed to retrieve search results", it)
                }
        ))
    }

    private fun isQueryEligibleForSearch(query: String): Boolean {
        // Three characters minimum: "ab" gives false and "abc" gives true.
        return query.length >= 3
    }

    override fun loadData() {
        // combineLatest emits only after both sources have emitted, then again whenever either one
        // does, and each emission rebuilds the whole list.
        val disposable =
                Observable.combineLatest(loadTags(), loadStations(), { t1, t2 -> combine(t1, t2) })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    Log.d(TAG, "render UI");
                                    renderUI(it)
                                },
                                { onDataNotLoaded("Failed to load tags and stations....", it) }
                        )
        subscriptions?.add(disposable)
        StationsManager.getInstance().refreshAll()
    }

    /**
     * Returns true when a back press was used to close an open search overlay; false leaves the
     * press to the caller.
     */
    fun onBackPressed(): Boolean {
        if (searchView2?.isSearchOpen == true) {
            searchView2?.closeSearch()
            return true
        }
        return false;
    }

    private fun renderUI(it: List<BrowseElement>?) {
        // Clearing before updateList makes each combined emission replace the list rather than
        // extend it.
        elements.clear()
        updateList(it!!)
    }

    /**
     * Tags come first, then stations. For example, 5 tags plus a header and 10 stations give 16
     * elements.
     */
    private fun combine(t1: List<BrowseElement>, t2: List<BrowseElement>): List<BrowseElement> {
        return t1 + t2
    }

    /**
     * Returns null when the repository gives no observable. An empty station list maps to an empty
     * list, so no header is shown.
     */
    private fun loadStations(): Observable<List<BrowseElement>>? {

        val popular = stationsRepository.getPopularStations()

        return popular?.subscribeOn(Schedulers.io())?.map {
            if (it.isEmpty()) return@map listOf<BrowseElement>()
            val countryName =
                    CountryUtils.getNameByIso(ProfileManager.getInstance().countryIso, ProfileManager.getInstance().countryName)
            val headerText: String
            // When a country name is known, the first "%@" in the popular-stations string is
            // replaced by the upper-cased name. For example, "Top in %@" with "France" becomes
            // "Top in FRANCE". Otherwise the all-stations title is used.
            headerText = if (!countryName.isNullOrEmpty()) {

                val popularStations = StringsManager.getInstance().getString(R.string.an_search_popular_stations)
                popularStations.replaceFirst("%@", countryName.toUpperCase(), false)
            } else {
                StringsManager.getInstance().getString(R.string.an_browse_stations_all)

            }
            listOf<BrowseElement>(HeaderElement(headerText)) + it.map {
                StationElement(it)
            }
        }
    }

    private fun loadTags(): Observable<List<TagElement>>? {
        // Each tag response also updates CountryUtils before being mapped to TagElement; the
        // request runs on the io scheduler and results arrive on the main thread.
        return getTagsApi().service?.get()?.map {
            CountryUtils.updateCountries(it)
            it.map { TagElement(it) }
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The base URL is read from Common only on first creation; later changes to it do not affect
     * the cached instance.
     */
    private fun getTagsApi(): ANRetrofit<TagsApi> {
        if (tagsAPI == null) {
            tagsAPI = ANRetrofit(Common.getInstance().apiUrl, TagsApi::class.java)
        }
        return tagsAPI!!
    }

    companion object {
        fun newInstance(): BrowseRootFragment {
            return BrowseRootFragment()
        }
    }

    override fun showActionBarUp(): Boolean {
        return false
    }
}
