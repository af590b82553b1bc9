package com.garmefen.play.ui.countryselector

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import com.garmefen.play.R
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Station
import com.garmefen.play.ui.compose.interFont
import com.garmefen.play.ui.resize

class FavoritesSelectorActivity : ComponentActivity() {

    /**
     * Draws one radio station or channel tile with its logo, a selection mark and its name.
     */
    @Composable
    fun RadioStationItem(
        station: Any,
        isSelected: Boolean,
        onClick: () -> Unit
    ) {
        // Only Station and Channel carry a logo and name; any other type gets an empty URL and an
        // empty name, so the tile still renders but shows no text.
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

                    // The square aspect ratio makes the circle clip a full circle. The placeholder
                    // shows while loading, and the error drawable shows if the load fails.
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

                    // The mark is declared after the logo, so it draws on top of it, pinned to the
                    // logo's top-right corner.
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

                // Long names are cut off after two lines so tiles in a row keep similar heights.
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
}
