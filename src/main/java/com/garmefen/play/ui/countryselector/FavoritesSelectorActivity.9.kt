package com.garmefen.play.ui.countryselector

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.compose.interFont

class FavoritesSelectorActivity : ComponentActivity() {

    companion object {
        fun getTAG(): String = TAG

        fun getRECOMMENDED_COUNT(): Int = RECOMMENDED_COUNT
    }

    /**
     * Plain field, not Compose state, so changing it does not by itself recompose NextButton.
     */
    private var MINIMUM_TO_SELECT = 3

    /**
     * Botón "Siguiente" en la parte inferior para completar la elección
     * 
     * @param selectedStations Conjunto de emisoras seleccionadas
     * @param onClick Acción a realizar al hacer clic en el botón
     */
    @Composable
    fun NextButton(selectedStations: Set<Any>, onClick: () -> Unit) {
        // Only the bottom corners are rounded, so the top edge stays square against the content
        // above.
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
            // A 30.dp corner radius on a 60.dp-high box is half the height, so the ends are fully
            // rounded.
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
                // Text uses the background colour so it stands out on the primary fill.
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

}
