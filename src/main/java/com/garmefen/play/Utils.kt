/*
 * Static helpers, all held in the companion object of Utils, for URL encoding, screen-based size
 * calculations, system bar heights, stream type checks and duration text. The width helpers read
 * the display through Common.instance.context, so that context must be available before they are
 * called. The duration helpers take seconds and build text with StringsManager strings. The only
 * shared state is the log tag and one precompiled regex, so the helpers do not depend on the order
 * in which they are called.
 */
package com.garmefen.play

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.WindowManager
import android.widget.ImageView
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.VerticalLinearGradientView
import java.io.File
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class Utils {

    companion object {
        private val TAG = Utils::class.simpleName

        /**
         * Matches any single character outside ASCII letters and digits; it is compiled once and
         * reused by alphaNumericString.
         */
        private val alphaNumericRegex = "[^A-Za-z0-9]".toRegex()

        /**
         * A string that still decodes to itself is rebuilt through the multi-argument URI
         * constructor, which percent-escapes illegal characters such as spaces. A malformed URL,
         * or a bad % sequence that makes the decoder throw, falls through to return the input
         * unchanged.
         */
        fun getEncodedUrl(urlString: String): String {
            try {
                if (isEncoded(urlString)) return urlString
                val url = URL(urlString)
                return URI(
                    url.protocol, url.userInfo, url.host, url.port, url.path, url.query,
                    url.ref
                ).toURL().toString()
            } catch (_: Exception) {
            }
            return urlString
        }

        /**
         * Returns null when the string is not a parseable http or https URL. Keys and values are
         * added as already encoded, so callers must escape them first. A null map leaves the query
         * untouched.
         */
        fun buildHttpUrlWithParams(
            uri: String,
            params: Map<String, String>?
        ): HttpUrl? {
            val url = uri.toHttpUrlOrNull()?.newBuilder()
            params?.forEach { (key, value) ->
                url?.addEncodedQueryParameter(key, value)
            }
            return url?.build()
        }

        fun deleteFile(path: String) {
            val fileDeleted = File(path).delete()
            Log.d(TAG, "File:->" + path + "was deleted with status:" + fileDeleted)
        }

        /**
         * Opacity is a percentage: 50 gives 0xFF * 50 / 100 = 127 after integer division. The
         * original alpha of the color is discarded.
         */
        fun getColorWithOpacity(color: Int, opacity: Int): Int {
            val a = 0xFF * opacity / 100
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            return Color.argb(a, r, g, b)
        }

        /**
         * The screen width minus three margins is divided by 2.3. For example, 1080 px with a 16
         * px margin gives 1032 / 2.3 ≈ 448.7, which truncates to 448.
         */
        fun computeRecentVideoStreamWidth(): Int {
            val wm =
                Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val margin =
                Common.instance.context.resources.getDimensionPixelSize(R.dimen.zn_margin)

            return ((width - (margin * 3)) / 2.3).toInt()
        }

        /**
         * Same formula as computeRecentVideoStreamWidth, but divided by 2.7. With 1080 px and a 16
         * px margin this is 1032 / 2.7 ≈ 382.2, which truncates to 382.
         */
        fun computeRecentStreamWidth(): Int {
            val wm =
                Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val margin =
                Common.instance.context.resources.getDimensionPixelSize(R.dimen.zn_margin)

            return ((width - (margin * 3)) / 2.7).toInt()
        }

        /**
         * Subtracts three double margins, then divides by the caller's proportion. A proportion of
         * zero gives an infinite or NaN double before toInt.
         */
        fun computeCardWidth(proportion: Double): Int {
            val wm =
                Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val margin =
                Common.instance.context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)

            return ((width - (margin * 3)) / proportion).toInt()
        }

        /**
         * Removes one margin per card plus one more, then divides. For width 1080, proportion 2.0
         * and margin 20: (1080 − 40 − 20) / 2 = 510.
         */
        fun computeCardWidthWithMargin(proportion: Double, margin: Int): Int {
            val wm =
                Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            return ((width - (margin * proportion) - margin) / proportion).toInt()
        }

        /**
         * Scales by densityDpi / 160 and truncates, so 10 dp at 480 dpi gives 30 px.
         */
        fun convertDpToPixel(dp: Int): Int {
            val displayMetrics: DisplayMetrics = Common.instance.context.resources.displayMetrics
            val px = (dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
            return px
        }

        /**
         * Treats a URL as already encoded if decoding changes it. A '+' also decodes to a space,
         * so a URL containing '+' counts as encoded.
         */
        private fun isEncoded(url: String): Boolean {
            val decodedURL = URLDecoder.decode(url, "UTF-8")
            return decodedURL != url
        }

        @SuppressLint("DiscouragedApi", "InternalInsetResource")
        fun getStatusBarHeight(ctx: Context?): Int {
            var result = 0

            if (ctx != null) {
                val resources = ctx.resources

                val resourceId =
                    resources.getIdentifier("status_bar_height", "dimen", "android")

                result = if (resourceId > 0) {
                    resources.getDimensionPixelSize(resourceId)
                } else {
                    ceil(((24 * resources.displayMetrics.density).toDouble())).toInt()
                }
            }

            return result
        }

        @SuppressLint("DiscouragedApi", "InternalInsetResource")
        fun getNavigationBarHeight(context: Context): Int {
            val resources = context.resources

            val resourceId = resources.getIdentifier(
                "navigation_bar_height",
                "dimen", "android"
            )

            return if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else 0
        }

        @SuppressLint("InternalInsetResource")
        fun getActionBarHeight(ctx: Context?): Int {
            val tv = TypedValue()
            if (ctx != null && ctx.theme != null) {
                if (ctx.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    return TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        ctx.resources.displayMetrics
                    )
                }
            }
            return 0
        }

        fun getResourceIdFromUrl(url: String): String {
            return "^((station://)|(channel://)|(stream://))".toRegex().replace(url, "")
        }

        /**
         * Every theme other than LIGHT gets the dark drawable. Tag types other than LOCATION and
         * GENRE return 0.
         */
        fun getGlideResourceIdByTag(type: Tag.TypeEnum): Int {
            var result = 0
            when (type) {
                Tag.TypeEnum.LOCATION -> {
                    result = if (UIResources.instance.theme == UIResources.Theme.LIGHT) {
                        R.drawable.browse_location_tag
                    } else {
                        R.drawable.browse_location_tag_dark
                    }
                }
                Tag.TypeEnum.GENRE -> {
                    result = if (UIResources.instance.theme == UIResources.Theme.LIGHT) {
                        R.drawable.browse_type_tag
                    } else {
                        R.drawable.browse_type_tag_dark
                    }
                }
                else -> {}
            }
            return result
        }

        fun isVideo(stream: Stream?): Boolean {
            if (stream == null) return false
            return isVideoType(stream.type)
        }

        fun isVideo(stream: StreamInfo?): Boolean {
            // The safe call also covers a null stream, so both null cases return false.
            if (stream?.type == null) return false
            return isVideoType(stream.type)
        }

        /**
         * Compares case-insensitively against the lowercased names of the four video enum values.
         * A null type is not video.
         */
        fun isVideoType(type: String?): Boolean {
            var r = false
            if (type != null) {
                r = type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.YOUTUBE.toString()
                    .lowercase() ||
                        type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.MP4.toString()
                    .lowercase() ||
                        type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.MPG.toString()
                    .lowercase() ||
                        type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.DAILYMOTION.toString()
                    .lowercase()
            }
            return r
        }

        fun isDailyMotion(stream: StreamInfo?): Boolean {
            var r = false
            if (stream != null && stream.type != null) {
                r = stream.type?.lowercase() == com.garmefen.play.model.Stream.TypeEnum.DAILYMOTION.toString()
                    .lowercase()
            }
            return r
        }

        fun isYoutube(type: String?): Boolean {
            var r = false
            if (type != null) {
                r = type.lowercase() == com.garmefen.play.model.Stream.TypeEnum.YOUTUBE.toString()
                    .lowercase()
            }
            return r
        }

        /**
         * The duration is in seconds, and more than 30 leftover seconds round the minutes up. For
         * example, 3599 s gives 59 min 59 s, which becomes 60 min and then 1 h 0 min, shown as the
         * hour text only. Exactly 30 s does not round, and 20 s yields an empty string.
         */
        fun formatStreamDuration(separatorRequired: Boolean, duration: Long): String {
            var hours = TimeUnit.SECONDS.toHours(duration)
            var minutes =
                TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                    hours
                )
            val seconds = duration - TimeUnit.HOURS.toSeconds(hours) -
                    TimeUnit.MINUTES.toSeconds(minutes)
            if (seconds > 30) minutes++
            if (minutes == 60L) {
                hours++
                minutes = 0
            }
            val durationText = StringBuilder()
            if (hours > 0) {
                durationText.append(hours.toString() + StringsManager.instance.getString(R.string.an_hour_short))
            }
            if (minutes > 0) {
                if (durationText.isNotEmpty()) durationText.append(" ")
                durationText.append(minutes.toString() + StringsManager.instance.getString(R.string.an_minute_short))
            }
            // The bullet prefix is added only when there is text, so an empty duration never shows
            // a stray separator.
            if (separatorRequired && durationText.isNotEmpty()) {
                durationText.insert(0, " \u2022 ")
            }
            return durationText.toString()
        }

        /**
         * getIdentifier itself returns 0 for an unknown name, and the catch also maps any
         * exception to 0.
         */
        fun getDrawableResourceId(context: Context, id: String): Int {
            try {
                return context.resources.getIdentifier(id, "drawable", context.packageName)
            } catch (ex: Exception) {
            }
            return 0
        }

        /**
         * Same lookup as getDrawableResourceId, but for string resources.
         */
        fun getStringResourceId(context: Context, id: String): Int {
            try {
                return context.resources.getIdentifier(id, "string", context.packageName)
            } catch (ex: Exception) {
            }
            return 0
        }

        /**
         * Takes the first character of each space-separated word, so "Ada Lovelace" gives "AL".
         * Empty words from repeated spaces are skipped, and case is kept as typed.
         */
        fun getInitials(name: String?): String {
            var result = ""
            try {
                result = name?.split(' ')?.mapNotNull { it.firstOrNull()?.toString() }?.reduce { acc, e ->
                    acc + e
                }!!
            } catch (ex: Throwable) {
                // null or blank input yields empty initials
                result = ""
            }
            return result
        }

        /**
         * A progress of 0 or above 0.99 shows the full length. Otherwise the remaining time fills
         * the %@ placeholder: 3600 s at 0.25 leaves 2700 s, shown as "45m".
         */
        fun getProgressTime(duration: Long, progress: Double): String {
            return if (progress == 0.0 || progress > 0.99) getReadableTime(duration)
            else StringsManager.instance.getString(R.string.an_time_left)
                .replace("%@", getReadableTime(((1 - progress) * duration).toLong()))
        }

        /**
         * Truncates rather than rounds, unlike formatStreamDuration. For example, 7500 s gives "2h
         * 5m", 90 s gives "1m", and only durations under a minute show seconds, such as "59s".
         */
        private fun getReadableTime(duration: Long): String {
            val hours = TimeUnit.SECONDS.toHours(duration)
            val d = TimeUnit.SECONDS.toMinutes(duration)
            val minutes = d % 60
            val seconds = duration % 60
            return if (hours > 1 && minutes > 0) {
                "${hours}h ${minutes}m"
            } else if (hours > 1) {
                "${hours}h"
            } else if (hours == 1L && minutes > 0) {
                "1h ${minutes}m"
            } else if (hours == 1L) {
                "1h"
            } else if (minutes > 1L) {
                "${minutes}m"
            } else if (minutes == 1L) {
                "1m"
            } else {
                "${seconds}s"
            }
        }

        /**
         * Keeps only ASCII letters and digits, so "Rock & Roll!" becomes "RockRoll" and accented
         * letters are removed. Null becomes an empty string.
         */
        fun alphaNumericString(name: String?): String {
            return name?.replace(alphaNumericRegex, "") ?: ""
        }

        fun setLogoBackground(
            context: Context?,
            streamLogoUrl: String?,
            image: ImageView,
            gradientView: VerticalLinearGradientView
        ) {
        }

        fun setPlayerLogo(
            context: Context?,
            streamLogoUrl: String?,
            image: ImageView,
            gradientView: VerticalLinearGradientView
        ) {
        }
    }
}
