/*
 * Shows a search screen for either stations or podcasts, picked by the TYPE argument, where a text
 * field and three pickers (category or genre, country, language) filter one of two
 * SearchCarouselView instances. onViewCreated binds the views, listens for theme events, sets up
 * the matching carousel and toolbar, loads the picker option lists from SearchApi and then puts
 * the initial search text into the field. Each picker choice is kept as a position into its list,
 * with -1 meaning "all". refreshFilterValues turns those positions into labels and carousel filter
 * values, and performSearch sends the query text to the same carousel. Every Rx subscription goes
 * into one CompositeDisposable, which is created in onCreateView and disposed in onDestroyView.
 */
package com.garmefen.play.ui.browse

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.ZenoFMCountry
import com.garmefen.play.model.ZenoFMLanguage
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.carousel.search.ChooseItemListDialog
import com.garmefen.play.ui.main.carousel.search.SearchCarouselView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BrowseSearchDetailedFragment : ContentFragment() {

    /**
     * One API client per fragment instance, built from the shared base URL in Common.
     */
    private val searchApi = ANRetrofit<SearchApi>(
        Common.getInstance().apiUrl,
        SearchApi::class.java
    )

    /**
     * These stay null until their fetch succeeds. The picker click handlers do nothing while their
     * list is null, so a failed fetch leaves that picker unable to open.
     */
    private var categories: List<String>? = null
    private var countries: List<ZenoFMCountry>? = null
    private var languages: List<ZenoFMLanguage>? = null

    lateinit var stationsRepository: IStationsRepository
    /**
     * Created in onCreateView and disposed, then set to null, in onDestroyView. Any later add
     * through `subscriptions?.` is skipped.
     */
    var subscriptions: CompositeDisposable? = null
    private var statusbarBackground: View? = null
    private var appBar: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null
    private var categories_textView: TextView? = null
    private var categoriesValue_textView: TextView? = null
    private var categories_arrow: ImageView? = null
    private var categories_layout: View? = null
    private var countries_textView: TextView? = null
    private var countriesValue_textView: TextView? = null
    private var countries_arrow: ImageView? = null
    private var countries_layout: View? = null
    private var languages_textView: TextView? = null
    private var languagesValue_textView: TextView? = null
    private var languages_arrow: ImageView? = null
    private var languages_layout: View? = null

    /**
     * Each value is an index into the matching option list, and any negative value means no
     * filter. The pickers' dialog callbacks are the only code here that changes them.
     */
    var selectedCategoryPosition = -1
    var selectedLanguagePosition = -1
    var selectedCountryPosition = -1
    /**
     * Any value other than STATIONS, including null, sends every branch in this class down the
     * podcast path.
     */
    private var type: Carousel.TypeEnum? = null

    private var stationsCarouselSearchView: SearchCarouselView? = null
    private var podcastsCarouselSearchView: SearchCarouselView? = null
    var search_editText: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Created here, before onViewCreated, so it exists when the first subscription is added.
        subscriptions = CompositeDisposable()
        stationsRepository = IStationsRepository.getStationsRepository()

        return inflater.inflate(R.layout.browse_search_detailed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("BrowseFragment:onViewCreated")

        bindViews(view)

        // Must be read before the setup calls below, because each of them branches on type.
        type = Carousel.TypeEnum.fromValue(arguments?.getString(TYPE))


        statusbarBackground?.visibility = View.VISIBLE
        // The spacer view is made as tall as the system status bar.
        statusbarBackground?.layoutParams?.height = Utils.getStatusBarHeight(context)

        // Theme change event
        UIEventBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ busEvent ->

                when (busEvent) {
                    // Theme change
                    is ChangeTheme -> {
                        // Only ChangeTheme events do anything. The subscription observes on the
                        // main thread because applyTheme changes views.
                        applyTheme()
                    }
                }

            }, { e ->
                Log.e(TAG, "Could not retrieve bus event", e)
            }).apply { subscriptions?.add(this) }

        // The order matters. setupViews initialises the carousel before refreshFilterValues sends
        // filters to it. setupActionBar installs the support action bar that applyTheme reads to
        // set the back icon. setupFilters sets the header labels that refreshFilterValues then
        // shows or hides.
        setupViews()
        setupActionBar()
        applyTheme()
        setupFilters()
        refreshFilterValues()
        fetchDataFromServer()

        search_editText?.setHint(StringsManager.getInstance().getString(R.string.an_explore_search_placeholder))
        // The TextWatcher added in setupViews calls performSearch on each setText, so this line
        // and the posted one below both start a search. The posted call runs after the current
        // main-thread message has finished.
        search_editText?.setText(arguments?.getString(SEARCH_TEXT))
        search_editText?.post {
            search_editText?.setText(arguments?.getString(SEARCH_TEXT))
        }

        Profiler.getInstance().end("BrowseFragment:onViewCreated")
    }

    /**
     * All lookups are stored as nullable fields, and every later use goes through `?.`, so a view
     * missing from the layout is skipped rather than causing a crash.
     */
    private fun bindViews(view: View) {
        statusbarBackground = view.findViewById(R.id.statusbarBackground)
        appBar = view.findViewById(R.id.appBar)
        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitle = view.findViewById(R.id.toolbarTitle)

        search_editText = view.findViewById(R.id.search_editText)
        stationsCarouselSearchView = view.findViewById(R.id.stationsCarouselSearchView)
        podcastsCarouselSearchView = view.findViewById(R.id.podcastsCarouselSearchView)

            languages_arrow = view.findViewById(R.id.languages_arrow)
            languagesValue_textView = view.findViewById(R.id.languagesValue_textView)
            languages_textView = view.findViewById(R.id.languages_textView)
            languages_layout = view.findViewById(R.id.languages_layout)

            countries_arrow = view.findViewById(R.id.countries_arrow)
            countriesValue_textView = view.findViewById(R.id.countriesValue_textView)
            countries_textView = view.findViewById(R.id.countries_textView)
            countries_layout = view.findViewById(R.id.countries_layout)

            categories_arrow = view.findViewById(R.id.categories_arrow)
            categoriesValue_textView = view.findViewById(R.id.categoriesValue_textView)
            categories_textView = view.findViewById(R.id.categories_textView)
            categories_layout = view.findViewById(R.id.categories_layout)

    }

    /**
     * Example: with selectedCountryPosition = 2 and countries loaded, the "Country" header is
     * hidden, the value text shows countries[2].name, and the active carousel gets setCountry with
     * that name. With -1, the header is shown, the value text reads "All" and the carousel gets
     * null.
     */
    internal fun refreshFilterValues() {
        if (selectedCategoryPosition < 0) {
            categories_textView?.visibility = View.VISIBLE
            categoriesValue_textView?.text = StringsManager.getInstance().getString(R.string.an_all)
        } else {
            categories_textView?.visibility = View.GONE
            categoriesValue_textView?.text = categories?.get(selectedCategoryPosition)
        }

        if (selectedCountryPosition < 0) {
            countries_textView?.visibility = View.VISIBLE
            countriesValue_textView?.text = StringsManager.getInstance().getString(R.string.an_all)
        } else {
            countries_textView?.visibility = View.GONE
            countriesValue_textView?.text = countries?.get(selectedCountryPosition)?.name
        }

        if (selectedLanguagePosition < 0) {
            languages_textView?.visibility = View.VISIBLE
            languagesValue_textView?.text = StringsManager.getInstance().getString(R.string.an_all)
        } else {
            languages_textView?.visibility = View.GONE
            languagesValue_textView?.text = languages?.get(selectedLanguagePosition)?.name
        }

        // A null value tells the carousel not to filter on that field. A list that is still null
        // also gives null here through the `?.` chain.
        val category = if (selectedCategoryPosition < 0) {
            null
        } else {
            categories?.get(selectedCategoryPosition)
        }
        val country = if (selectedCountryPosition < 0) {
            null
        } else {
            countries?.get(selectedCountryPosition)?.name
        }
        val language = if (selectedLanguagePosition < 0) {
            null
        } else {
            languages?.get(selectedLanguagePosition)?.name
        }

        // Only the carousel that matches type gets the filters, and the other one is left
        // untouched.
        if (type == Carousel.TypeEnum.STATIONS) {
            stationsCarouselSearchView?.setCategory(category)
            stationsCarouselSearchView?.setCountry(country)
            stationsCarouselSearchView?.setLanguage(language)
        } else {
            podcastsCarouselSearchView?.setCategory(category)
            podcastsCarouselSearchView?.setCountry(country)
            podcastsCarouselSearchView?.setLanguage(language)
        }
    }

    /**
     * The header label also becomes the dialog title in the click handlers below. For stations it
     * reads as genre, and for podcasts as category.
     */
    private fun setupFilters() {
        if (type == Carousel.TypeEnum.STATIONS) {
            categories_textView?.text = StringsManager.getInstance().getString(R.string.an_filter_genre)
        } else {
            categories_textView?.text = StringsManager.getInstance().getString(R.string.an_filter_category)
        }

        countries_textView?.text = StringsManager.getInstance().getString(R.string.an_country)
        languages_textView?.text = StringsManager.getInstance().getString(R.string.an_language)

        // The dialog opens with the current position preselected. Picking the same position again
        // does nothing. Example: going from -1 to 3 stores 3, updates the labels and carousel
        // filter, then searches again with the text now in the field.
        categories_layout?.setOnClickListener {
            if (categories == null)
                return@setOnClickListener

            ChooseItemListDialog.buildDialog(
                categories_textView?.text?.toString(),
                categories,
                selectedCategoryPosition,
                callback = {
                    if (selectedCategoryPosition == it)
                        return@buildDialog// do nothing

                    selectedCategoryPosition = it
                    refreshFilterValues()
                    performSearch(search_editText?.text?.toString())
                })
                ?.show(requireActivity().supportFragmentManager, "Categories")
        }

        countries_layout?.setOnClickListener {
            if (countries == null)
                return@setOnClickListener

            // The dialog shows country names, and the index it returns points back into countries,
            // since map keeps the order.
            ChooseItemListDialog.buildDialog(
                countries_textView?.text?.toString(),
                countries?.map { it.name },
                selectedCountryPosition,
                callback = {
                    if (selectedCountryPosition == it)
                        return@buildDialog// do nothing

                    selectedCountryPosition = it
                    refreshFilterValues()
                    performSearch(search_editText?.text?.toString())
                })
                ?.show(requireActivity().supportFragmentManager, "Countries")
        }

        languages_layout?.setOnClickListener {
            if (languages == null)
                return@setOnClickListener

            // Works the same as the country picker, using language names.
            ChooseItemListDialog.buildDialog(
                languages_textView?.text?.toString(),
                languages?.map { it.name },
                selectedLanguagePosition,
                callback = {
                    if (selectedLanguagePosition == it)
                        return@buildDialog// do nothing

                    selectedLanguagePosition = it
                    refreshFilterValues()
                    performSearch(search_editText?.text?.toString())
                })
                ?.show(requireActivity().supportFragmentManager, "Languages")
        }
    }

    /**
     * Assumes the host activity is an AppCompatActivity, or the cast throws. The title is shown in
     * the custom toolbarTitle view, so the toolbar's own title is cleared.
     */
    private fun setupActionBar() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.let { ab ->
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeButtonEnabled(true)
            ab.setDisplayShowTitleEnabled(true)
        }

        toolbarTitle?.text = getScreenTitle()
        toolbar?.title = null
    }

    /**
     * Both subscribe and observe run on the io scheduler, so the lists are assigned off the main
     * thread. Nothing updates the UI when they arrive, and the new lists are only used on the next
     * picker tap or refreshFilterValues call. On error the call is only logged and the list stays
     * null.
     */
    private fun fetchDataFromServer() {
        if (type == Carousel.TypeEnum.STATIONS) {
            // Categories
            searchApi?.service?.getStationGenres()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({
                    // For stations, the genre name is used as the category filter value.
                    categories = it?.map { it.name }
                }, { throwable ->
                    Log.e(TAG, "Failed to fetch stations genres", throwable)
                })
                ?.apply { subscriptions?.add(this) }

            // Countries
            searchApi?.service?.getStationCountries()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({
                    countries = it
                }, { throwable ->
                    Log.e(TAG, "Failed to fetch podcasts countries", throwable)
                })
                ?.apply { subscriptions?.add(this) }

            // languages
            searchApi?.service?.getStationLanguages()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({
                    languages = it
                }, { throwable ->
                    Log.e(TAG, "Failed to fetch stations languages", throwable)
                })
                ?.apply { subscriptions?.add(this) }
        } else {
            // Categories
            searchApi?.service?.getPodcastCategories()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({
                    // For podcasts, the category id, not a display name, is used as both the
                    // picker text and the category filter value.
                    categories = it!!.map { it.id }
                }, { throwable ->
                    Log.e(TAG, "Failed to fetch podcasts caegories", throwable)
                })
                ?.apply { subscriptions?.add(this) }

            // Countries
            searchApi?.service?.getPodcastCountries()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({
                    countries = it
                }, { throwable ->
                    Log.e(TAG, "Failed to fetch podcasts countries", throwable)
                })
                ?.apply { subscriptions?.add(this) }

            // languages
            searchApi?.service?.getPodcastLanguages()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({
                    languages = it
                }, { throwable ->
                    Log.e(TAG, "Failed to fetch podcasts languages", throwable)
                })
                ?.apply { subscriptions?.add(this) }
        }
    }

    /**
     * Any type other than STATIONS gets the podcasts title.
     */
    private fun getScreenTitle(): String {
        return if (type == Carousel.TypeEnum.STATIONS)
            StringsManager.getInstance().getString(R.string.an_onboarding_stations_title)
        else
            StringsManager.getInstance().getString(R.string.an_podcasts)
    }

    /**
     * Disposing cancels any fetch or bus subscription still running, so no callback can write to
     * fields after the view is gone. The repository is cleared as well.
     */
    override fun onDestroyView() {
        subscriptions?.dispose()
        subscriptions = null
        stationsRepository.onCleared()
        super.onDestroyView()
    }

    /**
     * The podcast carousel is initialised with the CHANNELS type, not a podcast-specific one. Both
     * carousels use the grid layout.
     */
    private fun setupViews() {
        if (type == Carousel.TypeEnum.STATIONS)
            stationsCarouselSearchView?.initialize(this, Carousel.TypeEnum.STATIONS, Carousel.LayoutEnum.GRID)
        else
            podcastsCarouselSearchView?.initialize(this, Carousel.TypeEnum.CHANNELS, Carousel.LayoutEnum.GRID)

        // Searches on every text change, including the programmatic setText calls in
        // onViewCreated, with no debounce.
        search_editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing here and only check in afterTextChanged
            }

            override fun afterTextChanged(s: Editable?) {
                performSearch(s?.toString())
            }
        })
    }

    /**
     * A null query is passed on unchanged, and only the carousel that matches type receives it.
     */
    internal fun performSearch(s: String?) {
        if (type == Carousel.TypeEnum.STATIONS)
            stationsCarouselSearchView?.performSearch(s)
        else
            podcastsCarouselSearchView?.performSearch(s)
    }

    /**
     * Colours come from UIResources: colorT for text, colorB1 for the bar and screen background,
     * colorB2 for the search field and picker backgrounds, and colorA for icons. This runs again
     * on each ChangeTheme event, so it sets every colour each time instead of relying on earlier
     * state.
     */
    fun applyTheme() {
        val ab = (activity as AppCompatActivity).supportActionBar
        // The back drawable is tinted with a colour filter and then set as the home-as-up
        // indicator. This only shows once setupActionBar has installed the toolbar.
        val backIcon = resources.getDrawable(R.drawable.ic_back)

        toolbar?.setTitleTextColor(UIResources.getInstance().colorT)
        toolbarTitle?.setTextColor(UIResources.getInstance().colorT)
        appBar?.setBackgroundColor(UIResources.getInstance().colorB1)
        backIcon.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        ab?.setHomeAsUpIndicator(backIcon)

        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        view?.setBackgroundColor(UIResources.getInstance().colorB1)

        search_editText?.background?.setTint(UIResources.getInstance().colorB2)
        search_editText?.setHintTextColor(UIResources.getInstance().colorT)
        search_editText?.setTextColor(UIResources.getInstance().colorT)
        // Tints every compound drawable on the search field, and skips any side that has none.
        search_editText?.compoundDrawables?.forEach {
            it?.setTint(UIResources.getInstance().colorA)
        }

        categories_layout?.background?.setTint(UIResources.getInstance().colorB2)
        countries_layout?.background?.setTint(UIResources.getInstance().colorB2)
        languages_layout?.background?.setTint(UIResources.getInstance().colorB2)

        categories_textView?.setTextColor(UIResources.getInstance().colorT)
        categoriesValue_textView?.setTextColor(UIResources.getInstance().colorT)
        countries_textView?.setTextColor(UIResources.getInstance().colorT)
        countriesValue_textView?.setTextColor(UIResources.getInstance().colorT)
        languages_textView?.setTextColor(UIResources.getInstance().colorT)
        languagesValue_textView?.setTextColor(UIResources.getInstance().colorT)

        categories_arrow?.setColorFilter(UIResources.getInstance().colorA)
        countries_arrow?.setColorFilter(UIResources.getInstance().colorA)
        languages_arrow?.setColorFilter(UIResources.getInstance().colorA)


    }

    companion object {
        private const val TYPE = "TYPE"
        private const val SEARCH_TEXT = "SEARCH_TEXT"

        /**
         * Both values go into the arguments bundle and may be null. A null type makes the fragment
         * take the podcast path, and a null search text leaves the field empty.
         */
        fun buildFragment(searchText: String?, type: Carousel.TypeEnum?): BrowseSearchDetailedFragment {
            val fragment = BrowseSearchDetailedFragment()
            val bundle = Bundle()
            bundle.putString(SEARCH_TEXT, searchText)
            bundle.putString(TYPE, type?.toString())
            fragment.arguments = bundle
            return fragment
        }
    }
}
