package com.garmefen.play.ui.countryselector

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmefen.play.R

class FavoritesSelectorActivity : ComponentActivity() {

    companion object

    // Rounded white search field with a leading search icon.
    @Composable
    fun SearchBar(searchQuery: String, onSearchQueryChanged: (String) -> Unit) {
        // Padding comes after the background, so the white capsule also covers the 16dp/8dp inset
        // around the icon and field.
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
                // The field is fully controlled by searchQuery. The caller must store the text
                // passed to onSearchQueryChanged and pass it back in, or typed characters never
                // appear.
                BasicTextField(
                    value = searchQuery,
                    onValueChange = { onSearchQueryChanged(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, CircleShape),
                    textStyle = TextStyle(color = Color.Black, fontSize = 18.sp),
                    decorationBox = { innerTextField ->
                        if (searchQuery.isEmpty()) {
                            // The hint shows only while searchQuery is empty. innerTextField() is
                            // still called on every pass so the cursor and typed text keep
                            // rendering.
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
}
