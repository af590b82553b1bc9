package com.garmefen.play.ui.countryselector

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.toColorInt
import coil.compose.AsyncImage
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Station
import com.garmefen.play.ui.compose.InterFont
import com.garmefen.play.ui.resize

class FavoritesSelectorActivity : ComponentActivity() {

    /*
     * Draws the "your favorite picks" section: a rounded panel with a title,
     * a row of up to six station logos and placeholder slots for the remaining picks.
     */
    @Composable
    fun YourFavoritePicks(
        selectedStations: List<Any>,
        onStationClick: (Any) -> Unit,
    ) {
        // Dash pattern of 10px drawn then 10px skipped, starting at phase 0. It is built once and
        // shared by every placeholder outline below.
        val strokeDash =
            Stroke(
                width = 1f,
                pathEffect =
                    PathEffect.dashPathEffect(
                        floatArrayOf(10f, 10f),
                        0f,
                    ),
            )
        // The first padding insets the panel 24dp from each side. The background fills what is
        // left with rounded top corners only, and the second padding insets the content a further
        // 8dp inside it.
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
                fontFamily = InterFont,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each slot has weight 1f, so the slots take all free width and SpaceBetween has
                // nothing left to spread. These 8dp spacers alone set the outer margins and the
                // gaps between slots.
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
                    // Logo slots and placeholder slots all weigh 1f, so with six or fewer
                    // selections they share the row equally. For example, four selected give four
                    // logos and two placeholders, each a sixth of the weighted width.
                    Box(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clickable {
                                    onStationClick(item)
                                },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The image fills the slot width, aspectRatio(1f) makes it square, and
                        // CircleShape clips it to a circle. The same loading drawable is shown
                        // while loading and on error.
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
}
