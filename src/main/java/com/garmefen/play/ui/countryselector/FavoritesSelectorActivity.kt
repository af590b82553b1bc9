/*
 * Runs the onboarding step where the user picks favourite stations and then podcasts, hosting a
 * Compose screen inside a ComposeView from an XML layout. onCreate inflates the layout and setup()
 * resolves the country, builds the search client and records the start of the step; only then does
 * StationScreen become the content. StationScreen keeps all screen state in remembered holders.
 * Typed text is debounced into a query. The query, selected tag, content type and country flag
 * together key an effect that searches stations or podcasts and fills the grid, while a separate
 * effect keyed on the type loads the tag row. Taps on the search field, tags, tiles and the next
 * button go to handler objects that receive those holders, and once isFinished is set a closing
 * banner built from the collected images replaces the picker.
 */
package com.garmefen.play.ui.countryselector

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.toColorInt
import coil.compose.AsyncImage
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.model.SearchParams
import com.garmefen.play.model.Station
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.compose.ZenoTheme
import com.garmefen.play.ui.compose.interFont
import com.garmefen.play.ui.compose.monigueFont
import com.garmefen.play.ui.compose.sfProDisplayFontMedium
import com.garmefen.play.ui.resize
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.debounce

/**
 * Activity for the favourites picker. The Compose UI reads and writes the internal tracking fields
 * through the activity reference given to the handlers, and onDestroy reads the search fields to
 * decide whether a search was abandoned.
 */
class FavoritesSelectorActivity : ComponentActivity() {
    companion object {
        /**
         * Log tag, derived from the simple class name, used by the fetch and banner debug logging.
         */
        val TAG: String = FavoritesSelectorActivity::class.java.simpleName
        val RECOMMENDED_COUNT = 50
    }

    /**
     * ComposeView from the layout that hosts the whole Compose screen. It is lateinit and assigned
     * in setup(), so onCreate must call setup() before setContent or the access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var tagsScrollView: ComposeView


    /**
     * Retrofit wrapper for SearchApi. It is built in setup() from Common's apiUrl, and all three
     * fetch methods go through its service.
     */
    private lateinit var searchApi: ANRetrofit<SearchApi>
    /**
     * Pending request disposed in onDestroy after super.onDestroy(); the safe call makes that a
     * no-op while it is null.
     */
    private var supscription: Disposable? = null
    private var country: String? = null
    private var language: String? = null

    var subscriptions = CompositeDisposable()
    var isStation: Boolean = true

    /**
     * 搜索统计状态跟踪
     */
    internal var lastSearchQuery: String = ""
    internal var lastSearchResultsCount: Int = 0
    /**
     * Together with lastSearchQuery, decides in onDestroy whether a search-abandoned event is
     * logged: a non-empty last query with this still false logs it.
     */
    internal var hasSelectedSearchResult: Boolean = false
    
    /**
     * Onboarding 时间统计跟踪
     */
    internal var onboardingStartTimeMs: Long = 0L // onboarding 开始时间
    internal var stationsStepStartTimeMs: Long = 0L // 电台步骤开始时间
    internal var podcastsStepStartTimeMs: Long = 0L // 播客步骤开始时间
    internal var searchStartTimeMs: Long = 0L // 搜索开始时间
    internal var totalStationsSelected: Int = 0 // 总共选择的电台数量
    /**
     * Selection count below which NextButton draws the button at 60% opacity.
     */
    internal var MINIMUM_TO_SELECT = 3
    private var activityDestroyed: Boolean = false // Activity 销毁标志

    /**
     * The order matters: the layout must be set before setup() looks up tagsScrollView by id, and
     * setup() must finish before the view is given its Compose content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflates the layout that contains the tagsScrollView ComposeView.
        setContentView(R.layout.activity_favorites_selector)
        setup()

        tagsScrollView.setContent {
            StationScreen()
        }
    }

    /**
     * Reads the profile country, which later restricts unfiltered empty searches, and the
     * application language. It then binds the ComposeView, creates the search client and records
     * the onboarding view and screen event with step number 2.
     */
    private fun setup() {
        // A null country means no fetch ever adds the country filter, because both fetch methods
        // guard it with a let.
        country = ProfileManager.getInstance().countryName
        language = ApplicationsManager.INSTANCE.languageName

        // Initialize Compose view
        tagsScrollView = findViewById(R.id.tagsScrollView)

        // Initialize API clients
        searchApi = ANRetrofit(Common.getInstance().apiUrl, SearchApi::class.java)
        // Track onboarding stations view
        StatisticsManager.getInstance().trackOnBoardingView(Event.NameEnum.ONBOARDING_STATIONS)
        
        // V2 埋点：Onboarding 流程开始 - Stations (Step 2)
        onboardingStartTimeMs = System.currentTimeMillis()
        // Both start times are set at the same moment, so the stations step and the whole
        // onboarding share a starting point.
        stationsStepStartTimeMs = System.currentTimeMillis()
        // Step number 2 matches StepIndicator, which fills the first two of three bars during the
        // stations step.
        V2Analytics.logOnboardingScreenView(stepNumber = 2)
    }

    /**
     * Runs the default back handling first, then asks the MainActivity instance to continue
     * onboarding; the safe call skips that when MainActivity.activity is null.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MainActivity.activity?.continueOnboarding()
    }

    /**
     * The abandoned-search check runs before the destroyed flag is set and before
     * super.onDestroy(), so it still sees the last search state.
     */
    override fun onDestroy() {
        // V2 埋点：如果用户进行了搜索但没有选择任何结果就退出，记录 Search Abandoned
        if (lastSearchQuery.isNotEmpty() && !hasSelectedSearchResult) {
            V2Analytics.logSearchAbandoned()
        }
        
        // Set destroyed flag
        activityDestroyed = true
        
        // Cancel the pending subscription
        super.onDestroy()
        // Disposing the field cancels its request when one is pending; the Compose effects dispose
        // their own subscriptions when the composition leaves.
        supscription?.dispose()
    }

    /**
     * Builds the whole picker and holds its state. Each fetch effect resets on its keys, the
     * displayed list lives in stations, and isFinished swaps the picker for GreatChoicesScreen.
     * The remembered holders are handed to the handler objects, so writes they make recompose this
     * function.
     */
    @Composable
    fun StationScreen() {
        // One selection set serves both steps. Moving to podcasts clears it, so each step counts
        // only its own picks.
        val selectedStations = remember { mutableStateOf<Set<Any>>(emptySet()) }
        val searchQuery = remember { mutableStateOf("") }
        // Trimmed copy of searchQuery that only changes after typing pauses. It, not searchQuery,
        // keys the fetch effect.
        val debouncedSearchQuery = remember { mutableStateOf("") }
        // Starts true so the spinner shows until the first fetch succeeds or fails. The fetch
        // effect only ever sets it to false; the search and continue handlers are the other
        // writers it is passed to.
        val isLoading = remember { mutableStateOf(true) }
        val stations = remember { mutableStateOf<List<Any>>(emptyList()) }
        val selectedTag = remember { mutableStateOf<String?>(null) }
        val tags = remember { mutableStateOf<List<String>>(emptyList()) }
        // Shared container for the search request. The search effect clears it on dispose, so a
        // changed key cancels the previous request before the new one is added.
        val subscription = remember { CompositeDisposable() }
        // Starts on STATIONS. Every fetch branch, the titles and the step indicator switch on it.
        val type = remember { mutableStateOf(Carousel.TypeEnum.STATIONS) }
        // Image URLs for the closing banner. Of the code here, only StationClickHandler is passed
        // this holder, and the banner shows its first five entries.
        val images = remember { mutableStateOf<List<String>>(emptyList()) }
        val isFinished = remember { mutableStateOf(false) }
        // Once a country-filtered empty search returns nothing this is set to false, and no code
        // here sets it back. The continue handler is not given it, so the podcasts step also
        // starts without the country filter.
        val withCountry = remember { mutableStateOf(true) }

        LaunchedEffect(searchQuery.value) {
            // Each keystroke restarts this effect, so a value only reaches debouncedSearchQuery
            // after 500 ms without further changes. For example, typing "jazz " and pausing stores
            // "jazz".
            snapshotFlow { searchQuery.value }
                .debounce(500)
                .collect { query ->
                    debouncedSearchQuery.value = query.trim()
                }
        }

        // Debug log of every settled query and type change.
        LaunchedEffect(debouncedSearchQuery.value, type.value) {
            Log.d(TAG, "query=${debouncedSearchQuery.value} type=${type.value}")
        }


        // A selected tag of "x" loads without a tag filter.
        DisposableEffect(debouncedSearchQuery.value, selectedTag.value,type.value,withCountry.value)  {
            // A change to any of the four keys disposes the previous run (clearing the shared
            // container) and starts exactly one new request, chosen by type.
            subscription.addAll(
                when(type.value){
                    // This branch passes type.value, which is STATIONS here, so fetchStations
                    // filters the tag on "content_type". The tag "x" is mapped to null, and only a
                    // null tag allows the country filter.
                    Carousel.TypeEnum.STATIONS -> fetchStations(debouncedSearchQuery.value,type.value,if(selectedTag.value?.lowercase() != "x") selectedTag.value else null, withCountry.value)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                        { response ->
                                            stations.value = response
                                            // Fallback for an empty country listing: with an empty
                                            // query and the country filter on, an empty result
                                            // sets withCountry to false. That re-keys the effect
                                            // and repeats the fetch without the country filter,
                                            // and since nothing resets the flag this happens at
                                            // most once.
                                            if (response.isEmpty() && debouncedSearchQuery.value.isEmpty() && withCountry.value) {
                                                withCountry.value = false
                                            }
                                            isLoading.value = false
                                        },
                                        { isLoading.value = false }
                                    )

                    else -> fetchPodcasts(
                        debouncedSearchQuery.value,
                        if (selectedTag.value?.lowercase() != "x") selectedTag.value else null,
                        withCountry.value
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // Podcast results go into the same stations holder. The grid and
                                // tiles accept Any and tell Station from Channel by type.
                                stations.value = it
                                if (it.isEmpty() && debouncedSearchQuery.value.isEmpty() && withCountry.value) {
                                    withCountry.value = false
                                }
                                isLoading.value = false
                            },
                            { isLoading.value = false }
                        )
                },
            )

            // clear() rather than dispose() keeps the remembered container usable. A disposed
            // CompositeDisposable would immediately dispose every request added on the next key
            // change.
            onDispose {
                subscription.clear()
            }
        }

        // Reloads the tag row whenever the type changes; the search keys do not affect it.
        DisposableEffect(type.value) {
            // Its own disposable: the search effect clears the shared one whenever its keys change
            val tagsFetch = fetchTags(type.value)
                .subscribe(
                    { response ->
                        tags.value = response
                        // The first tag becomes the default when nothing is selected yet or the
                        // selection is not among the loaded tags, so a user's choice survives a
                        // tag reload only while it is still offered. An empty tag list leaves the
                        // selection null.
                        if (selectedTag.value == null || selectedTag.value !in response) {
                            selectedTag.value = response.firstOrNull()
                        }
                    },
                    { error -> error.printStackTrace() }
                )
            // Disposing cancels a tag request still in flight when the type changes or the screen
            // leaves composition.
            onDispose {
                tagsFetch.dispose()
            }
        }

        ZenoTheme {
            // After the continue handler sets isFinished, the picker is no longer composed, so its
            // effects are disposed and only the banner remains.
            if (isFinished.value) {
                // The banner shows at most five images; with fewer collected it shows what there
                // is.
                val images1 = images.value.take(5)
                GreatChoicesScreen(images1)

            } else {
                Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The indicator fills its third bar once the type is no longer STATIONS.
                    StepIndicator(type.value)

                    Spacer(modifier = Modifier.height(24.dp))
                    // Title and subtitle both switch between the stations and podcasts strings on
                    // the current type.
                    Text(
                        StringsManager.getInstance().getString(
                            if (type.value.equals(Carousel.TypeEnum.STATIONS)) R.string.an_onboarding_stations_title else R.string.an_onboarding_podcasts_title
                        ),
                        style = TextStyle(
                            fontSize = 42.sp,
                            color = Color.White,
                            fontFamily = monigueFont
                        )
                    )
                    Text(
                        StringsManager.getInstance().getString(
                            if (type.value.equals(Carousel.TypeEnum.STATIONS)) R.string.an_onboarding_stations_subtitle else R.string.an_onboarding_podcasts_subtitle
                        ),
                        style = TextStyle(
                            fontSize = 18.sp,
                            color = Color.Gray,
                            fontFamily = sfProDisplayFontMedium
                        )
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // The field shows searchQuery.value, so it only changes when the handler
                    // writes the new text into that holder.
                    SearchBar(
                        searchQuery = searchQuery.value,
                        onSearchQueryChanged = SearchQueryChangeHandler(this@FavoritesSelectorActivity, searchQuery, isLoading)
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // SelectedTagToggle receives the selectedTag holder. Any value it writes
                    // re-keys the search effect, and the value "x" searches with no tag filter.
                    CategoryTags(
                        tags = tags.value,
                        selectedTag = selectedTag.value,
                        onTagClick = SelectedTagToggle(selectedTag)
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Reads isLoading once, so the spinner and the grid are never composed
                    // together.
                    val isLoadingValue = isLoading.value

                    if (isLoadingValue) {
                        // The weight makes the spinner take the same flexible height as the grid,
                        // so the picks panel and button below do not move.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(60.dp),
                                color = Color(UIResources.getInstance().colorA),
                                strokeWidth = 6.dp
                            )
                        }
                    } else {
                        // The grid and the picks row each get their own StationClickHandler built
                        // on the same holders, so a tap in either place acts on one shared
                        // selection.
                        RadioStationsGrid(
                            stations = stations.value,
                            selectedStations = selectedStations.value,
                            modifier = Modifier.weight(1f),
                            onStationClick = StationClickHandler(this@FavoritesSelectorActivity, debouncedSearchQuery, stations, selectedStations, images)
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Converts the set to a list on each recomposition; the order follows the
                    // set's own iteration order.
                    YourFavoritePicks(
                        selectedStations = selectedStations.value.toList(),
                        onStationClick = StationClickHandler(this@FavoritesSelectorActivity, debouncedSearchQuery, stations, selectedStations, images)
                    )

                    // The continue handler gets selection, type, loading, query, results and
                    // finished holders, which lets it reset the screen for the next step or finish
                    // it.
                    NextButton(
                        selectedStations.value,
                        onClick = FavoritesSelectorActivityStationScreenContinueClick(this@FavoritesSelectorActivity, selectedStations, type, isLoading, searchQuery, stations, isFinished)
                    )
                }
            }
        }
    }


    /**
     * Builds a search request of at most 30 results. A tag becomes a "content_type" filter for
     * STATIONS and a "categories" filter otherwise, and the country filter is added only for an
     * empty query with no tag while withCountry is true. For example, query "" with tag null and
     * withCountry true sends just the country filter, while tag "Rock" sends content_type ["Rock"]
     * and no country.
     */
    private fun fetchStations(
        query: String = "",
        type: Carousel.TypeEnum,
        tag: String?,
        withCountry: Boolean? = true
    ): Observable<List<Station>> {

        Log.d(TAG, "fetch stations " + tag)
        // Use Algolia search for all stations
        val searchParams = SearchParams()
        // An empty query combined with the filters lists stations instead of matching text.
        searchParams.query = query
        searchParams.maxResults = 30
        tag?.let { _tag ->
            if (type == Carousel.TypeEnum.STATIONS) {
                searchParams.putFiltersItem("content_type", listOf(_tag))
            } else {
                searchParams.putFiltersItem("categories", listOf(_tag))
            }
        }
        // Only an unfiltered, empty query is restricted to the selected country
        country?.let { _country ->
            if (query.isEmpty() && withCountry == true && tag == null) {
                // The country is sent as a one-element list, like the tag filters.
                searchParams.putFiltersItem("country", listOf(_country))
            }
        }
        // The response is converted to a list of Station by FavoritesSelectorActivityFetchStations
        // on an io thread. The caller then moves delivery to the main thread.
        return searchApi.service?.searchStations(
            searchParams
        )?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())?.map { data ->
            FavoritesSelectorActivityFetchStations(data)
        }!!
    }

    /**
     * Podcast counterpart of fetchStations with the same 30-result cap and country rule. A tag
     * always becomes a "categories" filter here.
     */
    fun fetchPodcasts(
        query: String = "",
        tag: String?,
        withCountry: Boolean? = true
    ): Observable<List<Channel>> {
        val searchParams = SearchParams()
        searchParams.query = query
        searchParams.maxResults = 30
        tag?.let { _tag ->
            searchParams.putFiltersItem("categories", listOf(_tag))
        }
        country?.let { _country ->
            if (query.isEmpty() && withCountry == true && tag == null) {
                searchParams.putFiltersItem("country", listOf(_country))
            }
        }
        // The second searchPodcasts argument is passed as null; results are mapped to Channel
        // lists by FavoritesSelectorActivityFetchPodcasts.
        return searchApi.service?.searchPodcasts(
            searchParams,
            null
        )?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())?.map { data ->
            FavoritesSelectorActivityFetchPodcasts(data)
        }!!
    }

    /**
     * Loads the tag names for the tag row: station genres through
     * FavoritesSelectorActivityFetchTagsGenreNames, otherwise podcast categories through
     * FavoritesSelectorActivityFetchTagsCategoryIds. Because observeOn(mainThread) comes before
     * map, the mapping runs on the main thread as well as the delivery.
     */
    fun fetchTags(type: Carousel.TypeEnum): Observable<List<String>> {
        if (type == Carousel.TypeEnum.STATIONS) {
            return searchApi.service!!.getStationGenres()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { data ->
                    FavoritesSelectorActivityFetchTagsGenreNames(data)
                }
        }
        return searchApi.service!!.getPodcastCategories()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { data ->
                FavoritesSelectorActivityFetchTagsCategoryIds(data)
            }
    }

/**
 * Three equal bars with 16 dp gaps. The first two always use the primary colour, and the third is
 * primary only when the type is not STATIONS, so stations show two of three filled and podcasts
 * show all three.
 */
@Composable
fun StepIndicator(type: Carousel.TypeEnum) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(4.dp)) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(6.dp)
                )
        )
        Spacer(modifier = Modifier.width(16.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(6.dp)
                )
        )
        Spacer(modifier = Modifier.width(16.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    if (type==Carousel.TypeEnum.STATIONS)MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(6.dp)
                )
        )
    }
}

    // Rounded white search field with a leading search icon.
    @Composable
    fun SearchBar(searchQuery: String, onSearchQueryChanged: (String) -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, CircleShape)
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.zn_search),
                    contentDescription = "Search Icon",
                    modifier = Modifier.size(20.dp),
                    tint = Color.Black,
                )
                Spacer(modifier = Modifier.width(8.dp))
                // A controlled field: it always displays the searchQuery argument, and each edit
                // is only reported through onSearchQueryChanged.
                BasicTextField(
                    value = searchQuery,
                    onValueChange = { onSearchQueryChanged(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, CircleShape),
                    textStyle = TextStyle(color = Color.Black, fontSize = 18.sp),
                    decorationBox = { innerTextField ->
                        if (searchQuery.isEmpty()) {
                            // The hint is drawn only while the query is empty. innerTextField is
                            // still drawn after it, so the cursor sits over the hint.
                            Text(
                                text = "Search Channels, Movies, Series…",
                                color = Color.Gray,
                                fontSize = 18.sp,
                            )
                        }
                        innerTextField()
                    },
                )
            }
        }
    }

    /**
     * Horizontally scrolling row of category tags, where the selected tag is
     * highlighted and each tag is clickable.
     */
    @Composable
    fun CategoryTags(
        tags: List<String>,
        selectedTag: String?,
        onTagClick: (String) -> Unit
    ) {
        // Scrolls sideways, so any number of tags fit in one line.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.horizontalScroll(rememberScrollState())
        ) {
            // A tag is highlighted by string equality with selectedTag, so a null selection
            // highlights nothing and duplicate tag strings would all be highlighted.
            tags.forEach { tag ->
                val isSelected = tag == selectedTag
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .background(
                            if (isSelected) Color.White else MaterialTheme.colorScheme.surface,
                            RoundedCornerShape(30.dp)
                        )
                        .clickable { onTagClick(tag) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = tag,
                        color = if (isSelected) Color(android.graphics.Color.parseColor("#131018")) else Color.White,
                        fontSize = 16.sp,
                        fontFamily = sfProDisplayFontMedium,
                    )
                }
            }
        }
    }

    /**
     * Lays the items out three per row inside a scrolling Column. Every item is composed at once,
     * which stays small because each fetch caps results at 30. A short last row gives each tile
     * weight 1, so with 31 results the last row holds one tile spanning the full width.
     */
    @Composable
    fun RadioStationsGrid(
        stations: List<Any>,
        selectedStations: Set<Any>,
        modifier: Modifier,
        onStationClick: (Any) -> Unit
    ) {
        val scrollState = rememberScrollState()
        
        Column(
            modifier = modifier.verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Create rows with 3 stations per row
            stations.chunked(3).forEach { rowStations ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Membership in selectedStations uses the items' equals, so a tile shows its
                    // check only when an equal object is in the set.
                    rowStations.forEach { station ->
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            RadioStationItem(
                                station = station,
                                selectedStations.contains(station),
                                onClick = { onStationClick(station) }
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }


    /**
     * Draws one radio station or channel tile with its logo, a selection mark and its name.
     */
    @Composable
    fun RadioStationItem(
        station: Any,
        isSelected: Boolean,
        onClick: () -> Unit
    ) {
        // Station tiles use the logo from images and Channel tiles use image. Any other type gets
        // an empty URL and an empty name.
        val (imageURL, name) = when (station) {
            is Station -> Pair(station.images.logo, station.name)
            is Channel -> Pair(station.image, station.name)
            else -> Pair("", "")
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(8.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(modifier = Modifier) {
                    val placeholder = painterResource(R.drawable.zn_loading_image)
                    val imageError = painterResource(R.drawable.zn_station_color)

                    // The image is clipped to a circle and given a 1:1 ratio at full tile width.
                    // The placeholder shows while loading and the station-colour drawable shows on
                    // error.
                    AsyncImage(
                        model = imageURL.resize(0.3f),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(CircleShape)
                            .fillMaxWidth()
                            .aspectRatio(1f),
                        placeholder = placeholder,
                        error = imageError,
                        contentScale = ContentScale.FillWidth
                    )

                    // The check mark is drawn over the image's top-right corner only for selected
                    // items.
                    if (isSelected) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(24.dp),
                        ) {
                            Image(
                                painter = painterResource(R.drawable.zn_fav_check),
                                contentDescription = "check",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                    }
                }

                // Names are centred and cut to two lines so rows keep similar heights.
                Text(
                    text = name,
                    modifier = Modifier.padding(4.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Normal,
                    fontFamily = interFont,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = TextStyle(fontSize = 16.sp)
                )
            }
        }
    }

    /*
     * Draws the "your favorite picks" section: a rounded panel with a title,
     * a row of up to six station logos and placeholder slots for the remaining picks.
     */
    @Composable
    fun YourFavoritePicks(
        selectedStations: List<Any>,
        onStationClick: (Any) -> Unit,
    ) {
        // A 1-pixel stroke dashed 10 on, 10 off, used for the outlines of the empty slots.
        val strokeDash =
            Stroke(
                width = 1f,
                pathEffect =
                    PathEffect.dashPathEffect(
                        floatArrayOf(10f, 10f),
                        0f,
                    ),
            )
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .background(
                        MaterialTheme.colorScheme.surface,
                        RoundedCornerShape(30.dp, 30.dp, 0.dp, 0.dp),
                    ).padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = StringsManager.getInstance().getString(R.string.an_onboarding_favorite_picks),
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color.White,
                fontSize = 16.sp,
                fontFamily = interFont,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A leading 8 dp spacer, plus one 8 dp spacer after each slot, gives the six slots
                // even margins.
                Spacer(modifier = Modifier.width(8.dp))
                // Render actual items (station/channel logos)
                selectedStations.take(6).forEach { item ->
                    // Extract image url based on item type
                    val imageUrl =
                        when (item) {
                            is Station -> item.images.logo
                            is Channel -> item.image
                            else -> ""
                        }
                    // Tapping a logo sends the item to the same click handler as the grid, so the
                    // selection can be changed from this row too.
                    Box(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clickable {
                                    onStationClick(item)
                                },
                        contentAlignment = Alignment.Center,
                    ) {
                        AsyncImage(
                            model = imageUrl?.resize(0.3f),
                            contentDescription = null,
                            placeholder = painterResource(R.drawable.zn_loading_image),
                            error = painterResource(R.drawable.zn_loading_image),
                            contentScale = ContentScale.FillWidth,
                            modifier =
                                Modifier
                                    .clip(CircleShape)
                                    .then(Modifier.fillMaxWidth())
                                    .aspectRatio(1f),
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }

                // Fill remaining slots with placeholders
                repeat(6 - selectedStations.size) {
                    // Fills the row up to six slots with dashed circles. For example, 2 picks give
                    // 2 logos and 4 placeholders. With 6 or more picks the count is zero or
                    // negative, repeat runs zero times, and only the first six logos are shown.
                    Box(
                        modifier =
                            Modifier
                                .fillMaxWidth(0.1f)
                                .weight(1f)
                                .aspectRatio(1f)
                                .background(
                                    Color("#1E1C23".toColorInt()),
                                    CircleShape,
                                ).drawBehind {
                                    drawRoundRect(
                                        color = Color.Gray,
                                        style = strokeDash,
                                    )
                                }.clip(RoundedCornerShape(16.dp)),
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }

    /**
     * Botón "Siguiente" en la parte inferior para completar la elección
     * 
     * @param selectedStations Conjunto de emisoras seleccionadas
     * @param onClick Acción a realizar al hacer clic en el botón
     */
    @Composable
    fun NextButton(selectedStations: Set<Any>, onClick: () -> Unit) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 0.dp)
                .background(
                    MaterialTheme.colorScheme.surface,
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomEnd = 30.dp,
                        bottomStart = 30.dp
                    )
                )
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Below MINIMUM_TO_SELECT picks the button is drawn at 0.6 alpha. The clickable still
            // passes every tap to onClick whatever the count.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .alpha(if (selectedStations.size < MINIMUM_TO_SELECT) 0.6f else 1.0F)
                    .background(
                        MaterialTheme.colorScheme.primary,
                        shape = RoundedCornerShape(30.dp)
                    )
                    .clickable { onClick.invoke() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = StringsManager.getInstance().getString(R.string.an_next),
                    color = MaterialTheme.colorScheme.background,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = interFont,
                    style = TextStyle(fontSize = 18.sp)
                )
            }
        }
    }

    // Banner, a horizontally scrolling strip of overlapping round images and a loader.
    @Composable
    fun GreatChoicesScreen(images: List<String?>) {
        // Logs the image list on each composition of the banner.
        Log.d(TAG, "images" + images);
        val configuration = LocalConfiguration.current
        // Remembered without a key, so the width is taken from the configuration at first
        // composition and kept after later configuration changes.
        val width = remember { configuration.screenWidthDp.dp }

        // One twentieth of the screen width. On a 360 dp screen that is 18 dp.
        val overlapSize = width / 20

        // On a 360 dp screen this gives 360/4 + 18/2 = 99 dp per image.
        val imageSize = width / 4 + overlapSize / 2
        val style = TextStyle(
            fontSize = 74.sp, lineHeight = 70.sp,
        )
        Box(
            modifier = Modifier.width(width),
            Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 0.7 and 1 weights split the column's leftover height above and below the
                // content, placing the block a little above centre.
                Spacer(modifier = Modifier.weight(0.7f))
                Image(
                    painter = painterResource(id = R.drawable.zn_icon),
                    contentDescription = "Icon",
                    modifier = Modifier.size(64.dp)

                )
                Spacer(modifier = Modifier.height(32.dp))
                Text(
                    text = StringsManager.instance.getString(R.string.an_great_choices),
                    color = Color.White,
                    fontSize = 74.sp,
                    fontFamily = monigueFont,
                    textAlign = TextAlign.Center,
                    style = style
                )
                Spacer(modifier = Modifier.height(32.dp))
                Row(
                    modifier =
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Image n is shifted left by overlapSize × (n + 1), so each image covers the
                    // previous one by overlapSize. With 18 dp, the first moves 18 dp and the
                    // second 36 dp. Offsets do not change layout, so the Row still measures the
                    // unshifted width for scrolling.
                    images.forEachIndexed { index, image ->
                        AsyncImage(
                            contentScale = ContentScale.FillWidth,
                            model = image?.resize(0.3f),
                            contentDescription = null,
                            modifier = Modifier
                                .offset(
                                    x = -overlapSize * (index + 1),
                                    y = 0.dp
                                ) // Overlap to the left
                                .clip(CircleShape)
                                .border(3.dp, Color.Black, CircleShape)
                                .size(imageSize),
                            placeholder = painterResource(id = R.drawable.zn_loading_image),
                            error = painterResource(id = R.drawable.zn_loading_image),
                        )
                    }
                }

                Spacer(modifier = Modifier.height(36.dp))
                Image(
                    painter = painterResource(id = R.drawable.zn_playing_bars),
                    contentDescription = "Loader",
                    modifier = Modifier.size(60.dp)

                )
                Spacer(modifier = Modifier.weight(1f))


            }
        }
    }



}

/**
 * Replaces the selection set with a new one; any composable reading the holder recomposes.
 */
private fun stationScreenLambda2(
    selected: MutableState<Set<Any>>,
    newSelected: Set<Any>
) {
    selected.value = newSelected
}

/**
 * Writes new text into a String holder, which recomposes its readers.
 */
private fun stationScreenLambda5(
    searchText: MutableState<String>,
    newSearchText: String
) {
    searchText.value = newSearchText;
}

private fun stationScreenLambda8(
    searchText: MutableState<String>,
    newSearchText: String
) {
    searchText.value = newSearchText;
}

/**
 * Replaces the displayed item list held in the given state.
 */
private fun stationScreenLambda14(
    showItems: MutableState<List<Any>>,
    newItems: List<Any>
) {
    showItems.value = newItems
}

private fun stationScreenLambda17(
    item: MutableState<String>,
    newItem: String
) {
    item.value = newItem
}


private fun stationScreenLambda20(
    countries: MutableState<List<String>>,
    newCountries: List<String>
) {
    countries.value = newCountries
}

/**
 * Switches the content type held in the given state; in StationScreen the type holder keys both
 * fetch effects.
 */
private fun stationScreenLambda24(
    type: MutableState<Carousel.TypeEnum>,
    it: Carousel.TypeEnum
) {
    type.value = it
}

/**
 * Replaces the tag list held in the given state, which CategoryTags would redraw.
 */
private fun stationScreenLambda27(
    tags: MutableState<List<String>>,
    it: List<String>
) {
    tags.value = it
}
