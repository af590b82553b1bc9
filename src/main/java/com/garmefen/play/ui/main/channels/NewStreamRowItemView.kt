/*
 * Shows one stream as a row. The outer ConstraintLayout inflates the row layout into itself and
 * wraps itself in a ViewHolder, so the same binding and theming code serves both a standalone view
 * and RecyclerView rows. Each ViewHolder subscribes to theme changes when it is created. On every
 * bindStream it replaces its player-event subscription with one limited to the bound stream, which
 * updates the row's stream icon on the main thread. Holder subscriptions stay live until clean
 * disposes them.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStreamEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.station.DownloadStatus
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.NewStreamDownloadProgressIndicator
import com.garmefen.play.ui.channel.StreamIcon
import com.garmefen.play.ui.channel.StreamView
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.views.ProgressIndicatorView
import com.garmefen.play.ui.views.Themable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class NewStreamRowItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    val TAG = "NewStreamRowItemView"
    /**
     * Built over this view itself, so the child views it looks up by id are this row's inflated
     * children.
     */
    val viewHolder: ViewHolder

    init {
        // The layout must be inflated with attachToRoot true before the ViewHolder is created,
        // because the holder's field initializers look up child views by id and would throw on a
        // missing one.
        LayoutInflater.from(context)
            .inflate(R.layout.new_stream_row_item_view, this, true)
        viewHolder = ViewHolder(this)
        viewHolder.applyTheme()
    }

    /**
     * Delegates to the holder, which reads the current UIResources colours on each call.
     */
    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)
        private val dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
        private val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        private val descriptionTextView: TextView = itemView.findViewById(R.id.descriptionTextView)
        private val duration_progressIndicatorView: ProgressIndicatorView = itemView.findViewById(R.id.duration_progressIndicatorView)
        private val saved_imageView: ImageView = itemView.findViewById(R.id.saved_imageView)
        private val download_progressIndicatorView: NewStreamDownloadProgressIndicator =
            itemView.findViewById(R.id.download_progressIndicatorView)

        /**
         * Player-event subscription for the currently bound stream, disposed and replaced on every
         * bind.
         */
        private var statusSubscription: Disposable? = null
        /**
         * Read by the player-event filter when each event arrives, so it matches the most recent
         * bind.
         */
        private var streamId: String? = null
        private var lastDownloadStatus: DownloadStatus? = null
        private var downloadsCountDisposable: Disposable? = null
        private var uiDisposable: Disposable? = null

        init {
            val observable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
            // Subscribes as soon as the holder exists, so theme changes repaint even unbound rows.
            // The subscription lasts until clean disposes it.
            uiDisposable = observable.subscribe { applyTheme() }
        }

        /**
         * screen may be null, in which case presses are not sent to StatisticsManager.
         */
        fun bindStream(stream: Stream, screen: Event.ScreenEnum?) {
            // Only a present logo is loaded, scaled by 0.3 through resize; without one the image
            // view is cleared.
            if (stream.logo != null) {
                val requestBuilder = GlideManager.getGlide(
                    itemView.context, stream.logo!!.resize(
                        0.3f
                    )
                )
                requestBuilder.into(imageView)
            } else {
                Glide.with(itemView.context).clear(imageView)
            }
            itemView.setOnClickListener {
                if (stream.channel?.id == null) {
                    if (screen != null)
                        StatisticsManager.getInstance()
                            .trackStreamPress(stream, screen)
                    UIEventBus.getInstance()
                        .post(OpenStreamEvent(stream))
                } else {
                    if (screen != null)
                        StatisticsManager.getInstance()
                            .trackChannelPress(stream.channel!!, screen)
                    UIEventBus.getInstance()
                        .post(OpenChannelEvent(stream.channel!!.id!!))
                }
            }
            // Set before subscribing, because the filter below compares each event's stream id
            // with this field.
            streamId = stream.id
            // The previous bind's subscription is disposed first, so a recycled holder stops
            // updating its icon for the old stream.
            if (statusSubscription != null) {
                statusSubscription!!
                    .dispose()
            }
            // Events for other streams are dropped by the id filter. Matching events are moved to
            // the main thread before any view is touched.
            statusSubscription =
                PlayerManager.getInstance()
                    .subscribeToStreamEvents()
                    .filter { streamEvent: StreamEvent -> streamEvent.stream?.id == streamId }
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {
                        Log.d(
                            StreamView.ViewHolder.TAG,
                            "setState ${it.state.name} - name: ${it.stream?.name}"
                        )
                        // The icon is looked up again on each event and may be absent, in which
                        // case the state is ignored.
                        val view =
                            itemView.findViewById<StreamIcon>(R.id.streamIcon)

                        view?.setState(it.state)
                    }
            // A press is tracked only when screen is non-null, and the stream is then handed to
            // PlayerManager.
            itemView.setOnClickListener {
                if (screen != null) {
                    StatisticsManager.getInstance()
                        .trackStreamPress(stream, screen)
                }
                PlayerManager.getInstance()
                    .onStreamSelected(stream)
            }
            // stream.date is converted with toDate and shown as a localized short date.
            dateTextView.setText(
                DateUtil.getLocalizedShortDate(stream.date.toDate())
            )
            nameTextView.setText(stream.name)
            descriptionTextView.setText(stream.description)

            // player
            duration_progressIndicatorView.bindProgress(stream.progress, Utils.getProgressTime(stream.duration, stream.progress))

            // download
            download_progressIndicatorView?.bindStream(stream, screen)

        }

        /**
         * Reads colours from UIResources on every call, so it always reflects the current theme.
         * It runs at construction and on each ChangeTheme event.
         */
        fun applyTheme() {
            duration_progressIndicatorView.applyTheme()
            download_progressIndicatorView.applyTheme()

            dateTextView.setTextColor(UIResources.getInstance().colorT2)
            nameTextView.setTextColor(UIResources.getInstance().colorT)
            descriptionTextView.setTextColor(UIResources.getInstance().colorT2)

            // The badge background is tinted only when one is set.
            saved_imageView.background?.setTint(UIResources.getInstance().colorB2)
            saved_imageView.setColorFilter(UIResources.getInstance().colorT2)
        }

        /**
         * Disposes the theme, download-count and player-event subscriptions.
         */
        fun clean() {
            statusSubscription?.dispose()
            // After clean, theme changes no longer reach this holder even if it is bound again,
            // because only the player subscription is renewed by bindStream.
            if (uiDisposable != null) {
                uiDisposable!!.dispose()
            }
            if (downloadsCountDisposable != null) {
                downloadsCountDisposable!!.dispose()
            }
        }

    }
}
