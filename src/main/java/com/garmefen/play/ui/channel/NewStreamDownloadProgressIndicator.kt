/*
 * Shows the download state of one Stream as a horizontal strip holding a download button, a delete
 * button and a progress bar. bindStream wires the two buttons to post StartDownloadEvent or
 * DeleteDownloadEvent on the UI event bus. It also subscribes to the DownloadManager status
 * observable and to PlayerManager progress events for that stream, both delivered on the main
 * thread, and seeds the view from the current status. Every update passes through
 * setDownloadProgress into lastDownloadStatus, and refreshView redraws from that field alone.
 * Detaching disposes both subscriptions, and reattaching rebinds the stored stream and screen.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.DeleteDownloadEvent
import com.garmefen.play.data.bus.StartDownloadEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.DownloadStatus
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.isDownloadable
import com.garmefen.play.ui.views.Themable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlin.math.max

class NewStreamDownloadProgressIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), Themable {

    private var download_imageView: ImageView? = null
    private var delete_imageView: ImageView? = null
    private var downloadProgressBar: ProgressBar? = null
    /**
     * Null until bindStream runs; while null, refreshView keeps the whole view GONE.
     */
    private var stream: Stream? = null

    private var downloadStatusSubscription: Disposable? = null
    private var progressSubscription: Disposable? = null
    /**
     * Kept so onAttachedToWindow can rebind with the same screen used for statistics tracking.
     */
    private var boundScreen: Event.ScreenEnum? = null

    /**
     * Written by both subscriptions and by the initial seed, so whichever source reported last
     * decides what is drawn.
     */
    private var lastDownloadStatus: DownloadStatus? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.new_stream_download_progress_indicator, this, true)
        orientation = HORIZONTAL
        download_imageView = findViewById(R.id.download_imageView)
        delete_imageView = findViewById(R.id.delete_imageView)
        downloadProgressBar = findViewById(R.id.downloadProgressBar)
    }

    private fun setDownloadProgress(downloadStatus: DownloadStatus) {
        lastDownloadStatus = downloadStatus
        refreshView()
    }

    /**
     * The view is hidden when there is no stream or the stream is not downloadable, and no status
     * styling is applied then. A null status falls to the else branch and draws the idle look.
     */
    private fun refreshView() {
        stream?.let {
            if (it.isDownloadable()) {
                visibility = VISIBLE
            } else {
                visibility = GONE
                return
            }
        } ?: run {
            visibility = GONE
            return
        }

        when (lastDownloadStatus?.status) {
            DownloadStatus.Status.DOWNLOADING, DownloadStatus.Status.TO_BE_DOWNLOADED -> {
                download_imageView?.let { it.background?.setTint(UIResources.getInstance().colorB2) }
                download_imageView?.let { it.setColorFilter(UIResources.getInstance().colorP) }
                downloadProgressBar?.let { it.visibility = View.VISIBLE }
                // Progress is floored at 1 so the bar never looks empty while downloading, e.g. 0
                // or a missing value gives 1, and 45 stays 45.
                downloadProgressBar?.let { it.progress = (max(lastDownloadStatus?.progress ?: 0, 1)) }
                delete_imageView?.let { it.visibility = View.GONE }
            }
            DownloadStatus.Status.DOWNLOADED -> {
                delete_imageView?.let { it.visibility = View.VISIBLE }
                // The background is colorP at opacity 30, while the icon itself keeps full colorP.
                download_imageView?.let { it.background?.setTint(Utils.getColorWithOpacity(UIResources.getInstance().colorP, 30)) }
                download_imageView?.let { it.setColorFilter(UIResources.getInstance().colorP) }
                downloadProgressBar?.let { it.visibility = View.GONE }
                downloadProgressBar?.let { it.progress = 0 }
            }
            else -> {
                download_imageView?.let { it.background?.setTint(UIResources.getInstance().colorB2) }
                download_imageView?.let { it.setColorFilter(UIResources.getInstance().colorT2) }
                delete_imageView?.let { it.visibility = View.GONE }
                downloadProgressBar?.let { it.visibility = View.GONE }
                downloadProgressBar?.let { it.progress = 0 }
            }
        }
    }

    /**
     * This can run again on a recycled view. Each subscription is disposed before it is replaced,
     * so only the latest stream drives the view.
     */
    fun bindStream(stream: Stream, screen: Event.ScreenEnum?) {
        this.stream = stream
        this.boundScreen = screen
        download_imageView?.setOnClickListener {
            // The statistics call is skipped when screen is null, but the event is still posted.
            screen?.let { StatisticsManager.getInstance().trackDownloadStream(stream, it) }
            UIEventBus.getInstance().post(StartDownloadEvent(stream))
        }
        delete_imageView?.setOnClickListener {
            screen?.let { StatisticsManager.getInstance().trackDeleteDownloadedStream(stream, it) }
            UIEventBus.getInstance().post(DeleteDownloadEvent(stream))
        }
        download_imageView?.setOnClickListener {
            screen?.let { StatisticsManager.getInstance().trackDownloadStream(stream, it) }
            UIEventBus.getInstance().post(StartDownloadEvent(stream))
        }

        downloadStatusSubscription?.dispose()
        // Errors are only logged, and the view keeps the last status it drew.
        downloadStatusSubscription = DownloadManager.getInstance().downloadStatusObservable(stream)!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setDownloadProgress(it!!)
                },
                {
                    Log.e(StreamView.ViewHolder.TAG, "Failed to retrieve download status for stream:" + stream.id, it)
                })
        progressSubscription?.dispose()
        // This receives progress events for every stream and keeps those whose stream id equals
        // the bound stream's id.
        progressSubscription = PlayerManager.getInstance().progressEventsSubject
                .filter { it.stream?.id == stream.id }
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    Log.v("PROGRESS", "PROGRESS " + it.position)

                    // A position of 0 or below is ignored. A position of 99 or more is shown as
                    // DOWNLOADED at 100. Anything else is shown as DOWNLOADING at
                    // position.toInt(), e.g. 42 gives DOWNLOADING 42.
                    if (it.position > 0) {
                        if (it.position >= 99) {
                            setDownloadProgress(DownloadStatus(DownloadStatus.Status.DOWNLOADED, 100))
                        } else {
                            setDownloadProgress(DownloadStatus(DownloadStatus.Status.DOWNLOADING, it.position.toInt()))
                        }
                    }
                }

        // This is a synchronous snapshot, so the view is correct before either subscription emits.
        setDownloadProgress(DownloadManager.getInstance().getStreamDownloadStatusProgress(stream))

        // applyTheme also calls refreshView, so a separate redraw is not needed here.
        applyTheme()
    }

    override fun applyTheme() {
        downloadProgressBar?.progressDrawable?.setTint(UIResources.getInstance().colorT)
        refreshView()
    }

    /**
     * This rebinds only when the status subscription exists and was disposed, which is the case
     * after a detach. A view that was never bound has a null subscription and is left alone.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (downloadStatusSubscription?.isDisposed == true) {
            stream?.let { bindStream(it, boundScreen) }
        }
    }

    /**
     * Both subscriptions are stopped so a detached view gets no updates. The stream and screen are
     * kept for the rebind on reattach.
     */
    override fun onDetachedFromWindow() {
        downloadStatusSubscription?.dispose()
        progressSubscription?.dispose()
        super.onDetachedFromWindow()
    }
}
