package com.garmefen.play.ui.countryselector

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class FavoritesSelectorActivity : ComponentActivity() {

    /**
     * An empty station list yields an empty scrollable column.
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
                    // Each cell takes weight 1f of the present cells, so a short last row
                    // stretches: with 5 stations the second row's two items each take half the
                    // width.
                    rowStations.forEach { station ->
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Selection depends on the stations' equality, since it is checked
                            // with contains on the set.
                            RadioStationItem(
                                station = station,
                                selectedStations.contains(station),
                                onClick = { onStationClick(station) }
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                    }
                }
                // This gap follows every row, including the last one.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }

}
