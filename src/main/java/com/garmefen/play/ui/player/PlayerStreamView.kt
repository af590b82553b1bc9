/*
 * Shows one stream as a player row: a video thumbnail with play buttons or, for other media, a
 * stream icon, plus the name, a date coloured by recency, the duration, premium labels and
 * download controls. PlayerStreamView inflates the row layout into itself and hands all binding
 * and theming to its nested ViewHolder. Binding a stream first disposes the earlier subscriptions.
 * It then subscribes to player state, playback progress, theme changes and download status for
 * that stream, all delivered on the main thread. Taps become player selection, statistics tracking
 * and UIEventBus events rather than acting on downloads directly.
 */
package com.garmefen.play.ui.player

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.DeleteDownloadEvent
import com.garmefen.play.data.bus.PlayerScrollUp
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.StartDownloadEvent
import com.garmefen.play.data.bus.StopDownloadEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.DownloadStatus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.isDownloadable
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.StreamDownloadProgressIndicator
import com.garmefen.play.ui.channel.StreamIcon
import com.garmefen.play.ui.channel.StreamView
import com.garmefen.play.ui.channel.StreamWrapper
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PlayerStreamView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Built in init from the inflated layout, so it exists before setStream, applyTheme or the
     * screen setter can run.
     */
    val viewHolder: ViewHolder

    val TAG = "StreamView"

    /**
     * The setter forwards to the holder, whose listeners read screen at tap time, so a change also
     * reaches a stream that is already bound.
     */
    var screen : Event.ScreenEnum = Event.ScreenEnum.PLAYLIST
        set(value) {
            field = value
            viewHolder.screen = value
        }

    init {
        // With attachToRoot true the row layout is added under this ConstraintLayout and the
        // returned view is this layout itself, which the holder then searches for its children.
        val view = LayoutInflater.from(context).inflate(R.layout.player_stream_list_entry, this, true)
        viewHolder = ViewHolder(view)
        viewHolder.applyTheme()
    }

    /**
     * Safe to call again for another stream, because bindStream releases the previous
     * subscriptions before creating new ones.
     */
    fun setStream(stream: Stream) {
        viewHolder.bindStream(StreamWrapper(stream))
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    /**
     * A static nested class, so it reaches no outer state; screen, streamId and streamDuration are
     * its own copies.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var screen : Event.ScreenEnum = Event.ScreenEnum.PLAYLIST

        private val video_thumbnail : ImageView
        private val playCircle : View
        private val playSimple : View
        private val streamIcon: StreamIcon
        private val title: TextView
        private val subtitle: TextView
        private val duration: TextView
        private val streamPremiumLabel: View
        private val premium: View

        private val download: ImageView
        private val streamProgressDownloadIndicator: StreamDownloadProgressIndicator
        private val menu: ImageView

        private val description_layout: View

        /**
         * Each bind replaces these four disposables, and clean() disposes whichever are set.
         */
        private var downloadStatusSubscription: Disposable? = null
        private var uiDisposable: Disposable? = null
        private var statusSubscription: Disposable? = null
        private var progressSubscription: Disposable? = null
        /**
         * The player filters compare against this field when each event arrives, not when they
         * were created, so it must hold the new id before subscribing.
         */
        var streamId: String? = null
        /**
         * Denominator for updateProgress; positions must use the same unit for the arc to be
         * right.
         */
        private var streamDuration: Long = 0
        private var isVideo : Boolean = false

        fun bindStream(streamWrapper: StreamWrapper) {
            val stream = streamWrapper.stream

            // Video rows show the thumbnail and both play views and hide the stream icon; other
            // rows do the reverse.
            this.isVideo = Utils.isVideo(stream)
            if (isVideo) {
                val logo = stream.logo
                if (logo != null) {
                    Glide.with(itemView).load(logo.resize(0.3f)).into(video_thumbnail)
                } else {
                    // Clearing matters for a reused row, or the previous stream's image would stay
                    // on a logo-less video.
                    Glide.with(itemView).clear(video_thumbnail)
                }
                video_thumbnail?.visibility = View.VISIBLE
                playCircle?.visibility = View.VISIBLE
                playSimple?.visibility = View.VISIBLE
                streamIcon?.visibility = View.GONE
            } else {
                video_thumbnail?.visibility = View.GONE
                playCircle?.visibility = View.GONE
                playSimple?.visibility = View.GONE
                streamIcon?.visibility = View.VISIBLE
            }


            title.text = stream.name

            // The icon still gets the stream below for its state and progress drawing, with its
            // own image turned off.
            streamIcon.hideImage = true
            streamIcon.stream = stream

            val formattedDate = DateUtil.getLocalizedShortDate(stream.date.toDate())
            // Recent dates use colorA and older ones colorG; the date text itself is set just
            // below.
            subtitle.setTextColor(if (DateUtil.isRecent(stream.date.toDate())) UIResources.getInstance().colorA else UIResources.getInstance().colorG)


            subtitle.text = formattedDate
            // The flag tells the formatter whether a date precedes the duration, so a blank date
            // changes how the duration is written.
            duration.text = Utils.formatStreamDuration(!formattedDate.isBlank(), stream.duration)
            // Both premium views follow the same ProfileManager check, so they are always shown or
            // hidden together.
            streamPremiumLabel.visibility = if (ProfileManager.getInstance().showPremiumLabel(stream.premiumContent)) View.VISIBLE else View.GONE
            premium.visibility = if (ProfileManager.getInstance().showPremiumLabel(stream.premiumContent)) View.VISIBLE else View.GONE


            streamId = stream.id
            streamDuration = stream.duration

            // Must come before the new subscriptions, or a reused holder would keep reacting to
            // the previous stream's player, download and theme events.
            clean()
            // Player state events for this stream only, forwarded to the icon so it can show
            // playing, paused and similar states.
            statusSubscription = PlayerManager.getInstance().subscribeToStreamEvents()
                    .filter { playerEvent -> playerEvent.stream?.id == streamId }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { playerEvent ->

                                Log.d(TAG, "setState " + playerEvent.state.name)
                                streamIcon.setState(playerEvent.state)
                            })


            // Live playback positions for this stream redraw the progress arc.
            progressSubscription = PlayerManager.getInstance().progressEventsSubject
                    .filter { progressEvent -> progressEvent.stream?.id == streamId }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { progressEvent ->
                                updateProgress(progressEvent.position)
                            })
            // Shared by the icon, thumbnail and play circle: it selects the stream in the player,
            // records the press with the current screen, and asks for the player to scroll up.
            val onClickListener = View.OnClickListener { v: View? ->

                PlayerManager.getInstance().onStreamSelected(stream)

                StatisticsManager.getInstance().trackStreamPress(stream, screen)
                UIEventBus.getInstance().post(PlayerScrollUp())
            }
            streamIcon.setOnClickListener(onClickListener)
            video_thumbnail.setOnClickListener(onClickListener)
            playCircle.setOnClickListener(onClickListener)
            // Only posts a StartDownloadEvent; the visible controls change later, when the
            // download status subscription reports.
            download.setOnClickListener { view ->
                StatisticsManager.getInstance().trackDownloadStream(stream, screen)
                UIEventBus.getInstance().post(StartDownloadEvent(stream))
            }


            // Each call builds its own listener, and each tap builds a fresh popup, so the menu
            // reflects download state at the time of the tap.
            streamProgressDownloadIndicator.setOnClickListener(getOnCLickListener(stream))
            menu.setOnClickListener(getOnCLickListener(stream))

            // Re-themes this row whenever a ChangeTheme event is posted; disposed by clean() on
            // the next bind.
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { this.applyTheme() }

            // Resets the three download controls from the downloaded flag and isDownloadable
            // alone. The current status is applied on top of this right after.
            renderDownloadProgress(stream)
            // The status known right now is applied at once, so the row is correct before the
            // observable emits.
            updateDownloadProgress(stream, DownloadManager.getInstance().getStreamDownloadStatusProgress(stream))

            // Later status changes keep the controls in step; errors are only logged and leave the
            // controls as they were.
            downloadStatusSubscription = DownloadManager.getInstance().downloadStatusObservable(stream)!!
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ progress: DownloadStatus -> updateDownloadProgress(stream, progress) }) { e: Throwable? -> Log.e(TAG, "Failed to retrieve download status for stream:" + stream.id, e) }
            Log.d(TAG, "stream=" + stream.id + " progress=" + stream.progress)
            // Treats stream.progress as a fraction of the duration: progress 0.25 with duration
            // 120000 gives position 30000, which updateProgress turns into a 90 degree arc.
            updateProgress((stream.progress * stream.duration).toLong())
            applyTheme()
        }

        /**
         * Builds a popup anchored under the tapped view, with titles taken from StringsManager
         * rather than from the menu resource.
         */
        private fun getOnCLickListener(stream: Stream): View.OnClickListener {
            return View.OnClickListener { view ->
                val menu = PopupMenu(itemView.context, view, Gravity.BOTTOM, 0, R.style.StreamActionsMenu)
                menu.menuInflater.inflate(R.menu.menu_stream_actions, menu.menu)

                val isDownloaded  = DownloadManager.getInstance().isStreamDownloaded(stream)
                val isDownloading = DownloadManager.getInstance().isStreamDownloading(stream)
                menu.menu.findItem(R.id.stop_download).setTitle(StringsManager.getInstance().getString(R.string.an_cancel_download))
                menu.menu.findItem(R.id.delete).setTitle(StringsManager.getInstance().getString(R.string.an_remove_download))
                menu.menu.findItem(R.id.share).setTitle(StringsManager.getInstance().getString(R.string.an_share))

                // Delete is only offered for a downloaded stream; cancel is only offered while a
                // download is running and the stream is not already downloaded.
                if (isDownloaded) {
                    menu.menu.findItem(R.id.delete).isVisible = true
                } else if (isDownloading) {
                    menu.menu.findItem(R.id.stop_download).isVisible = true
                }

                // Each choice only posts an event. Share and delete are also tracked with the
                // current screen; cancel is not tracked. Returning false reports the click as
                // unhandled.
                menu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.share) {
                        StatisticsManager.getInstance().trackShareStream(stream, screen)
                        UIEventBus.getInstance().post(ShareEvent(stream))
                    } else if (item.itemId == R.id.stop_download) {
                        UIEventBus.getInstance().post(StopDownloadEvent(stream))
                    } else if (item.itemId == R.id.delete) {
                        StatisticsManager.getInstance().trackDeleteDownloadedStream(stream, screen)
                        UIEventBus.getInstance().post(DeleteDownloadEvent(stream))
                    }
                    false
                }
                menu.show()
            }
        }

        // Progress is shown as an arc in degrees
        private fun updateProgress(position: Long) {
            // Example: position 45000 of a 180000 duration gives 360 × 0.25 = 90 degrees. The
            // float multiply comes first, so the ratio is not cut down by whole-number division.
            streamIcon.progress = 360.toFloat() * position / streamDuration
        }

        private fun updateDownloadProgress(stream: Stream, downloadStatus: DownloadStatus) {
            // Each known status shows exactly one of indicator, menu or download button. Any other
            // status leaves the controls as the previous render or update set them.
            when (downloadStatus.status) {
                DownloadStatus.Status.NOT_DOWNLOADED -> {
                    streamProgressDownloadIndicator.visibility = View.GONE
                    menu.visibility = View.GONE
                    download.visibility = View.VISIBLE
                }
                DownloadStatus.Status.DOWNLOADING -> {
                    streamProgressDownloadIndicator.setDownloadProgress(downloadStatus)
                    menu.visibility = View.GONE
                    download.visibility = View.GONE

                    this.itemView.findViewById<View>(R.id.streamProgressDownloadIndicator)?.visibility = View.VISIBLE

                }
                DownloadStatus.Status.DOWNLOADED -> {
                    streamProgressDownloadIndicator.visibility = View.GONE
                    menu.visibility = View.VISIBLE
                    download.visibility = View.GONE
                }
                else -> {
                }
            }
            // Runs after the status branch and overrides it: a stream that cannot be downloaded
            // always shows the menu and never the download button or indicator.
            if (!stream.isDownloadable()) {
                menu.visibility = View.VISIBLE
                download.visibility = View.GONE
                this.itemView.findViewById<View>(R.id.streamProgressDownloadIndicator)?.visibility = View.GONE
            }
        }

        /**
         * Baseline from the downloaded flag alone. It hides all three controls, then shows the
         * menu for a downloaded stream or the download button otherwise; a non-downloadable stream
         * gets only the menu.
         */
        private fun renderDownloadProgress(stream: Stream) {
            menu.visibility = View.GONE
            download.visibility = View.GONE
            streamProgressDownloadIndicator.visibility = View.GONE
            if (stream.isDownloadable()) {
                if (DownloadManager.getInstance().isStreamDownloaded(stream)) {
                    menu.visibility = View.VISIBLE
                } else {
                    menu.visibility = View.GONE
                    download.visibility = View.VISIBLE
                }
            } else {
                menu.visibility = View.VISIBLE
                download.visibility = View.GONE
                this.itemView.findViewById<View>(R.id.streamProgressDownloadIndicator)?.visibility = View.GONE
            }
        }

        /**
         * Called from init, at the end of each bind, on ChangeTheme events and through
         * PlayerStreamView.applyTheme. It reads UIResources each time, so it picks up the current
         * colours.
         */
        fun applyTheme() {
            title.setTextColor(UIResources.getInstance().colorT)
            // SRC_IN keeps the background's shape and replaces its colour with colorB2.
            description_layout.background.setColorFilter(UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_IN)
            streamIcon.playColor = UIResources.getInstance().colorA
            streamIcon.progressColor = UIResources.getInstance().colorG

            // Play and progress colours are set first so the icon's own applyTheme uses them.
            streamIcon.applyTheme()
            menu.setColorFilter(UIResources.getInstance().colorG)
            duration.setTextColor(UIResources.getInstance().colorG)


            download.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN)
            itemView.findViewById<ImageView>(R.id.playCircle)?.setColorFilter(UIResources.getInstance().colorA)
        }

        /**
         * Disposes the player, progress, download and theme subscriptions and removes the
         * row-level click listener. The child listeners are replaced on the next bind rather than
         * removed here.
         */
        fun clean() {
            if (statusSubscription != null) {
                statusSubscription!!.dispose()
            }
            statusSubscription = null
            if (progressSubscription != null) {
                progressSubscription!!.dispose()
            }
            progressSubscription = null
            if (downloadStatusSubscription != null) {
                downloadStatusSubscription!!.dispose()
            }
            downloadStatusSubscription = null
            itemView.setOnClickListener(null)
            if (uiDisposable != null) {
                uiDisposable!!.dispose()
            }
        }

        /**
         * Looks up every child once, so binding and theming work on stored references instead of
         * searching the layout again.
         */
        init {
            video_thumbnail = itemView.findViewById(R.id.video_thumbnail)
            playCircle = itemView.findViewById(R.id.playCircle)
            playSimple = itemView.findViewById(R.id.playSimple)
            streamIcon = itemView.findViewById(R.id.streamIcon)
            title = itemView.findViewById(R.id.title)
            subtitle = itemView.findViewById(R.id.subtitle)
            duration = itemView.findViewById(R.id.duration)
            streamPremiumLabel = itemView.findViewById(R.id.streamPremiumLabel)
            premium = itemView.findViewById(R.id.premium)
            download = itemView.findViewById(R.id.download)
            streamProgressDownloadIndicator = itemView.findViewById(R.id.streamProgressDownloadIndicator)
            menu = itemView.findViewById(R.id.menu)
            description_layout = itemView.findViewById(R.id.description_layout)
        }

        companion object {
            /**
             * The holder's Log calls use this tag, taken from StreamView's class name, since a
             * nested class cannot see the outer instance's TAG.
             */
            val TAG = StreamView::class.simpleName
        }
    }
}
