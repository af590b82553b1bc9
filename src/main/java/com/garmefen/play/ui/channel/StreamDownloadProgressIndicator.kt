/*
 * Switches between a progress view (a bar plus an arrow) and a StreamDownloadIcon success badge,
 * based on a DownloadStatus that the caller passes in. All three constructors inflate the layout
 * through init and tint the arrow and bar with colorA. The class has no subscriptions of its own,
 * so it changes only when setDownloadProgress or applyTheme is called.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.garmefen.play.R
import com.garmefen.play.data.station.DownloadStatus
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

class StreamDownloadProgressIndicator : RelativeLayout, Themable {
    private var downloadSuccess: StreamDownloadIcon? = null
    private var downloadProgressView: RelativeLayout? = null
    private var downloadProgressBar: ProgressBar? = null
    private var downloadProgressArrow: ImageView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Each call first resets to the progress view and then switches to the success badge when
     * progress is 99 or more. For example, 50 shows the bar at 50, and 99 hides the bar and shows
     * the badge. The status field is never read.
     */
    fun setDownloadProgress(downloadStatus: DownloadStatus) {
        downloadProgressView?.let { it.visibility = View.VISIBLE }
        downloadSuccess?.let { it.visibility = View.GONE }
        downloadProgressBar?.let { it.progress = downloadStatus.progress }
        if (downloadStatus.progress >= 99) {
            downloadProgressView?.let { it.visibility = View.GONE }
            downloadSuccess?.let { it.visibility = View.VISIBLE }
        }
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.stream_download_progress_indicator, this, true)
        downloadSuccess = findViewById(R.id.downloadSuccess)
        downloadProgressView = findViewById(R.id.downloadProgressView)
        downloadProgressBar = findViewById(R.id.downloadProgressBar)
        downloadProgressArrow = findViewById(R.id.downloadProgressArrow)
        downloadProgressArrow?.let { it.setColorFilter(UIResources.getInstance().colorA) }
        // SRC_IN keeps the drawable's shape and replaces its colour with colorA.
        downloadProgressBar?.progressDrawable?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
    }

    /**
     * This repeats the tints from init so a theme change recolours the arrow and the bar.
     * Visibility and progress are left unchanged.
     */
    override fun applyTheme() {
        downloadProgressArrow?.let { it.setColorFilter(UIResources.getInstance().colorA) }
        downloadProgressBar?.progressDrawable?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
    }


}
