/*
 * Gathers top-level extensions for the UI layer: fragment transactions, typed SharedPreferences
 * reads and writes, mapping AlgoliaStation and AlgoliaPodcast records into app models, image URL
 * resizing, circular image loading with an optional border, stream URL checks, and choosing
 * whether a station tap plays or opens it. The functions keep no state of their own; they read
 * singletons such as PlayerManager, DownloadManager, StationsManager and ApplicationsManager, and
 * post events to UIEventBus. addFragment and replaceFragment both commit through inTransaction,
 * and playOrOpen uses the liveStream property to pick the stream it compares with the one playing.
 */
package com.garmefen.play.ui

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.AlgoliaPodcast
import com.garmefen.play.model.AlgoliaStation
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Images

import kotlin.math.min

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Runs the block on a new transaction and commits whatever transaction it returns.
 * commitAllowingStateLoss does not throw after the activity has saved its state, but such a change
 * can be lost on restore.
 */
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commitAllowingStateLoss()
}

/**
 * Shows a fragment in frameId. A fragment already attached somewhere is copied rather than reused,
 * and every throwable is caught and printed instead of reaching the caller.
 */
fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int){
    try {
        Log.d("Android addFragment", "addFragment ${fragment.tag}, $fragment")
        
        // Check if the fragment is already added to a FragmentManager
        if (fragment.isAdded) {
            Log.w("Android addFragment", "Fragment is already added to a FragmentManager. Creating a new instance for safety.")
            // newInstance works only with a no-argument constructor. Otherwise it throws, and the
            // catch below falls back to the original instance.
            try {
                // Try to create a new instance of the fragment
                val newFragment = fragment.javaClass.newInstance()
                // Copy any arguments from the original fragment
                if (fragment.arguments != null) {
                    // A new Bundle is built from the old arguments, so the copy does not share the
                    // original's Bundle object.
                    newFragment.arguments = Bundle(fragment.arguments)
                }
                supportFragmentManager.inTransaction { 
                    replace(frameId, newFragment)
                }
                return
            } catch (e: Exception) {
                Log.e("Android addFragment", "Failed to create new instance, attempting to replace", e)
                // If we can't create a new instance, try using the original with replace instead of add
                supportFragmentManager.inTransaction { 
                    replace(frameId, fragment)
                }
                return
            }
        }
        
        // Because inTransaction is inline, the return inside the catch leaves addFragment itself,
        // so nothing is committed when add or replace throws.
        supportFragmentManager.inTransaction {
            var result: FragmentTransaction? = null
            try {
                result = when {
                    // If any fragment sits in playerContainer, the content in frameId is replaced;
                    // otherwise the fragment is added on top of whatever frameId already holds.
                    supportFragmentManager.findFragmentById(R.id.playerContainer) != null -> replace(frameId, fragment)
                    else -> add(frameId, fragment)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                return
            }
            // The lambda must yield the transaction, because inTransaction commits the value the
            // block returns.
            result!!
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * Same already-added handling as addFragment, but it always uses replace. Errors are logged and
 * never rethrown.
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int){
    try {
        Log.d("Android replaceFragment", "replaceFragment ${fragment.tag}, $fragment")
        
        // Check if the fragment is already added to a FragmentManager
        if (fragment.isAdded) {
            Log.w("Android replaceFragment", "Fragment is already added to a FragmentManager. Creating a new instance for safety.")
            try {
                // Try to create a new instance of the fragment
                val newFragment = fragment.javaClass.newInstance()
                // Copy any arguments from the original fragment
                if (fragment.arguments != null) {
                    newFragment.arguments = Bundle(fragment.arguments)
                }
                supportFragmentManager.inTransaction { replace(frameId, newFragment) }
                return
            } catch (e: Exception) {
                Log.e("Android replaceFragment", "Failed to create new instance, attempting direct replace", e)
                // If we can't create a new instance, just directly replace with the original
                supportFragmentManager.inTransaction { replace(frameId, fragment) }
                return
            }
        }
        
        supportFragmentManager.inTransaction { replace(frameId, fragment) }
    } catch (e: Throwable) {
        Log.e("Android replaceFragment", "Error replacing fragment", e)
        e.printStackTrace()
    }
}

fun Fragment.log(message: String){
        Log.d(javaClass.simpleName, message)
}

/**
 * The no-argument edit() called inside is the platform member, not this overload. apply() writes
 * asynchronously, so a crash right afterwards can lose the change.
 */
inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
    val editor = edit()
    operation(editor)
    editor.apply()
}

/**
 * Picks the editor method from the runtime type of value. A Double or any other unlisted type
 * throws UnsupportedOperationException.
 */
fun SharedPreferences.set(key: String,value: Any?){
    when(value) {
        // A null value is stored through putString. Android's editor treats a null string as
        // removing the key.
        null, is String? -> edit {it.putString( key, value as String?)}
        is Int -> edit {it.putInt( key, value)}
        is Boolean -> edit {it.putBoolean( key, value)}
        is Float -> edit {it.putFloat( key, value)}
        is Long -> edit {it.putLong( key, value)}
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
}

/**
 * Reads by the reified type. If no default is given, a missing key yields null for String but -1,
 * false, -1f or -1L for the other types. For example, get<Int>("k") on an empty store returns -1,
 * not null.
 */
inline operator fun <reified T: Any> SharedPreferences.get(key: String, defaultValue: T? = null):T? =
        when(T::class){
            String::class ->getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long ?: -1) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
    }

val Channel.logo:String
    get() = image ?: "http://static.wixstatic.com/media/066b926fd93fd1a803e1ae195459e0ba.wix_mp_256"

/**
 * Disables the shift mode of a BottomNavigationView by clearing its "mShiftingMode"
 * field through reflection, and shows the labels of all items.
 */
fun BottomNavigationView.disableShiftMode() {
    // Reflection on a private field; if the library has no such field, the NoSuchFieldException is
    // caught and printed and the labels stay unchanged.
    try {
        val menuView = getChildAt(0) as BottomNavigationMenuView
        val shiftingMode = menuView::class.java.getDeclaredField("mShiftingMode")
        shiftingMode.isAccessible = true
        shiftingMode.setBoolean(menuView, false)
        shiftingMode.isAccessible = false
        for (i in 0 until menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            item.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED)
            // Each item keeps the checked state of its menu item.
            item.setChecked(item.itemData?.isChecked == true)
        }
    }catch (e: Throwable){
        e.printStackTrace()
    }
}

/**
 * The elvis binds tighter than &&. A null station or a null downloadsDisabled therefore counts as
 * allowing downloads, while live streams, video streams, or the app-wide disable flag always make
 * this false.
 */
fun Stream?.isDownloadable():Boolean =
    if(this == null) false else !live && !Utils.isVideo(this) && station?.downloadsDisabled?.not() ?: true && ApplicationsManager.INSTANCE.isDisabledDownload().not()

/**
 * contentType is mapped only when present. Missing logo and poster images fall back to a URL built
 * from objectID.
 */
fun AlgoliaStation.toStation(): com.garmefen.play.model.Station {
    val station = com.garmefen.play.model.Station()
    this.contentType?.let {  station.contentType = com.garmefen.play.model.Station.ContentTypeEnum.fromValue(it)}
    station.id = objectID
    station.country = this.country
    station.name = this.station_name
    station.genre = this.genre
    station.city = this.city
    station.description = this.description
    station.featured = this.featured
    station.sponsored = this.sponsored
    station.images = Images()
    station.images.logo = this.image ?: ("https://proxy.radio.example/content/stations/${objectID}/image/")
    station.images.poster = this.background_image ?: ("https://proxy.radio.example/content/stations/${objectID}/image/")
    return station
}

fun AlgoliaPodcast.toChannel(): Channel {
    val channel = Channel()
    channel.id = this.objectID
    channel.categories = this.categories
    channel.stationId = this.stationKey
    channel.name = this.title
    channel.description = this.description
    channel.image = this.image?.let {
        if (it.startsWith("http")) {
            it
        } else {
            "http://$it"
        }
    }
    return channel
}

fun FragmentActivity?.onFragmentChanged() {
    if(this == null)return
    try {
        // Only MainActivity is notified. Any throwable from its handler is logged rather than
        // propagated.
        if (this is MainActivity)
            onFragmentChanged()
    }catch (t: Throwable){
        Log.e("Extensions", "onFragmentChanged", t)
    }
}

/**
 * The extension compiles to a static onFragmentChanged(FragmentActivity) in the same file class. A
 * different JVM name is needed so this plain function does not clash with it.
 */
@JvmName("onFragmentChangedOf")
fun onFragmentChanged(activity: FragmentActivity?) = activity.onFragmentChanged()

inline fun <reified T> Context.isServiceRunning() : Boolean {
    // Matches each running service's fully qualified class name against T. It stops at the first
    // match and returns false if none match.
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (service.service.className == T::class.java.name) {
            return true
        }
    }
    return false
}

// Resize image proportional to screen width
fun String?.resize(widthPercent: Float? = null, heightPercent: Float? = null): String? {
    // Percentages are fractions of the screen width in pixels. For example, widthPercent 0.5f on a
    // 1080 px wide screen gives 540, and the result ends in "?resize=540x".
    if(widthPercent != null || heightPercent != null) {
        val wm: WindowManager = Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val width = (widthPercent?.times(metrics.widthPixels))?.toInt()
        val height = (heightPercent?.times(metrics.widthPixels))?.toInt()
        return this?.resize(width, height)
    }
    return this
}

// Append the resize parameters in pixels to the image url
fun String?.resize(width: Int?=null, height: Int?=null): String? {
    // For example, "a.jpg" with 300 and 200 becomes "a.jpg?resize=300x200", with only height 200
    // it becomes "a.jpg?resize=x200", and with neither it is returned unchanged, null included.
    when {
        width != null && height != null -> return "$this?resize=${width}x$height"
        width != null -> return "$this?resize=${width}x"
        height != null -> return "$this?resize=x$height"
    }
    return this
}

val StreamInfo?.url: String?
	get() {
        // Inside the getter, this.url is the StreamInfo member, because members win over this
        // extension.
        if ( this == null) 
            return null
		// For non-live streams, a local download path, when DownloadManager returns one, is
		// preferred over the remote URL.
		if (!this.live)
            DownloadManager.instance.streamDownloadPath(this)?.let {
                return it
            }
        return Utils.getEncodedUrl(this.url)
    }

fun StreamInfo?.isHttpUrl(): Boolean{
    // On the nullable receiver, url resolves to the extension property above. A downloaded
    // stream's local path therefore fails toHttpUrlOrNull, which accepts only http and https, and
    // this returns false.
    val httpUrl= url?.let { Uri.parse(it).toString().toHttpUrlOrNull() }
    return httpUrl!= null
}

fun StreamInfo?.isHls():Boolean{
    // After this?., the receiver is non-null, so url here is the member. The check looks at the
    // stream's own address, not at a download path.
    return this?.url?.endsWith("m3u8") == true || this?.url?.contains("/hls/") == true
}

/**
 * Glide crops the image to a circle first. setResource then adds the optional border and wraps the
 * result in a circular drawable; a null bitmap sets a null drawable, which clears the view.
 */
fun  ImageView.loadCircularImage(model: String?, borderSize: Float = 0f, borderColor: Int = Color.WHITE) {
    val glide =GlideManager.getGlideAsBitmap(this.context, model)
    glide.load(model)
        .apply(RequestOptions.circleCropTransform())
        .into(object : BitmapImageViewTarget(this) {
			override fun setResource(res: Bitmap?) {
				var dr: RoundedBitmapDrawable? = null
                res?.let {
                    val bitmap =  if (borderSize > 0) {
                        createBitmapWithBorder(it, borderSize, borderColor)
                    } else {
                        it
                    }
				    dr = RoundedBitmapDrawableFactory.create(resources, bitmap)
                    dr?.isCircular = true
				}
				this@loadCircularImage.setImageDrawable(dr)
			}
		})
}

private fun createBitmapWithBorder(originalBitmap: Bitmap, borderSize: Float, color: Int): Bitmap {
    // The canvas grows by twice the border on each side. For example, a 100×80 bitmap with border
    // 4 gives 108×88, radius 40 and centre (54, 44).
    val output = Bitmap.createBitmap(originalBitmap.width + (2 * borderSize).toInt(), originalBitmap.height + (2 * borderSize).toInt(), Bitmap.Config.ARGB_8888)
    val radius = min(originalBitmap.width / 2, originalBitmap.height / 2).toFloat()
    val centerX = originalBitmap.width / 2 + borderSize
    val centerY = originalBitmap.height / 2 + borderSize
    val paint = Paint()
    val canvas = Canvas(output)

    canvas.drawARGB(0, 0, 0, 0)
    paint.isAntiAlias = true
    paint.style = Paint.Style.FILL
    canvas.drawCircle(centerX, centerY, radius, paint)

    // SRC_IN keeps only the bitmap pixels that fall inside the filled circle just drawn, which
    // acts as a mask.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(originalBitmap, borderSize, borderSize, paint)

    paint.xfermode = null
    paint.style = Paint.Style.STROKE
    paint.color = color
    paint.strokeWidth = borderSize
    // The stroke is centred on the same radius. With border 4 and radius 40, the ring covers
    // radius 38 to 42, so half of it overlaps the image edge.
    canvas.drawCircle(centerX, centerY, radius, paint)

    return output
}
/**
 * Joins the items with "・", for example ["a","b"] becomes "a・b". A null or empty list gives null
 * rather than an empty string.
 */
fun List<String>?.toBulletString(): String? {
    return this?.let {
        if (isNotEmpty()) {
            buildString {
                it.forEachIndexed { index, str ->
                    if(index > 0)
                        append("・")
                    append(str)
                }
            }
        } else {
            null
        }
    }
}
/**
 * Prefers the first non-video live stream and falls back to the first stream. A null or empty list
 * gives null.
 */
val Station?.liveStream:Stream?
    get() = if(this == null) null else if(liveStreams?.isEmpty() == true) null else liveStreams?.firstOrNull { !Utils.isVideo(it) } ?: liveStreams?.first()

val com.garmefen.play.model.Station?.liveStream:com.garmefen.play.model.Stream?
    get() = if(this == null) null else if(liveStreams?.isEmpty() == true) null else liveStreams?.first()


/**
 * Plays the live stream when it differs from the one playing now. With no live stream, it
 * refreshes the station, then plays if the refreshed station has a stream and opens the station
 * otherwise. If the live stream is already playing, it opens the station. Nothing happens when id
 * is null.
 */
fun Station.playOrOpen(isFromAudioScreen: Boolean = true){
    // Resolves to the extension on the imported Station type, which skips video streams when a
    // non-video one exists.
    val liveStream = liveStream
    val current = PlayerManager.instance.currentStream
    if(current?.id != liveStream?.id && liveStream?.id != null){
        UIEventBus.instance.post(PlayStreamEvent(liveStream?.id!!))
    } else {
        if (liveStream == null) {
            id?.let { id1 ->
                StationsManager.instance.refreshStation(id1){
                    val streamId = it?.liveStream?.id
                    if(streamId != null) {
                        UIEventBus.instance.post(PlayStreamEvent(streamId))
                    } else {
                        UIEventBus.instance.post(OpenStationEvent(id1, isFromAudioScreen))
                    }
                }
            }
        } else {
            id?.let {
                UIEventBus.instance.post(OpenStationEvent(it, isFromAudioScreen))
            }
        }
    }
}
