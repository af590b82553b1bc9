/*
 * Drives the explore screen: a two-column grid of station genres or podcast categories, switched
 * by a spinner, plus a search overlay that lists matching stations and podcast channels. Typed
 * text goes through a debounced subject into executeSearch, which records the query and its start
 * time. performSearch then picks the station query, the podcast query or both, based on the
 * selected tab and the tapped category, and swapItems shows the result on the main thread and logs
 * analytics. Tapping a category stores it and opens the overlay, and closing the overlay clears it
 * again. Long-lived subscriptions share one composite created in onCreateView and disposed in
 * onDestroyView, while the current search keeps its own disposable, which each new performSearch
 * replaces.
 */
package com.garmefen.play.ui.main.explore

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.AlgoliaPodcast
import com.garmefen.play.model.SearchParams
import com.garmefen.play.model.ZenoFMGenre
import com.garmefen.play.model.ZenoFMPodcastCategory
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2AnalyticsLoggerPlayback
import com.garmefen.play.statistics.v2.V2ScreenName
import com.garmefen.play.statistics.v2.V2TabSwitchMethod
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView
import com.garmefen.play.ui.toChannel
import com.garmefen.play.ui.toStation
import com.garmefen.play.ui.views.CategoriesSpinnerAdapter
import com.garmefen.play.ui.views.HeaderLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * View references are looked up in onViewCreated and stay null before it runs, while the search
 * state (category, lastQuery, selectedCategoryIndex, searchStartTimeMs) is shared by every search
 * path below.
 */
class NewExploreFragment : ContentFragment() {

    /*
    Explore. The page where you browse station genres and podcast categories and search for content.
     */
    private var subscriptions: CompositeDisposable? = null
    /**
     * Assigned in onViewCreated; refreshCategories and applyTheme use it without a check, so
     * neither may run before that assignment.
     */
    private lateinit var categoriesAdapter: CategoriesAdapter
    /**
     * Receives every non-null text change from the search view; the pipeline built in
     * onViewCreated waits for 500 ms of quiet, drops queries shorter than two characters and calls
     * executeSearch on the main thread.
     */
    private val searchSubject =
        PublishSubject.create<String>()

    private var spinnerAdapter: CategoriesSpinnerAdapter? = null
    private var categoriesSpinner_layout: View? = null
    private var categories_recyclerView: RecyclerView? = null
    private var searchResults: RecyclerView? = null
    private var categories_textView: TextView? = null
    private var progressBarSection: View? = null
    private var materialSearchView: MaterialSearchView? = null
    private var headerLayout: HeaderLayout? = null
    private var spinner: Spinner? = null

    private var newSearchAdapter: NewSearchAdapter? = null
    private var searchHint_textView: TextView? = null
    private var search_cardView: View? = null
    private var search_imageView: ImageView? = null
    /**
     * Built from the common API url in onViewCreated; both search builders unwrap it with !!, so
     * they depend on that having run.
     */
    private var searchApi: ANRetrofit<SearchApi>? = null
    /**
     * Holds only the current search; performSearch disposes it before starting another, so a
     * slower earlier reply cannot reach swapItems after a newer request began.
     */
    private var searchSubscription : Disposable? = null
    /**
     * The genre or podcast category last tapped in the grid, or null; it moves performSearch
     * between its combined and per-tab branches and feeds the analytics labels.
     */
    private var category: Any? = null

    // Inflates the explore layout.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fresh composite is needed on each view creation because onDestroyView disposes the old
        // one, and RxJava disposes anything added to a disposed composite at once.
        subscriptions = CompositeDisposable()
            // Fetched on every view creation because onDestroyView releases it with onCleared.
            stationsRepository = IStationsRepository.Factory.getStationsRepository()
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.new_explore, container, false)
        return view
    }

    // Called immediately after onCreateView; sets up the views and subscriptions.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("BrowseFragment:onViewCreated")

        categoriesSpinner_layout = view.findViewById(R.id.categoriesSpinner_layout)
        categories_textView = view.findViewById(R.id.categories_textView)
        categories_textView?.setText(StringsManager.getInstance().getString(R.string.an_categories_for))

        val apiUrl = Common.getInstance().apiUrl
        // The same client serves both search requests and the genre and category lists loaded by
        // refreshCategories.
        searchApi = ANRetrofit(apiUrl, SearchApi::class.java)

        categories_recyclerView = view.findViewById(R.id.categories_recyclerView)
        // The span count of 2 must match the one passed to GridSpacingItemDecoration below.
        categories_recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2)
        // Starts empty; refreshCategories fills it once the spinner reports a selection.
        var categories = ArrayList<Any>()

        // The callback gets the tapped item and its index. It stores the item before performSearch
        // so the search uses it as a filter, shows the item's name as the header's secondary
        // title, and opens the overlay.
        this.categoriesAdapter = CategoriesAdapter(categories) { item, indexOfCategory ->
            this.category = item
            if(item is ZenoFMGenre) {
                headerLayout?.setSecondaryTitle(item.name)
                V2AnalyticsLoggerPlayback.logExploreGenreClicked("stations", item.name, indexOfCategory)
            }
            else if (item is ZenoFMPodcastCategory){
                headerLayout?.setSecondaryTitle(item.text)
                V2AnalyticsLoggerPlayback.logExploreCategoryClicked(item.text, V2ScreenName.EXPLORE)
            }

            // Runs with whatever lastQuery holds, which is null before any query was searched, or
            // else the text of an earlier search.
            performSearch()
            headerLayout?.showSecondary()
            // The initial country search in onSearchViewShown and performInitialSearch both return
            // early when category is set, so only the search above fills the list.
            materialSearchView?.showSearch()
        }

        this.categories_recyclerView?.adapter = categoriesAdapter

        // Item decorations work in pixels, so the 16 dp gap is converted first.
        val spacingInPixels = Utils.convertDpToPixel(16)
        this.categories_recyclerView?.addItemDecoration(GridSpacingItemDecoration(2, spacingInPixels, true))

        // Position 0 is radio stations and position 1 is podcasts; selectedCategoryIndex and every
        // 0/1 check in this class rely on that order.
        spinnerAdapter = CategoriesSpinnerAdapter(requireContext(), mutableListOf(
            StringsManager.getInstance().getString(R.string.an_radio_stations),
            StringsManager.getInstance().getString(R.string.an_podcasts)
        )).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        spinner = view.findViewById(R.id.categories_spinner)
        spinner?.adapter = spinnerAdapter
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                // Both flags are read before selectedCategoryIndex is overwritten; reselecting the
                // same position skips the analytics event but still reloads the grid.
                val firstCategoryIsSelectedFirst = selectedCategoryIndex == 0
                val wasNotchanged = selectedCategoryIndex == position
                selectedCategoryIndex = position

                // Track category switch only if it actually changed
                if (!wasNotchanged) {
                    // Example: with the index at 0 and position 1 chosen, this logs stations to
                    // podcasts; any earlier index other than 0 is reported as podcasts.
                    val previousCategory = if (firstCategoryIsSelectedFirst) "stations" else "podcasts"
                    val newCategory = if (position == 0) "stations" else "podcasts"
                    V2AnalyticsLoggerPlayback.logExploreCategorySwitched(previousCategory, newCategory, V2TabSwitchMethod.TAP)
                }

                // Runs on every selection callback, changed or not, so the grid is cleared and
                // fetched again each time.
                refreshCategories()
            }
            override fun onNothingSelected(parent: AdapterView<*>?)
            {
            }
        }


        headerLayout = view.findViewById(R.id.headerLayout)
        headerLayout?.setTitle(StringsManager.getInstance().getString(R.string.an_explorer))

        // The local val shadows the searchSubscription field, so this pipeline lives in
        // subscriptions and performSearch never disposes it. Example: typing r, ro, roc quickly
        // emits only roc, 500 ms after the last key; a lone r is dropped by the filter.
        val searchSubscription = searchSubject.debounce(500, TimeUnit.MILLISECONDS )
            .filter { query -> query.length > 1 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                executeSearch(it)
            }, { it.printStackTrace() })
        subscriptions?.add(searchSubscription)

        progressBarSection = view.findViewById(R.id.progressBarSection)
        searchResults = view.findViewById(R.id.searchResults)
        materialSearchView = view.findViewById(R.id.materialSearchView)
        searchHint_textView = view.findViewById<TextView>(R.id.searchHint_textView)
        search_cardView = view.findViewById(R.id.search_cardView)
        search_imageView = view.findViewById(R.id.search_imageView)
        // The card only opens the overlay; the listener set in setupSearchView does the switch of
        // visible views.
        search_cardView?.setOnClickListener{
            materialSearchView?.showSearch()
        }

        setupSearchView()

        // Only ChangeTheme is acted on; any other event falls through the when with no effect.
        val busSubscription = UIEventBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                when (event) {
                    is ChangeTheme -> {
                        applyTheme()
                    }
                }
            }, { throwable ->
                Log.e(TAG, "Could not retrieve bus event", throwable)
            })
        subscriptions?.add(busSubscription)

        // Applied once here so the first render uses the current colours before any ChangeTheme
        // event arrives.
        applyTheme()

        Profiler.getInstance().end("BrowseFragment:onViewCreated")
    }

    /**
     * runOnUiThread runs the block at once when already on the main thread, which is where every
     * caller here delivers, and does nothing if the fragment has no activity. When the overlay is
     * open, the items replace the adapter data and exactly one analytics event is sent: no-results
     * for an empty list, or else counts split into stations and channels.
     */
    private fun swapItems(items: ArrayList<ExploreItem>){
        activity?.runOnUiThread {
            try{
                progressBarSection?.visibility = View.GONE
                if(materialSearchView?.isSearchOpen != true){
                    // With the overlay closed the results are dropped, though the progress section
                    // above has already been hidden.
                    return@runOnUiThread
                }
                searchResults?.visibility = View.VISIBLE

                // Display the new items in the adapter
                newSearchAdapter?.swapData(items)

                // Track search results
                val query = lastQuery ?: ""
                // Measured from the stamp set in executeSearch; a search started by a category tap
                // does not reset that stamp.
                val responseTimeMs = (System.currentTimeMillis() - searchStartTimeMs).toInt()

                // Category name from the selected tab
                val categoryName = when (selectedCategoryIndex) {
                    0 -> "stations"
                    1 -> "podcasts"
                    else -> null
                }

                // Name of the tapped genre or category; null when nothing is tapped.
                val genreName: String? = when(category) {
                    is ZenoFMGenre -> (category as ZenoFMGenre).name
                    is ZenoFMPodcastCategory -> (category as ZenoFMPodcastCategory).text
                    else -> null
                }

                // Same labelling as in executeSearch: a tapped item wins with a genre: or
                // category: prefix, otherwise the tab name is used. Example: a podcast category
                // with text News gives category:News.
                val categoryForAnalytics = when(category) {
                    is ZenoFMGenre -> "genre:${(category as ZenoFMGenre).name}"
                    is ZenoFMPodcastCategory -> "category:${(category as ZenoFMPodcastCategory).text}"
                    else -> when(selectedCategoryIndex) {
                        0 -> "stations"
                        1 -> "podcasts"
                        else -> null
                    }
                }

                if (items.isEmpty()) {
                    V2Analytics.logSearchNoResults(
                        query = query,
                        filterType = categoryForAnalytics
                    )
                } else {
                    // Header rows from the grouped podcast search are not counted, so totalResults
                    // can be less than items.size. Example: two headers and five channels give a
                    // total of 5.
                    val stationsCount = items.count { it is ExploreContentStation }
                    val channelsCount = items.count { it is ExploreContentChannel }
                    val totalResults = stationsCount + channelsCount

                    V2Analytics.logSearchResultsDisplayed(
                        query = query,
                        totalCount = totalResults,
                        stationsCount = stationsCount,
                        podcastsCount = channelsCount,
                        responseTimeMs = responseTimeMs,
                        typeFilter = categoryName,
                        genreFilter = genreName
                    )
                }
            }catch(e: Throwable){
                // Any failure while updating the list or logging is printed and not rethrown.
                e.printStackTrace()
            }
        }
    }

    /**
     * Performs a search query for stations using the provided parameters.
     *
     * @param query The search query string. Can be null.
     * @param category The content type category to filter by. Can be null.
     * @param maxResults The maximum number of results to return (default: 30).
     * @param country Optional country filter to filter stations by country.
     * @return An Observable emitting a list of ExploreItems based on the search results.
     */
    private fun performStationsSearch(query: String?, category: String?, maxResults: Int = 30, country: String? = null): Observable<ArrayList<ExploreItem>> {
        // A filter is added only for a non-null argument; the category string goes under
        // content_type and the country under country, each as a one-element list.
        val searchParams = SearchParams()
        searchParams.query = query
        searchParams.maxResults = maxResults
        category?.let {
            searchParams.putFiltersItem("content_type", listOf(it))
        }
        country?.let {
            searchParams.putFiltersItem("country", listOf(it))
        }
        // Both the request and the mapping run on the io scheduler; callers add the hop to the
        // main thread before subscribing.
        return searchApi!!
            .service.searchStations(searchParams)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { stations ->
                val items = ArrayList<ExploreItem>()
                // Each station from the response is converted with toStation and wrapped, in
                // server order.
                stations.forEach {
                    val station = it.toStation()
                    items.add(ExploreContentStation(station))
                }
                items
            }!!
    }


    /**
     * Performs a search for podcasts based on the given query and category.
     *
     * @param query The search query string. Can be null.
     * @param category The content type category to filter by. Can be null.
     * @param maxResults The maximum number of results to return (default: 30).
     * @param country Optional country filter to filter podcasts/channels by country.
     * @return An Observable emitting an ArrayList of ExploreItems which could be podcast items or headers.
     */
    private fun performPodcastsSearch(query: String?, category: String?, maxResults: Int = 30, country: String? = null): Observable<ArrayList<ExploreItem>> {
        val searchParams = SearchParams()
        searchParams.query = query
        searchParams.maxResults = maxResults
        country?.let {
            searchParams.putFiltersItem("country", listOf(it))
        }
        // A category is widened to the texts of all cached categories whose parent equals it.
        // Example: parent Music with children Jazz and Rock sends [Jazz, Rock]. The category text
        // itself is sent only while allPodcastsCategories is still null.
        category?.let {
            val childCategories = allPodcastsCategories?.filter { it.parent == category }?.map { it.text }
            searchParams.putFiltersItem("categories", childCategories ?: listOf(it))
        }
        return searchApi!!
            .service.searchPodcasts(searchParams, "")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { podcasts ->
                val items = ArrayList<ExploreItem>()
                // With a category, the results are grouped under header rows keyed by each
                // podcast's first category, or by the requested category when a podcast lists
                // none; without one, the list is flat channels.
                if(category != null) {
                    // mutableMapOf keeps insertion order, so groups appear in the order of their
                    // first podcast. Example: A(Jazz), B(Rock), C(Jazz) give Jazz header, A, C,
                    // then Rock header, B.
                    val groupedPodcasts = mutableMapOf<String, MutableList<AlgoliaPodcast>>()
                    podcasts.forEach { algoliaPodcast ->
                        val categoryName = if (algoliaPodcast.categories.isEmpty()) category else algoliaPodcast.categories.first()
                        val podcastsInCategory = groupedPodcasts.getOrPut(categoryName) { ArrayList() }
                        podcastsInCategory.add(algoliaPodcast)
                    }
                    groupedPodcasts.entries.forEach { (categoryName, podcastList) ->
                        items.add(ExploreHeader(categoryName))
                        podcastList.forEach { algoliaPodcast ->
                            val channel = algoliaPodcast.toChannel()
                            items.add(ExploreContentChannel(channel))
                        }
                    }
                }
                else {
                    podcasts.forEach{
                        val channel = it.toChannel()
                        items.add(ExploreContentChannel(channel))
                    }
                }
                items
            }!!
    }

    /**
     * Full podcast category list, parents and children, cached by refreshCategories; it stays null
     * until the podcasts tab has loaded once.
     */
    private var allPodcastsCategories: List<ZenoFMPodcastCategory>? = null

    /**
     * With no category it runs the station and podcast queries together; otherwise the tab
     * decides, and the tapped item is used only if its type matches that tab. Results and errors
     * arrive on the main thread, and an error hides the progress section.
     */
    fun performSearch() {
        // Disposing first means only the newest request can call swapItems.
        searchSubscription?.dispose()
        
        if(category == null) {
            // Without a category, search both radio stations and podcasts.
            val stationsSearch = performStationsSearch(lastQuery, null)
            val podcastsSearch = performPodcastsSearch(lastQuery, null)
            
            // zip waits for both lists and emits once; if either request fails, the error handler
            // runs and nothing is shown.
            searchSubscription = Observable.zip(stationsSearch, podcastsSearch) { stations, podcasts ->
                // Stations first, podcasts appended after
                stations.addAll(podcasts)
                stations
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                swapItems(it)
            }, { it.printStackTrace(); progressBarSection?.visibility = View.GONE })
            return
        }

        if (selectedCategoryIndex == 0) {
            // Stations search with genre parameter from currently selected category
            val stationCategory = category as? ZenoFMGenre
            // A podcast category left in category while the stations tab is active fails this safe
            // cast, so stations are searched without a genre filter.
            val searchObservable = if (stationCategory != null) {
                performStationsSearch(lastQuery, stationCategory.name)
            } else {
                performStationsSearch(lastQuery, null)
            }

            searchSubscription = searchObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                swapItems(it)
            }, { it.printStackTrace(); progressBarSection?.visibility = View.GONE })
        } else {
            // Podcasts search with category parameter from currently selected category
            val podcastCategory = category as? ZenoFMPodcastCategory
            // Likewise, a genre left over on the podcasts tab gives an unfiltered podcast search.
            val searchObservable = if (podcastCategory != null) {
                performPodcastsSearch(lastQuery, podcastCategory.text)
            } else {
                performPodcastsSearch(lastQuery, null)
            }

            searchSubscription = searchObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                swapItems(it)
            }, { it.printStackTrace(); progressBarSection?.visibility = View.GONE })
        }
    }

    /**
     * Performs initial search when the search view is shown.
     * Searches for local content based on user's country profile.
     */
    fun performInitialSearch() {
        // Skip initial search if a category is already selected
        if(this.category != null) {
            return
        }

        // Get user's country from profile
        val countryName = ProfileManager.getInstance().countryName

        // Search stations with the last query, filtered by the user's country
        val stationsSearch = performStationsSearch(lastQuery, null, 30, countryName)

        // The country goes to the server as a filter, and the reply is filtered again here,
        // keeping only stations whose country equals the profile country exactly; channel rows are
        // matched through their station's country.
        searchSubscription = stationsSearch
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // Filter results to only show local content based on country
            val filteredItems = it.filter { item ->
                when (item) {
                    is ExploreContentStation -> item.content.country == countryName
                    is ExploreContentChannel -> item.content.station?.country == countryName
                    else -> false
                }
            }

            // filter returns a List, so it is copied into the ArrayList that swapItems takes.
            swapItems(ArrayList(filteredItems))
        }, { it.printStackTrace() })
    }

    /**
     * Assigned in onCreateView and released with onCleared in onDestroyView.
     */
    private lateinit var stationsRepository: IStationsRepository
    /**
     * Set only by executeSearch; category taps and the initial search reuse it, and it stays null
     * until a query is searched.
     */
    private var lastQuery: String? = null
    private var selectedCategoryIndex = 0 // 0 for "Radio Stations", 1 for "Podcasts"
    /**
     * Stamped in executeSearch for a non-null query; swapItems subtracts it from the current time
     * for the response-time metric.
     */
    private var searchStartTimeMs: Long = 0L

    /**
     * Clears the grid at once, then loads the list for the current tab. Each reply checks
     * selectedCategoryIndex again, so a late reply for a tab the user has left does not replace
     * the grid, though the podcast reply still refreshes the cache.
     */
    private fun refreshCategories() {
        categoriesAdapter.setCategories(ArrayList())
        if(selectedCategoryIndex == 0) {
            val disposable = searchApi?.service?.stationGenres
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ genres ->
                if (selectedCategoryIndex == 0) categoriesAdapter.setCategories(genres)
            }, { it.printStackTrace() })

            // Kept in subscriptions so onDestroyView cancels a pending fetch; each tab switch adds
            // one more disposable.
            disposable?.let { subscriptions?.add(it) }
        } else {
            val disposable = searchApi?.service?.podcastCategories
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ categories ->
                allPodcastsCategories = categories
                // Only top-level categories, those with a null parent, are shown; their children
                // are used by performPodcastsSearch.
                if (selectedCategoryIndex != 0) categoriesAdapter.setCategories(categories.filter { it.parent == null })
            }, { it.printStackTrace() })

            disposable?.let { subscriptions?.add(it) }
        }
    }

    /**
     * Disposing the composite stops the debounce pipeline, the bus listener and category fetches;
     * the current search is disposed separately because it is kept outside the composite.
     */
    override fun onDestroyView() {
        subscriptions?.dispose()
        searchSubscription?.dispose()
        subscriptions = null
        stationsRepository.onCleared()
        super.onDestroyView()
    }

    /**
     * Reads every colour from UIResources on each call, so it can run again on ChangeTheme; it
     * requires the host to be an AppCompatActivity because of the unchecked cast.
     */
    fun applyTheme() {
        // Tint the action bar back button
        val supportActionBar = (activity as AppCompatActivity).supportActionBar;
        val iconBack = resources.getDrawable(R.drawable.ic_back)
        iconBack.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(iconBack);

        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        progressBarSection?.setBackgroundColor(UIResources.getInstance().colorB1)
        progressBarSection?.findViewById<ProgressBar>(R.id.progressBar)?.indeterminateDrawable?.setTint(UIResources.getInstance().colorA)

        this.headerLayout?.applyTheme()

        search_cardView?.background?.setTint(UIResources.getInstance().colorT)
        search_imageView?.setColorFilter(
            UIResources.getInstance().colorB1
        )

        searchHint_textView?.setTextColor(UIResources.getInstance().colorB1)

        this.materialSearchView?.setHintTextColor(UIResources.getInstance().colorB1)
        materialSearchView?.setTextColor(UIResources.getInstance().colorT)
        materialSearchView?.setCancelTextColor(UIResources.getInstance().colorA)
        materialSearchView?.setBackgroundColor(UIResources.getInstance().colorB2)
        materialSearchView?.setHintTextColor(UIResources.getInstance().colorT)
        materialSearchView?.setSearchIconColor(UIResources.getInstance().colorT)
        // Forces every grid row to bind again after a colour change.
        this.categoriesAdapter.notifyDataSetChanged()
        this.spinner?.popupBackground?.setTint(UIResources.getInstance().colorB2)

        this.categories_textView?.setTextColor(UIResources.getInstance().colorT)
        this.searchResults?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))

        // The overlay's back arrow is tinted with colorA, while the action bar icon above uses
        // colorT.
        val backFromSearchIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_navigation_arrow_back)
        backFromSearchIcon?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        materialSearchView?.setBackIcon(backFromSearchIcon)

    }

    /**
     * Showing the overlay hides the grid, the spinner row and the search card and reveals the
     * results; closing it reverses this and clears category, so the next open starts unfiltered.
     */
    private fun setupSearchView() {
        materialSearchView?.setOnSearchViewListener(object: MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {
                Log.d(TAG, "onSearchViewShown")
                this@NewExploreFragment.searchResults?.visibility = View.VISIBLE
                this@NewExploreFragment.categories_recyclerView?.visibility = View.GONE
                this@NewExploreFragment.categoriesSpinner_layout?.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the card's space, so the layout around it does
                // not shift.
                this@NewExploreFragment.search_cardView?.visibility = View.INVISIBLE
                materialSearchView?.showCancel()

                V2Analytics.logSearchInitiated(V2ScreenName.EXPLORE)

                // If no category is selected, perform initial search with local content
                if(category == null) {
                    val countryName = ProfileManager.getInstance().countryName
                    // The initial country search runs only with no category and a non-empty
                    // profile country; otherwise the list keeps whatever it held.
                    if(!countryName.isNullOrEmpty()) {
                        performInitialSearch()
                    }
                }
            }

            override fun onSearchViewClosed() {
                Log.d(TAG, "onSearchViewClosed")
                this@NewExploreFragment.searchResults?.visibility = View.GONE
                this@NewExploreFragment.categories_recyclerView?.visibility = View.VISIBLE
                this@NewExploreFragment.categoriesSpinner_layout?.visibility = View.VISIBLE
                this@NewExploreFragment.search_cardView?.visibility = View.VISIBLE
                materialSearchView?.hideCancel()

                // Clearing category sends later searches back to the combined stations and
                // podcasts branch of performSearch.
                this@NewExploreFragment.category = null
                headerLayout?.hideSecondary()

                V2Analytics.logSearchAbandoned()
            }
        })

        newSearchAdapter = NewSearchAdapter(requireContext())
        this@NewExploreFragment.searchResults?.adapter = newSearchAdapter
        this@NewExploreFragment.searchResults?.layoutManager = LinearLayoutManager(context)
        val paddingInPixels = resources.getDimensionPixelOffset(R.dimen.zn_margin_double)
        this@NewExploreFragment.searchResults?.addItemDecoration(VerticalSpaceItemDecoration(paddingInPixels))

        materialSearchView?.setOnQueryTextListener(object: MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submit bypasses the debounce and searches at once, but only for two or more
                // characters.
                if(query != null && query.length > 1) {
                    executeSearch(query)
                }

                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d(TAG, "onQueryTextChange " + newText)
                // One character or less clears the list right away, since the debounce filter
                // never searches for it; the text is still pushed, so a pending longer query is
                // cancelled by the restarted debounce timer.
                if((newText ?: "").length <= 1) {
                    newSearchAdapter?.swapData(ArrayList())
                }
                if (newText != null) {
                    searchSubject.onNext(newText)
                }
                return true
            }
        })
        materialSearchView?.setHint(StringsManager.getInstance().getString(R.string.an_search_placeholder))
        searchHint_textView?.setText(StringsManager.getInstance().getString(R.string.an_search_placeholder))
    }

    /** Whether the passed query string is non-empty. */
    private fun isQueryEligibleForSearch(query: String): Boolean {
        return query.length >= 1
    }

    /**
     * lastQuery is stored before performSearch because that method reads the field rather than a
     * parameter. A null query still searches, but skips statistics, the time stamp and the
     * analytics event.
     */
    private fun executeSearch(query: String?) {
        Log.d(TAG, "executeSearch " + query)
        // The progress section is shown and the list emptied before the request, and swapItems or
        // an error hides the section again.
        progressBarSection?.visibility = View.VISIBLE
        newSearchAdapter?.swapData(ArrayList())
        this.lastQuery = query

        if (query != null) {
            StatisticsManager.getInstance().trackSearch(query)
            searchStartTimeMs = System.currentTimeMillis()

            // Category label for analytics
            val categoryForAnalytics = when(category) {
                is ZenoFMGenre -> "genre:${(category as ZenoFMGenre).name}"
                is ZenoFMPodcastCategory -> "category:${(category as ZenoFMPodcastCategory).text}"
                else -> when(selectedCategoryIndex) {
                    0 -> "stations"
                    1 -> "podcasts"
                    else -> null
                }
            }

            V2Analytics.logSearchQuerySubmitted(
                query = query,
                filterType = categoryForAnalytics
            )
        }

        performSearch()
    }

    /**
     * Back is consumed in two stages: an open overlay is closed first, then the header gets its
     * turn; false lets the caller handle it.
     */
    fun onBackPressed(): Boolean {
        if(materialSearchView?.isSearchOpen == true) {
            materialSearchView?.closeSearch()
            return true
        }
         if(headerLayout?.onBackPress() == true){
             return true
         }
        return false
    }

    /**
     * An event held back until the fragment resumes; only the latest one is kept.
     */
    private var eventToPostOnStart: UIEvent? = null

    override fun onResume() {
        super.onResume()
        eventToPostOnStart?.let {
            // Cleared before posting so the event is delivered only once.
            eventToPostOnStart = null
            UIEventBus.getInstance().post(it)
        }
    }

    /**
     * Posts at once when the fragment is resumed, visible and added; otherwise the event is stored
     * for onResume. A null argument or an event posted here clears any stored one. Example: event
     * E passed while paused is posted on the next onResume.
     */
    fun postEventWhenReady(event: UIEvent?) {
        var event = event
        if (event != null
            && this.isResumed
            && this.isVisible
            && this.isAdded
        ) {
            UIEventBus.getInstance().post(event)
            event = null
        }
        eventToPostOnStart = event
    }
}
