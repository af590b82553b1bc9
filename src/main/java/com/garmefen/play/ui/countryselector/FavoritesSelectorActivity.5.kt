package com.garmefen.play.ui.countryselector

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmefen.play.ui.compose.sfProDisplayFontMedium

class FavoritesSelectorActivity: ComponentActivity() {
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
        // The scroll state is remembered, so scroll position survives recomposition.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.horizontalScroll(rememberScrollState())
        ) {
            // Selection is plain string equality, so duplicate tags highlight together and a null
            // selectedTag highlights none.
            tags.forEach { tag ->
                val isSelected = tag == selectedTag
                // Modifier order matters: the first 4dp padding spaces tags apart outside the
                // pill, while the later 16/8dp padding sits inside the background and click area,
                // so the whole pill is tappable.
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
                    // Selected tags swap to dark text so the label stays readable on the white
                    // pill.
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
}
