package com.garmefen.play.ui.player

import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.gms.cast.framework.CastStateListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.R
import com.garmefen.play.data.bus.HideMiniPlayerEvent
import com.garmefen.play.data.bus.ReportContentEvent
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.TogglePlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.ContentRatingEvent
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.kotlin.types.RealmObject
import org.jetbrains.anko.alert
import unnamed.AlarmDialog

/**
 * Player screen. It also receives seek bar changes and Cast state changes directly, so both
 * listener interfaces are implemented here.
 */
class PlayerFragment :
    ContentFragment(),
    SeekBar.OnSeekBarChangeListener,
    CastStateListener {

    /**
     * Nullable. Every access uses a safe call, so handlers and subscriptions do nothing while it
     * is null.
     */
    private var _binding: PlayerBinding? = null
    private var stream: StreamInfo? = null

    /**
     * When this is null, the add calls below are skipped and no alarm or sleep timer updates
     * arrive. It must exist before applyClickListeners runs.
     */
    private var subscriptions: CompositeDisposable? = null

    private fun applyClickListeners() {
        // Events are observed on the main thread because the handlers change views.
        subscriptions?.add(
            PlayerManager.getInstance().alarmEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    _binding?.alarmBtn?.setImageResource(R.drawable.ic_alarm)
                    _binding?.alarmBtn?.setColorFilter(
                        UIResources.getInstance().colorT
                    )
                }
        )
        subscriptions?.add(
            PlayerManager.getInstance().sleepTimerEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    _binding?.sleepBtn?.setActive(!event.isDone)
                    _binding?.sleepBtn?.setValue(
                        DateUtil.secondsToString(event.remainingMinutes)
                    )
                }
        )

        _binding?.sleepBtn?.setOnClickListener {
            _binding?.sleepBtn?.showDialog()
        }

        _binding?.header?.setOnClickListener {
        }

        _binding?.name?.setOnClickListener {
        }

        _binding?.alarmBtn?.setOnClickListener {
            val dialog = AlarmDialog()
            dialog.setAlarmState(
                PlayerManager.getInstance().alarmState
            )
            dialog.setListener(AlarmListener(this))
            // The dialog needs supportFragmentManager, so any other host context makes the click
            // do nothing.
            if (context is AppCompatActivity) {
                dialog.show((context!! as AppCompatActivity).supportFragmentManager, "alarm_dialog")
            }
        }

        _binding?.castBtn?.setOnClickListener {
        }

        // The progress label and seek bar are reset to zero before stop is called, so the UI
        // clears even if stop reports nothing back.
        _binding?.stopBtn?.setOnClickListener {
            _binding?.streamProgress?.text = DateUtil.secondsToString(0)
            _binding?.progressBar?.progress = 0
            PlayerManager.getInstance().stop(true)
        }

        _binding?.share?.setOnClickListener {
            // Share and report do nothing until a stream is set.
            stream?.let {
                StatisticsManager.getInstance().trackShareStream(it, Event.ScreenEnum.PLAYER)
                // The 'as' cast throws ClassCastException if streamById returns something other
                // than a RealmObject.
                UIEventBus.getInstance().post(ShareEvent(streamById(it.id) as RealmObject))
            }
        }

        _binding?.report?.setOnClickListener {
            stream?.let {
                UIEventBus.getInstance().post(ReportContentEvent(it.channelId, it.stationID))
            }
        }

        _binding?.collapse?.setOnClickListener {
            UIEventBus.getInstance().post(TogglePlayerEvent())
        }

        // Hiding the mini player is posted before playback stops.
        _binding?.close?.setOnClickListener {

            UIEventBus.getInstance().post(HideMiniPlayerEvent())

            PlayerManager.getInstance().stop(true)
        }

        _binding?.play?.setOnClickListener {
            if (PlayerManager.getInstance().isPlaying) {
                PlayerManager.getInstance().pause()
            } else {
                PlayerManager.getInstance().resume()
            }
        }

        // The main, mini and sliding mini play buttons all share the same pause/resume toggle.
        _binding?.miniPlayer?.miniPlay?.setOnClickListener {
            if (PlayerManager.getInstance().isPlaying) {
                PlayerManager.getInstance().pause()
            } else {
                PlayerManager.getInstance().resume()
            }
        }

        _binding?.slidingMiniPlayer?.miniPlay?.setOnClickListener {
            if (PlayerManager.getInstance().isPlaying) {
                PlayerManager.getInstance().pause()
            } else {
                PlayerManager.getInstance().resume()
            }
        }

        _binding?.progressBar?.setOnSeekBarChangeListener(this)

        _binding?.removeAdButton?.setOnClickListener {
            onRemoveAdsClicked()
        }

        // Raised above its siblings so it is drawn on top and receives taps.
        _binding?.closeAdLayout?.bringToFront()
        _binding?.closeAdLayout?.setOnClickListener {
            onCloseAdClicked()
        }
    }

    /**
     * Shown only for an AppCompatActivity context with a loaded stream. The station entry is
     * always first, and the show entry is added only for non-live streams.
     */
    fun showGoToDialog() {
        val contextThemeWrapper =
            ContextThemeWrapper(context, R.style.TitleMedium_Regular)
        if (context is AppCompatActivity && stream != null) {
            contextThemeWrapper.alert {
                val items = mutableListOf<String>()
                items.add(StringsManager.getInstance().getString(R.string.go_to_station))
                // Live streams have no show page to go to
                if (stream == null || !stream!!.live) {
                    items.add(StringsManager.getInstance().getString(R.string.go_to_show))
                }
                negativeButton(StringsManager.getInstance()
                    .getString(R.string.an_cancel), GoToCancelAction())
                items(items, GoToItemsAction(this@PlayerFragment))
            }.show()
        }
    }

    /**
     * When rating is disabled, listeners are removed as well as hidden, so the layouts cannot send
     * ratings.
     */
    private fun setupContentRating(station: Station) {
        if (station.enableContentRating) {
            _binding?.likeLayout?.visibility = View.VISIBLE
            _binding?.dislikeLayout?.visibility = View.VISIBLE

            // The '!!' operators throw if the binding is null while rating is enabled.
            _binding?.likeLayout?.setOnClickListener(
                getContentRatingListener(
                    ContentRatingEvent.ValueEnum.LIKE,
                    _binding?.likeButton!!,
                    _binding?.likeAnim!!
                )
            )

            _binding?.dislikeLayout?.setOnClickListener(
                getContentRatingListener(
                    ContentRatingEvent.ValueEnum.DISLIKE,
                    _binding?.dislikeButton!!,
                    _binding?.dislikeAnim!!
                )
            )
        } else {
            _binding?.likeLayout?.visibility = View.GONE
            _binding?.dislikeLayout?.visibility = View.GONE

            _binding?.likeLayout?.setOnClickListener(null)
            _binding?.dislikeLayout?.setOnClickListener(null)
        }
    }

    /**
     * Disabling the clicked view lets one tap send one rating. Nothing here enables it again.
     */
    private fun getContentRatingListener(
        value: ContentRatingEvent.ValueEnum,
        icon: View,
        iconAnim: View
    ) =
        View.OnClickListener { v ->
            v.isEnabled = false
            startContentRatingBounceAnimation(icon)
            startContentRatingPopAnimation(iconAnim, v)
            sendContentRatingEvent(value)
        }

    companion object {
        /**
         * Shared by all instances of this fragment. Passing null to the setter clears it.
         */
        private var nestedSlidingUpPanelLayout: SlidingUpPanelLayout? = null

        fun getNestedSlidingUpPanelLayout(): SlidingUpPanelLayout? {
            return nestedSlidingUpPanelLayout
        }

        fun setNestedSlidingUpPanelLayout(panel: SlidingUpPanelLayout?) {
            nestedSlidingUpPanelLayout = panel
        }
    }

}
