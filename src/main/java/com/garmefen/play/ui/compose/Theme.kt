/*
 * Defines the app's Material 3 light and dark color schemes and its font families, and wraps
 * content in MaterialTheme using one of the two schemes. The light scheme takes most of its colors
 * from UIResources' light theme. The dark scheme takes primary, onPrimary and secondary from
 * UIResources' dark theme but fixes background and surface to literal values. Tertiary is the same
 * literal in both schemes.
 */
package com.garmefen.play.ui.compose

import android.graphics.Color as AndroidColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

/**
 * Built once, when this file's top-level values are first used, so UIResources.instance must
 * already hold its colors by then; later changes to those colors do not reach either scheme.
 */
private val LightColorScheme = lightColorScheme(
    primary = Color(color = UIResources.instance.lightTheme.colorA),
    onPrimary = Color(color = UIResources.instance.lightTheme.colorT),
    secondary = Color(color = UIResources.instance.lightTheme.colorG),
    tertiary = Color(AndroidColor.parseColor("#B5B3BD")),
    background = Color(color = UIResources.instance.lightTheme.colorB1),
    surface = Color(color = UIResources.instance.lightTheme.colorB2)

)

private val DarkColorScheme = darkColorScheme(
    primary = Color(color = UIResources.instance.darkTheme.colorA),
    onPrimary = Color(color = UIResources.instance.darkTheme.colorT),
    secondary = Color(color = UIResources.instance.darkTheme.colorG),
    tertiary = Color(AndroidColor.parseColor("#B5B3BD")),
    background = Color(AndroidColor.parseColor("#131018")),
    surface = Color(AndroidColor.parseColor("#29282E"))
)

val monigueFont = FontFamily(
    Font(R.font.monigue)
)

val sfProDisplayFontMedium = FontFamily(
    Font(R.font.sf_pro_display_medium)
)
val sfProDisplayFontRegular = FontFamily(
    Font(R.font.sf_pro_display_regular)
)

/**
 * Each weight has its own file; a text asking for an unlisted weight such as Light gets the
 * closest listed one.
 */
val interFont = FontFamily(
    Font(R.font.inter_black, FontWeight.Black),
    Font(R.font.inter_bold, FontWeight.Bold),
    Font(R.font.inter_medium, FontWeight.Medium),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
    Font(R.font.inter_regular, FontWeight.Normal)
)


/**
 * The default for darkTheme is read from UIResources on every call, so callers that pass nothing
 * follow UIResources rather than the system dark mode setting.
 */
@Composable
fun ZenoTheme(
    darkTheme: Boolean = UIResources.instance.isThemeDark(),
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
