package com.garmefen.play.ui.countryselector

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.ui.compose.monigueFont
import com.garmefen.play.ui.resize

class FavoritesSelectorActivity : ComponentActivity() {
    companion object {
        val TAG = FavoritesSelectorActivity::class.java.simpleName;
        val RECOMMENDED_COUNT = 0;

    }

    // Banner, a horizontally scrolling strip of overlapping round images and a loader.
    @Composable
    fun GreatChoicesScreen(images: List<String?>) {
        Log.d(TAG, "images" + images);
        val configuration = LocalConfiguration.current
        // Captured once per composition, so the width keeps its first value even if the
        // configuration later reports a different screen width.
        val width = remember { configuration.screenWidthDp.dp }

        // With a 400dp screen this gives a 20dp overlap.
        val overlapSize = width / 20

        // With a 400dp screen this is 100dp + 10dp = 110dp per circle, so about three and a half
        // circles fit before scrolling.
        val imageSize = width / 4 + overlapSize / 2
        // A line height smaller than the font size packs a wrapped title tightly. The explicit
        // fontSize on the Text also wins over this one.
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
                // Together with the weight(1f) spacer at the bottom, the leftover height is split
                // 0.7 to 1. This puts the content a little above centre. Weights only work when
                // the Column gets a bounded height.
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
                    // Offset moves where each circle is drawn but not where it is laid out. Each
                    // circle shifts one more overlap than the one before (index 2 shifts by 3 ×
                    // overlapSize), so neighbours overlap by overlapSize. The Row still measures
                    // the unshifted widths. A null entry still takes a slot and shows the loading
                    // drawable.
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

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun StationsGrid(uiState: UiState, viewModel: FavoritesSelectorViewModel) {
        // On every keystroke the search text is stored before searchStations runs.
        Scaffold(
            containerColor = Color.Black,

            topBar = {
                TopAppBar(
                    title = {

                        SearchTextField(uiState.searchText, onValueChange = { it ->
                            viewModel.setSearchText(it);
                            viewModel.searchStations();
                        })
                    },

                    )
            },

            bottomBar = {
                BottomAppBar(
                    containerColor = Color.Transparent,
                ) {
                    // The label is formatted with the number of selected stations and
                    // RECOMMENDED_COUNT, in that order.
                    TopLevelButton(
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        text = StringsManager.instance.getString(
                            R.string.an_save,
                            uiState.selectedStations.size, RECOMMENDED_COUNT
                        ),
                    ) {
                        viewModel.saveFavorites()
                    }
                }


            },
            content = { paddingValues ->


                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 140.dp),
                    contentPadding = paddingValues
                ) {
                    // A card shows as selected when an equal station is in selectedStations. Taps
                    // go to the view model, which decides the new selection. GridCells.Adaptive
                    // fits as many columns of at least 140dp as it can, for example two 200dp
                    // columns on a 400dp screen.
                    items(uiState.stations.size) { index ->
                        IconPickerCard(
                            item = uiState.stations[index],
                            selected = uiState.selectedStations.contains(uiState.stations[index]),
                            onClick = { station ->
                                viewModel.selectStation(station)


                            }
                        )
                    }
                }

            }
        );

    }


}

/**
 * Each helper below replaces the whole state value rather than changing it in place. Composables
 * reading that state are notified through the new value.
 */
private fun stationScreenLambda2(
    selected: MutableState<Set<Any>>,
    newSelected: Set<Any>
) {
    selected.value = newSelected
}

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

private fun stationScreenLambda24(
    type: MutableState<Carousel.TypeEnum>,
    it: Carousel.TypeEnum
) {
    type.value = it
}

private fun stationScreenLambda27(
    tags: MutableState<List<String>>,
    it: List<String>
) {
    tags.value = it
}
