/*
 * Shows a recent podcast as a StreamEntry whose icon is a PodcastIcon progress ring. setStream
 * first draws the saved progress, then subscribes to the player's progress events for this stream
 * only and redraws the ring on the main thread. clean must be called to drop that subscription
 * along with the base one.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.kotlin.ext.isValid

class PodcastEntry @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : StreamEntry (context, attrs, defStyleAttr){

    var streamIcon : PodcastIcon? = null
    var progressSubscription : Disposable? = null

    override fun getIcon(): ImageView {
        return findViewById<View>(R.id.imageView)!! as ImageView
    }

    init {
        findViewById<View>(R.id.station_logo_container).visibility = GONE
        streamIcon = findViewById(R.id.streamIcon)
    }

    override fun setStream(stream: Stream?) {
        super.setStream(stream)
        // Throws if stream is null; progress is read as a fraction of duration, so 0.25 of 200000
        // gives position 50000.
        updateProgress((stream!!.progress * stream.duration).toLong(), stream.duration)
        progressSubscription?.dispose()
        progressSubscription = PlayerManager.instance.progressEventsSubject.filter {
            stream != null && stream.isValid() && it.stream?.id == stream.id
        }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            updateProgress(it.position, stream.duration)
        }
    }

    private fun updateProgress(position : Long, streamDuration : Long) {
        // Converts position to degrees: 30000 of 120000 gives 90. A zero duration gives a
        // non-finite value, not an exception.
        streamIcon?.progress = 360.0f * position / streamDuration
    }

    /**
     * The base init calls this before streamIcon is assigned, so only later theme changes reach
     * the icon. A border colour of 0 is transparent, and the tinted circle background is removed.
     */
    override fun customizeUI(startColor: Int) {
        streamIcon?.playColor = startColor
        streamIcon?.progressColor = 0
        streamIcon?.background = null
    }

    override fun clean() {
        super.clean()
        progressSubscription?.run {
            dispose()
        }
        progressSubscription = null
    }
}
