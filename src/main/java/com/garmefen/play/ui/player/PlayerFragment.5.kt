package com.garmefen.play.ui.player

import android.util.Log
import android.view.View
import android.widget.SeekBar
import com.google.android.gms.cast.framework.CastStateListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.R
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.rating.AppRater
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {

    /**
     * This is null whenever the view is absent. Every access goes through a safe call, so events
     * that arrive then change nothing on screen.
     */
    private var _binding: PlayerBinding? = null

    /**
     * This is the free play limit in seconds, compared against the current position for premium
     * streams when the user is not subscribed.
     */
    private val DEFAULT_PREMIUM_PLAY_SECONDS: Long

    private var subscriptions: CompositeDisposable? = null

    private var stream: StreamInfo? = null

    private var trackDataEvent: TrackDataEvent? = null


    companion object {

        /**
         * This is held in the companion object, so one reference is shared by all instances and
         * stays set until it is replaced with another value or null.
         */
        private var nestedSlidingUpPanelLayout: com.sothree.slidinguppanel.SlidingUpPanelLayout? = null

        fun getNestedSlidingUpPanelLayout(): com.sothree.slidinguppanel.SlidingUpPanelLayout? =
            nestedSlidingUpPanelLayout

        fun setNestedSlidingUpPanelLayout(
            slidingUpPanelLayout: SlidingUpPanelLayout?
        ) {

            nestedSlidingUpPanelLayout = slidingUpPanelLayout
        }
    }

    /**
     * If subscriptions is null, none of the three streams is subscribed. Each handler observes on
     * the main thread because it touches views.
     */
    private fun registerPlayerListener() {

        subscriptions?.add(PlayerManager.instance.subscribeToStreamEvents()
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe { streamEvent: StreamEvent ->
                                                  Log.d(
                                                      TAG,
                                                      "Stream event received is:${streamEvent.state} for stream: ${streamEvent.stream?.id}"
                                                  )
                                                  // The first event that carries a stream shows it
                                                  // whatever its state, so the screen is filled even
                                                  // if the NONE or PREPARING events were missed.
                                                  if (stream == null && streamEvent.stream != null) {
                                                      showStream(streamEvent.stream!!)
                                                  }
                                                  when (streamEvent.state) {
                                                      // NONE changes the views only when the event carries
                                                      // a stream. A resource id of 0 clears the mini
                                                      // player buttons.
                                                      StreamEvent.State.NONE -> {
                                                          if (streamEvent.stream != null) {

                                                              showStream(streamEvent.stream!!)
                                                              _binding?.playLoad?.visibility = View.GONE
                                                              _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                                  View.GONE
                                                              _binding?.miniPlayer?.miniPlay?.setImageResource(0)
                                                              _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                                  View.GONE
                                                              _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                                  0
                                                              )
                                                          }
                                                      }

                                                      StreamEvent.State.PREPARING -> {

                                                          _binding?.playLoad?.visibility = View.VISIBLE
                                                          _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                              View.VISIBLE
                                                          _binding?.miniPlayer?.miniPlay?.setImageResource(0)

                                                          _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                              View.VISIBLE
                                                          _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                              0
                                                          )
                                                          // Dropping the cached track data here keeps metadata
                                                          // from the previous stream from being kept for the
                                                          // new one.
                                                          trackDataEvent = null
                                                      }

                                                      StreamEvent.State.STARTED -> {
                                                          _binding?.playImageView?.setImageResource(R.drawable.new_pause)
                                                          _binding?.playLoad?.visibility = View.GONE
                                                          _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.miniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_pause
                                                          )
                                                          _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_pause
                                                          )

                                                          // The event can arrive after the fragment is
                                                          // detached, and requireActivity() throws
                                                          // IllegalStateException in that state.
                                                          if (isAdded && activity != null) {
                                                              AppRater.showRateDialogIfNeeded(requireActivity())
                                                          }
                                                      }
                                                      else -> {
                                                          // Every state other than NONE, PREPARING and STARTED
                                                          // shows the play icon and hides the loaders.
                                                          _binding?.playImageView?.setImageResource(R.drawable.new_play)
                                                          _binding?.playLoad?.visibility = View.GONE
                                                          _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.miniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_play
                                                          )
                                                          _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_play
                                                          )
                                                      }
                                                  }
                                              }
        )

        subscriptions?.add(PlayerManager.instance.progressEventsSubject
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe { event: ProgressEvent ->
                                                  val stream1 = event.stream
                                                  val position = event.position
                                                  // Seeking is allowed by default only for on-demand
                                                  // streams. A live stream that is seekable turns it
                                                  // back on below.
                                                  _binding?.progressBar?.isEnabled =
                                                      stream1 != null && !stream1.live
                                                  _binding?.streamLength?.visibility = View.VISIBLE
                                                  var newPosition = DateUtil.secondsToString(position)

                                                  if (stream1 != null) {
                                                      // The position is truncated to Int because SeekBar
                                                      // max and progress are Int.
                                                      val currentPosition = position.toInt()
                                                      if (stream1.live && stream1.isSeekable) {
                                                          _binding?.progressBar?.isEnabled = true
                                                          // Set the seek range once the live stream reports a position
                                                          if (_binding != null && _binding?.progressBar?.max == 0 && currentPosition > 0) {
                                                              // A max of 0 means the live seek range is not set
                                                              // yet, so the first positive position becomes both
                                                              // the max and the progress and marks the live edge.
                                                              // For example, a first position of 600 gives max 600
                                                              // and progress 600.
                                                              _binding?.progressBar?.max = currentPosition
                                                              _binding?.progressBar?.progress = currentPosition
                                                          }
                                                          // At the live edge no time offset is shown
                                                          val maxProgress = _binding?.progressBar?.max
                                                          val progress = _binding?.progressBar?.progress
                                                          // The offset label is blanked only while the bar is
                                                          // at its max and the threshold check passes.
                                                          if (maxProgress == progress && isLiveSeekingProgressInsideThreshold(
                                                                  event
                                                              )
                                                          ) {
                                                              newPosition = ""
                                                          } else {
                                                              // Outside the threshold the bar follows the reported
                                                              // position, so the offset shown below is recomputed
                                                              // from it.
                                                              if (!isLiveSeekingProgressInsideThreshold(
                                                                      event
                                                                  )
                                                              ) {
                                                                  _binding?.progressBar?.progress = currentPosition
                                                              }
                                                              // The label shows how far playback sits behind the
                                                              // live edge. For example, max 600 and progress 540
                                                              // give "-" followed by secondsToString(60).
                                                              val progressValue =
                                                                  (_binding?.progressBar?.max!! - _binding?.progressBar?.progress!!).toLong()
                                                              newPosition = String.format(
                                                                  "-%s",
                                                                  DateUtil.secondsToString(progressValue)
                                                              )
                                                          }
                                                      } else {
                                                          // Check if premium stream
                                                          if (!stream1.live && streamIsPremiumAndUserNotSubscribed(
                                                                  stream1
                                                              ) && currentPosition > DEFAULT_PREMIUM_PLAY_SECONDS
                                                          ) {

                                                              // This branch is reached for live streams that are
                                                              // not seekable as well as for on-demand ones. The
                                                              // !live test keeps those live streams out of the
                                                              // premium cut-off, so they only move the bar.
                                                              Log.d(
                                                                  TAG,
                                                                  "Position is:$currentPosition"
                                                              )
                                                              // Past the free limit, playback is stopped and the
                                                              // subscribe dialog is requested. The label is then
                                                              // pinned to DEFAULT_PREMIUM_PLAY_SECONDS rather than
                                                              // the real position.
                                                              _binding?.progressBar?.isEnabled = false
                                                              PlayerManager.instance.stop()

                                                              // Show subscribe dialog
                                                              UIEventBus.instance.post(SubscribeDialogEvent())

                                                              newPosition =
                                                                  DateUtil.secondsToString(
                                                                      DEFAULT_PREMIUM_PLAY_SECONDS
                                                                  )
                                                          } else {
                                                              _binding?.progressBar?.progress = currentPosition
                                                              newPosition =
                                                                  DateUtil.secondsToString(
                                                                      currentPosition.toLong()
                                                                  )
                                                          }
                                                      }
                                                  }
                                                  // The label is written only when the shown stream is
                                                  // not live. A null stream also counts as not live
                                                  // here, because the test is "!= true".
                                                  if (stream?.live != true) {
                                                      _binding?.streamProgress?.text = newPosition
                                                  }
                                              }
        )

        subscriptions?.add(PlayerManager.instance.trackDataEventSubject
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe { trackDataEvent: TrackDataEvent ->
                                              if (stream?.id.equals(
                                                      trackDataEvent.stream.id,
                                                      false
                                                  )
                                              ) {
                                                  this.trackDataEvent = trackDataEvent
                                                  // The event is stored even when there is no view. In
                                                  // that case the post is skipped and the metadata is
                                                  // not drawn.
                                                  view?.post { updateMetadata(trackDataEvent) }
                                              }

                                          }
        )
    }

}
