package com.garmefen.play.ui.countryselector

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.compose.ZenoTheme
import com.garmefen.play.ui.compose.monigueFont
import com.garmefen.play.ui.compose.sfProDisplayFontMedium
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.debounce

class FavoritesSelectorActivity : ComponentActivity() {

    companion object

    /**
     * Two-step picker: stations first, then podcasts, then a closing screen. Search text, tag,
     * step and the country flag together decide what is fetched.
     */
    @Composable
    fun StationScreen() {
        // One selection set serves both steps. Moving to podcasts does not clear it, so picks from
        // both steps accumulate here.
        val selectedStations = remember { mutableStateOf<Set<Any>>(emptySet()) }
        val searchQuery = remember { mutableStateOf("") }
        val debouncedSearchQuery = remember { mutableStateOf("") }
        val isLoading = remember { mutableStateOf(true) }
        val stations = remember { mutableStateOf<List<Any>>(emptyList()) }
        val selectedTag = remember { mutableStateOf<String?>(null) }
        val tags = remember { mutableStateOf<List<String>>(emptyList()) }
        val subscription = remember { CompositeDisposable() }
        val type = remember { mutableStateOf(Carousel.TypeEnum.STATIONS) }
        val images = remember { mutableStateOf<List<String>>(emptyList()) }
        val isFinished = remember { mutableStateOf(false) }
        val withCountry = remember { mutableStateOf(true) }

        LaunchedEffect(searchQuery.value) {
            // snapshotFlow emits the current text, and debounce(500) passes on only text left
            // unchanged for 500 ms. Trimming means "rock " and "rock" give the same debounced
            // value, so a trailing space starts no new fetch.
            snapshotFlow { searchQuery.value }
                .debounce(500)
                .collect { query ->
                    debouncedSearchQuery.value = query.trim()
                }
        }

        LaunchedEffect(debouncedSearchQuery.value, type.value) {
            Log.d(TAG, "query=${debouncedSearchQuery.value} type=${type.value}")
        }


        // A selected tag of "x" loads without a tag filter.
        DisposableEffect(debouncedSearchQuery.value, selectedTag.value,type.value,withCountry.value)  {
            subscription.addAll(
                when(type.value){
                    // The fetch runs on the io scheduler and results come back on the main thread,
                    // where Compose state is written. On error only the spinner is cleared and the
                    // previous list stays.
                    Carousel.TypeEnum.STATIONS -> fetchStations(debouncedSearchQuery.value,type.value,if(selectedTag.value?.lowercase() != "x") selectedTag.value else null, withCountry.value)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                        { response ->
                                            stations.value = response
                                            // Country fallback: an empty result with no search
                                            // text while the country filter is on turns the filter
                                            // off. withCountry is a key of this effect, so the
                                            // fetch reruns without it. This happens at most once,
                                            // because nothing shown sets the flag back to true.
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
                                stations.value = it
                                // Same country fallback as for stations.
                                if (it.isEmpty() && debouncedSearchQuery.value.isEmpty() && withCountry.value) {
                                    withCountry.value = false
                                }
                                isLoading.value = false
                            },
                            { isLoading.value = false }
                        )
                },
            )

            onDispose {
                subscription.dispose()
            }
        }

        DisposableEffect(type.value) {
            subscription.addAll(fetchTags(type.value)
                .subscribe(
                    { response ->
                        tags.value = response
                        // The first tag becomes the default only when nothing is selected yet, so
                        // a user's choice survives a tag reload. An empty tag list leaves the
                        // selection null.
                        if (selectedTag.value == null) {
                            selectedTag.value = response.firstOrNull()
                        }
                    },
                    { error -> error.printStackTrace() }
                ))
            onDispose {
                subscription.dispose()
            }
        }

        ZenoTheme {
            if (isFinished.value) {
                // The closing screen shows at most five images.
                val images1 = images.value.take(5)
                GreatChoicesScreen(images1)

            } else {
                Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(8.dp))
                    StepIndicator(type.value)

                    Spacer(modifier = Modifier.height(24.dp))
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

                    SearchBar(
                        query = searchQuery.value,
                        onQueryChange = { query ->
                            searchQuery.value = query
                            isLoading.value = true
                        }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    CategoryTags(
                        categories = tags.value,
                        selected = selectedTag.value,
                        onSelect = { tag -> selectedTag.value = tag }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The flag is read once so both branches below use the same value.
                    val isLoadingValue = isLoading.value

                    if (isLoadingValue) {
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
                        RadioStationsGrid(
                            stations = stations.value,
                            selected = selectedStations.value,
                            modifier = Modifier.weight(1f),
                            onToggle = { station ->
                                selectedStations.value = if (station in selectedStations.value) {
                                    selectedStations.value - station
                                } else {
                                    selectedStations.value + station
                                }
                            }
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    YourFavoritePicks(
                        favorites = selectedStations.value.toList(),
                        onRemove = { station -> selectedStations.value = selectedStations.value - station }
                    )

                    // The button's first press switches to podcasts. The second press finishes.
                    NextButton(
                        selectedStations.value,
                        onClick = {
                            if (type.value == Carousel.TypeEnum.STATIONS) {
                                type.value = Carousel.TypeEnum.PODCASTS
                                // Clearing the search text, together with the type change,
                                // refetches with no query. Emptying the list and setting loading
                                // keeps station results from showing under the podcast step.
                                searchQuery.value = ""
                                stations.value = emptyList()
                                isLoading.value = true
                            } else {
                                isFinished.value = true
                            }
                        }
                    )
                }
            }
        }
    }

}
