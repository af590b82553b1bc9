/*
 * Binds one RecyclerView row of a channel list, which can be a stream, a header or an action
 * button, and keeps it in step with the player, the download manager and theme changes. bindStream
 * fills the texts, then calls clean() to drop the previous binding's subscriptions and listeners,
 * and then attaches fresh ones whose filters read the streamId field. Player status and progress
 * events drive the StreamIcon, while download status events switch which of the download, menu and
 * play controls are shown. The description expands and collapses by animating its height together
 * with the row's height.
 */
package com.garmefen.play.ui.channel

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.DeleteDownloadEvent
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
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.isDownloadable
import com.garmefen.play.ui.resize

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class StreamView {

    /**
     * Row holder reused across binds; the mutable fields below hold per-bind state that clean()
     * and the next bindStream replace.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            val TAG = StreamView::class.simpleName
        }

        /**
         * Kept across clicks so a running expand or collapse animation can be cancelled before a
         * new one starts.
         */
        private var animator: ValueAnimator? = null
        /**
         * Read inside the player event filters at event time, so after a rebind only events for
         * the newly bound stream pass.
         */
        var streamId: String? = null
        /**
         * Divisor in updateProgress, copied from the bound stream.
         */
        var streamDuration : Long = 0
        /**
         * Set per bind and read by updateUI, where only non-video streams offer the left download
         * icon while NOT_DOWNLOADED.
         */
        var isVideo = false
        /**
         * The three subscriptions below are disposed and nulled by clean() before each rebind.
         */
        var statusSubscription: Disposable? = null
        var progressSubscription: Disposable? = null
        private var uiDisposable: Disposable? = null
        var downloadStatusSubscription: Disposable? = null
        /**
         * When false the subtitle shows the stream date instead of the channel name; hideImage()
         * clears it.
         */
        var showChannel : Boolean = true
        /**
         * Passed to every statistics call made from this row.
         */
        var screen: Event.ScreenEnum = Event.ScreenEnum.CHANNEL

        fun bindAction(actionWrapper: ActionWrapper) {
            itemView.findViewById<TextView>(R.id.action)?.setText(actionWrapper.title)

            // A click re-posts the wrapper's own event on the UI bus.
            itemView.findViewById<TextView>(R.id.action)?.setOnClickListener { UIEventBus.getInstance().post(actionWrapper.event) }

            // Disposing first keeps repeated binds of this holder from stacking theme
            // subscriptions.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                 // Theme events are observed on the main thread because applyTheme changes views.
                 applyTheme()
                }
        }

        fun bindHeader(headerWrapper: HeaderWrapper) {
            itemView.findViewById<TextView>(R.id.header)?.setText(headerWrapper.text)
        }

        /**
         * Call hideImage() before this if the row should show dates, since the subtitle branch is
         * chosen here from showChannel.
         */
        fun bindStream(streamWrapper: StreamWrapper) {
            val stream = streamWrapper.stream

            isVideo = Utils.isVideo(stream)
            // The logo is loaded only for layouts that contain a video thumbnail; the URL is
            // passed through resize with 0.3f.
            if (stream.logo != null && itemView.findViewById<View>(R.id.video_thumbnail) != null) {
                Glide.with(itemView)
                    .load(stream.logo?.resize(0.3f))
                    .into(itemView.findViewById<ImageView>(R.id.video_thumbnail))
            }

            itemView.findViewById<TextView>(R.id.title)?.setText(stream.name)

            val streamInfo : String? = if (showChannel) {
                // also returns the channel name unchanged, so the block only colours the subtitle
                // as a side effect.
                stream.channel?.name.also {
                    itemView.findViewById<TextView>(R.id.subtitle)?.let {
                        it.setTextColor(UIResources.getInstance().colorG)
                    }
                }
            } else {
                DateUtil.getLocalizedShortDate(stream.date.toDate()).apply {
                    itemView.findViewById<TextView>(R.id.subtitle)?.let {
                        // Recent dates get the accent colorA, older ones the grey colorG.
                        it.setTextColor(if (DateUtil.isRecent(stream.date.toDate())) UIResources.getInstance().colorA else UIResources.getInstance().colorG)
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.subtitle).setText(streamInfo)

            // Passes whether the subtitle has visible text, so the duration label can be formatted
            // for a row with or without a subtitle.
            val durationLabel = Utils.formatStreamDuration(streamInfo.isNullOrBlank().not(), stream.duration)
            itemView.findViewById<TextView>(R.id.duration).setText(durationLabel)
            // HTML in the description is rendered as styled text; an empty description gives an
            // empty string.
            itemView.findViewById<TextView>(R.id.description).setText(if (!TextUtils.isEmpty(stream.description)) Html.fromHtml(stream.description) else "")
            itemView.findViewById<TextView>(R.id.waiting_for_wifi)?.setText(" \u2022 " + StringsManager.getInstance().getString(R.string.an_waiting_for_wifi))

            // The premium label and the menu holder are exclusive: when the label shows, the menu
            // is hidden, and the reverse.
            itemView.findViewById<View>(R.id.streamPremiumLabel).visibility = if (ProfileManager.getInstance().showPremiumLabel(stream.premiumContent)) View.VISIBLE else View.GONE
            itemView.findViewById<View>(R.id.menu_holder).visibility = if (ProfileManager.getInstance().showPremiumLabel(stream.premiumContent)) View.GONE else View.VISIBLE

            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.stream = stream

            // streamId and streamDuration must be set before the subscriptions below, whose filter
            // and progress maths read them.
            streamId = stream.id
            streamDuration = stream.duration
            // clean() runs before any listener is attached here, because it clears the item, left
            // icon, subtitle and description click listeners and would otherwise remove the new
            // ones.
            clean()

            loadExpandLogic(streamWrapper)

            // Resets the icon so a recycled row does not keep the previous stream's player state
            // until the next event arrives.
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setState(StreamEvent.State.NONE)
            statusSubscription = PlayerManager.getInstance().subscribeToStreamEvents()
                                            .filter { it.stream?.id == streamId }
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe { streamEvent ->
                                                Log.d(TAG, "setState ${streamEvent.state.name} - name: ${streamEvent.stream?.name}")
                                                itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setState(streamEvent.state)
                                            }
            // Player position is turned into an arc angle by updateProgress; only events for this
            // row's stream pass the filter.
            progressSubscription = PlayerManager.getInstance().progressEventsSubject
                                            .filter {it.stream?.id == streamId }
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe { progressEvent ->
                                                updateProgress(progressEvent.position)
                                            }

            itemView.setOnClickListener {
                StatisticsManager.getInstance().trackStreamPress(stream, screen)
                PlayerManager.getInstance().onStreamSelected(stream)
            }

            // Re-subscribes to theme changes, since clean() has just disposed the previous
            // subscription.
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        applyTheme()
                    }

            // Shows the current download status at once, so the row does not wait for the
            // observable's first emission.
            updateDownloadProgress(stream, DownloadManager.getInstance().getStreamDownloadStatusProgress(stream))
            downloadStatusSubscription = DownloadManager.getInstance().downloadStatusObservable(stream)!!
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                updateDownloadProgress(stream, it)
                                            }, {
                                                Log.e(TAG, "Failed to retrieve download status for stream:" + stream.id, it)
                                            })
            // Runs updateUI again with the status fetched by getStreamDownloadStatus, then wires
            // the download button and the two menu triggers.
            renderDownloadProgress(stream)

            Log.d(TAG, "stream=${stream.id} progress=${stream.progress}")
            // stream.progress is used as a fraction of the duration, e.g. 0.25 of 120000 gives
            // position 30000, which updateProgress draws as 90 degrees.
            updateProgress((stream.progress * stream.duration).toLong())

            // Posts the same start request and statistics call as the download button wired in
            // renderDownloadProgress.
            itemView.findViewById<View>(R.id.downloadLeftIcon)?.setOnClickListener {
                StatisticsManager.getInstance().trackDownloadStream(stream, screen)
                UIEventBus.getInstance().post(StartDownloadEvent(stream))
            }
        }

        /**
         * This method adds the handling of the expand/collapse button to the description views. It
         * attaches click handlers and also adjusts heights of expandable views and the entire item view
         *
         * @param streamWrapper This is a `StreamWrapper` holding the stream information and also
         * to know if the view is expanded or not
         */
        private fun loadExpandLogic(streamWrapper: StreamWrapper) {
            // Only streams with a description get the expand button and toggle listeners; the
            // others get a fixed-height row.
            if (!TextUtils.isEmpty(streamWrapper.stream.description)) {
                itemView.findViewById<View>(R.id.expandBtn)?.setVisibility(View.VISIBLE)
                itemView.findViewById<View>(R.id.description)?.visibility = View.VISIBLE

                // Posting defers the sizing until the description has been laid out, because
                // computeDescriptionHeight wraps text to its measuredWidth.
                itemView.findViewById<View>(R.id.description)?.post {
                    val descriptionHeight = computeDescriptionHeight()

                    itemView.findViewById<View>(R.id.description)?.layoutParams?.height = if (streamWrapper.expanded) descriptionHeight else 0
                    itemView.findViewById<View>(R.id.description)?.requestLayout()

                    // The row height is the base row plus the description when expanded, e.g. 72 +
                    // 120 = 192 pixels, or just 72 when collapsed.
                    itemView.layoutParams.height = if (streamWrapper.expanded) descriptionHeight + streamRowHeight() else streamRowHeight()
                    itemView.requestLayout()

                    itemView.findViewById<View>(R.id.expandBtn)?.let {
                        it.visibility = View.VISIBLE
                        // 180 degrees marks the expanded state, matching the end value of the
                        // click animation below.
                        it.setRotation(if (streamWrapper.expanded) 180f else 0f)
                    }
                }

                val onClickListener = View.OnClickListener {
                    // Captured before the toggle so the animation runs from the current state to
                    // the opposite one.
                    val expanded = streamWrapper.expanded
                    itemView.findViewById<View>(R.id.description)?.visibility = View.VISIBLE

                    // Cancelling stops an earlier animation from writing heights while the new one
                    // runs.
                    animator?.cancel()
                    val descriptionHeight = computeDescriptionHeight()
                    // Expanding animates the height from 0 to the full description height,
                    // collapsing from the full height to 0.
                    animator = ValueAnimator.ofInt(if (expanded) descriptionHeight else 0, if (!expanded) descriptionHeight else 0)

                    animator?.addUpdateListener{ valueAnimator ->
                        itemView.findViewById<View>(R.id.description)?.layoutParams!!.height = valueAnimator.animatedValue as Int
                        itemView.findViewById<View>(R.id.description)?.requestLayout()

                        // Rotation follows the animation fraction, rising from 0 to 180 while
                        // expanding and falling from 180 to 0 while collapsing.
                        val rotateAngle = (if (expanded) 1f-valueAnimator.animatedFraction else valueAnimator.animatedFraction) * 180

                        itemView.findViewById<View>(R.id.expandBtn)?.setRotation(rotateAngle)

                        // The row height is recomputed on every frame from the description's
                        // current height, so row and description grow together.
                        itemView.layoutParams.height = streamRowHeight() + itemView.findViewById<View>(R.id.description)?.layoutParams!!.height
                        itemView.requestLayout()
                    }

                    animator?.start()

                    // The flag flips as soon as the animation starts, so the next click reverses
                    // direction.
                    streamWrapper.expanded = !expanded
                }

                // Both the subtitle section and the description itself toggle the expansion.
                itemView.findViewById<View>(R.id.subtitleSection)?.setOnClickListener(onClickListener)
                itemView.findViewById<View>(R.id.description)?.setOnClickListener(onClickListener)
            } else {
                itemView.findViewById<View>(R.id.expandBtn)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.description)?.visibility = View.GONE
                // Without a description the row is reset to its base height, since a recycled
                // holder may still carry an expanded height.
                itemView.layoutParams.height = streamRowHeight()
                itemView.requestLayout()
            }
        }

        /**
         * This method computes the height of the description view for its current text and width.
         *
         * @return the height in pixel of the description view
         */
        private fun computeDescriptionHeight(): Int {
            // Lays out the current text with the view's own paint, width and line spacing, so the
            // result matches what the TextView would draw.
            val myTextEx: String = itemView.findViewById<TextView>(R.id.description)?.text.toString()
            val mWidth: Int = itemView.findViewById<View>(R.id.description)!!.measuredWidth
            val mPlayout =
                    StaticLayout(
                            myTextEx,
                            itemView.findViewById<TextView>(R.id.description)!!.paint,
                            mWidth,
                            Layout.Alignment.ALIGN_NORMAL,
                            (itemView.findViewById<View>(R.id.description) as TextView).lineSpacingMultiplier,
                            (itemView.findViewById<View>(R.id.description) as TextView).lineSpacingExtra,
                            true
                    )
            // Adds the vertical padding to the text height, e.g. 90 pixels of text plus 8 and 8
            // gives 106.
            return itemView.findViewById<View>(R.id.description)!!.paddingTop + mPlayout.height + itemView.findViewById<View>(R.id.description)!!.paddingBottom
        }

        /**
         * Get the height of a stream row. It differs depending on whether the streamIcon
         * view is present or not.
         */
        private fun streamRowHeight(): Int {
            // Layouts without a stream icon use the zn_video_stream_row_height dimension; the
            // others use stream_row_height.
            return if (itemView.findViewById<View>(R.id.streamIcon) == null)
                itemView.context.resources.getDimensionPixelSize(R.dimen.zn_video_stream_row_height)
            else
                itemView.context.resources.getDimensionPixelSize(R.dimen.stream_row_height)
        }

        /**
         * Maps a position to an arc of 0 to 360 degrees, e.g. 60000 of 240000 gives 90.
         */
        private fun updateProgress(position: Long) {
            itemView.findViewById<StreamIcon>(R.id.streamIcon)
                    ?.progress = 0.0f + (360.0f * position) / streamDuration
        }

        /**
         * Sets the controls for the new status, then shows the progress indicator only while
         * DOWNLOADING and feeds it the status.
         */
        private fun updateDownloadProgress(stream: Stream, downloadStatus: DownloadStatus) {
            updateUI(stream, downloadStatus.status)

            itemView.findViewById<View>(R.id.streamProgressDownloadIndicator)?.let {
                it.visibility = if (downloadStatus.status == DownloadStatus.Status.DOWNLOADING) View.VISIBLE else View.GONE
            }

            if (downloadStatus.status == DownloadStatus.Status.DOWNLOADING) {
                itemView.findViewById<StreamDownloadProgressIndicator>(R.id.streamProgressDownloadIndicator)?.setDownloadProgress(downloadStatus)
            }
        }

        /**
         * Wires the download button and attaches a popup menu to both the menu icon and the
         * progress indicator.
         */
        private fun renderDownloadProgress(stream: Stream) {

            updateUI(stream, DownloadManager.getInstance().getStreamDownloadStatus(stream))

            itemView.findViewById<View>(R.id.download_btn)?.setOnClickListener {
                StatisticsManager.getInstance().trackDownloadStream(stream, screen)
                UIEventBus.getInstance().post(StartDownloadEvent(stream))
            }

            itemView.findViewById<View>(R.id.menu)?.setOnClickListener(getOnCLickListener(stream))
            itemView.findViewById<View>(R.id.streamProgressDownloadIndicator)?.setOnClickListener(getOnCLickListener(stream))
        }

        /**
         * A new popup is built on each click, so the download state it shows is read when the user
         * opens it.
         */
        private fun getOnCLickListener(stream: Stream): View.OnClickListener {
            return View.OnClickListener { view1 ->
                val menu = PopupMenu(itemView.context, view1, Gravity.BOTTOM, 0, R.style.StreamActionsMenu)
                menu.menuInflater.inflate(R.menu.menu_stream_actions, menu.menu)
                val isDownloaded = DownloadManager.getInstance().isStreamDownloaded(stream)
                val isDownloading = DownloadManager.getInstance().isStreamDownloading(stream)
                menu.menu.findItem(R.id.share).title = StringsManager.getInstance().getString(R.string.an_share)
                menu.menu.findItem(R.id.stop_download).title = StringsManager.getInstance().getString(R.string.an_cancel_download)
                menu.menu.findItem(R.id.delete).title = StringsManager.getInstance().getString(R.string.an_remove_download)
                // Only one download item is shown: delete for a downloaded stream, or else cancel
                // for one still downloading.
                if (isDownloaded) {
                    menu.menu.findItem(R.id.delete).isVisible = true
                } else if (isDownloading) {
                    menu.menu.findItem(R.id.stop_download).isVisible = true
                }

                menu.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.share -> {
                            StatisticsManager.getInstance().trackShareStream(stream, screen)
                            UIEventBus.getInstance().post(ShareEvent(stream))
                        }
                        R.id.stop_download -> UIEventBus.getInstance().post(StopDownloadEvent(stream))
                        R.id.delete -> {
                            StatisticsManager.getInstance().trackDeleteDownloadedStream(stream, screen)
                            UIEventBus.getInstance().post(DeleteDownloadEvent(stream))
                        }
                    }
                    // Returning false reports the menu click as not consumed.
                    false
                }
                menu.show()

            }
        }

        /**
         * Drives visibility from the download status for downloadable streams; non-downloadable
         * streams get the menu, full-alpha title and no download controls.
         */
        private fun updateUI(stream: Stream?, downloadStatus: DownloadStatus.Status) {
            if (stream != null && stream.isDownloadable()) {
                itemView.findViewById<View>(R.id.waiting_for_wifi)?.visibility = if (downloadStatus == DownloadStatus.Status.TO_BE_DOWNLOADED) View.VISIBLE else View.GONE
                itemView.findViewById<View>(R.id.download_btn)?.visibility = if ((!isVideo && downloadStatus == DownloadStatus.Status.NOT_DOWNLOADED) || downloadStatus == DownloadStatus.Status.TO_BE_DOWNLOADED) View.VISIBLE else View.GONE
                // Non-video streams not yet downloaded, and streams queued for download, show the
                // enabled left download icon; the stream icon becomes INVISIBLE so it keeps its
                // space.
                if ((!isVideo && downloadStatus == DownloadStatus.Status.NOT_DOWNLOADED) || downloadStatus === DownloadStatus.Status.TO_BE_DOWNLOADED) {
                    itemView.findViewById<View>(R.id.download_btn)?.visibility = View.GONE
                    itemView.findViewById<View>(R.id.downloadLeftIcon)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.downloadLeftIcon)?.isEnabled = true
                    itemView.findViewById<View>(R.id.streamIcon)?.visibility = View.INVISIBLE
                    itemView.findViewById<View>(R.id.menu)?.visibility = View.VISIBLE
                } else if (downloadStatus === DownloadStatus.Status.DOWNLOADING) {
                    itemView.findViewById<View>(R.id.download_btn)?.visibility = View.GONE
                    itemView.findViewById<View>(R.id.downloadLeftIcon)?.visibility = View.GONE
                    itemView.findViewById<View>(R.id.downloadLeftIcon)?.isEnabled = false
                    itemView.findViewById<View>(R.id.streamIcon)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.streamIcon)?.bringToFront()
                    itemView.findViewById<View>(R.id.menu)?.visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.download_btn)?.visibility = View.GONE
                    itemView.findViewById<View>(R.id.downloadLeftIcon)?.visibility = View.GONE
                    itemView.findViewById<View>(R.id.downloadLeftIcon)?.isEnabled = false
                    itemView.findViewById<View>(R.id.streamIcon)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.menu)?.visibility = View.VISIBLE
                }
                // For downloadable streams the title is at full alpha only once DOWNLOADED, and at
                // half alpha otherwise.
                itemView.findViewById<View>(R.id.title)?.alpha = if (downloadStatus === DownloadStatus.Status.DOWNLOADED) 1f else 0.5f
            } else {
                itemView.findViewById<View>(R.id.waiting_for_wifi)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.menu)?.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.download_btn)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.title)?.alpha = 1f
                itemView.findViewById<View>(R.id.downloadLeftIcon)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.downloadLeftIcon)?.isEnabled = false
            }
        }

        /**
         * Applies the current UIResources colours to every view the row's layout may contain;
         * missing views are skipped through the safe calls, so it fits stream, header and action
         * rows alike.
         */
        fun applyTheme() {
            itemView.findViewById<TextView>(R.id.title)?.setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<TextView>(R.id.description)?.setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<View>(R.id.description_layout)?.background?.setColorFilter(UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_IN)
            itemView.findViewById<View>(R.id.divider)?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG, 25))
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.playColor = UIResources.getInstance().colorA
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.progressColor = UIResources.getInstance().colorG
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.applyTheme()
            itemView.findViewById<ImageView>(R.id.playCircle)?.setColorFilter(UIResources.getInstance().colorA)
            itemView.findViewById<TextView>(R.id.duration)?.setTextColor(UIResources.getInstance().colorG)
            itemView.findViewById<ImageView>(R.id.menu)?.setColorFilter(UIResources.getInstance().colorG)
            itemView.findViewById<TextView>(R.id.header)?.setTextColor(UIResources.getInstance().colorG)
            itemView.findViewById<View>(R.id.action)?.background?.setColorFilter(UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_IN)
            itemView.findViewById<ImageView>(R.id.download_btn)?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN)
            itemView.findViewById<TextView>(R.id.action)?.setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<TextView>(R.id.waiting_for_wifi)?.setTextColor(UIResources.getInstance().colorG)
            itemView.findViewById<ImageView>(R.id.downloadLeftIcon)?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN)

            itemView.findViewById<View>(R.id.expandBtn)?.let {
                // The expand arrow is tinted through ImageViewCompat, which also works on older
                // platform versions.
                ImageViewCompat.setImageTintList(it as ImageView, ColorStateList.valueOf((UIResources.getInstance().colorT)))
            }
        }

        /**
         * Disposes player and download subscriptions and removes the click listeners, so a
         * recycled row stops reacting to the stream it showed before.
         */
        fun clean() {
            statusSubscription?.dispose()
            statusSubscription = null

            progressSubscription?.dispose()
            progressSubscription = null

            downloadStatusSubscription?.dispose()
            downloadStatusSubscription = null

            itemView.setOnClickListener(null)
            itemView.findViewById<View>(R.id.downloadLeftIcon)?.setOnClickListener(null)
            itemView.findViewById<View>(R.id.subtitleSection)?.setOnClickListener(null)
            itemView.findViewById<View>(R.id.description)?.setOnClickListener(null)

            // The theme subscription is disposed but not nulled; bindStream and bindAction replace
            // it.
            uiDisposable?.dispose()
        }

        /**
         * Shows the date in the subtitle instead of the channel name on later binds, and tells the
         * stream icon to hide its image.
         */
        fun hideImage() {
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.hideImage = true
            showChannel = false
        }
    }
}
