package com.garmefen.play.ui.player

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.SeekBar
import com.google.android.gms.cast.framework.CastStateListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.broadcast.ConnectionUIListener
import com.garmefen.play.media.broadcast.ZenoBroadcastDialogFragment
import com.garmefen.play.media.broadcast.ZenoBroadcastManager
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.tutorialzenobroadcast.ZenoBroadcastTutorialDialog
import java.util.concurrent.TimeUnit

class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {
    private var _binding: PlayerBinding? = null
    private var isPaused = false
    private var stream: StreamInfo? = null

    companion object {
        var nestedSlidingUpPanelLayout: SlidingUpPanelLayout? = null
    }

    private var zenoBroadcastTutorialDialog: ZenoBroadcastTutorialDialog? = null
    /**
     * Bound to the main looper, so connection callbacks can touch views whatever thread they
     * arrive on.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val DEFAULT_TUTORIAL_BROADCAST_MS = TimeUnit.SECONDS.toMillis(5)



    /**
     * Controls are dimmed to half opacity as well as disabled. Seek buttons dim their parent
     * layouts. unlockUi must reverse exactly these views.
     */
    private fun lockUi() {
        _binding?.progressBar?.isEnabled = false
        _binding?.play?.isEnabled = false
        _binding?.play?.alpha = 0.5f
        _binding?.stopBtn?.isEnabled = false
        _binding?.stopBtn?.alpha = 0.5f
        _binding?.speedRatio?.isEnabled = false
        _binding?.speedRatio?.alpha = 0.5f
        _binding?.backwardButton?.isEnabled = false
        _binding?.backwardLayout?.alpha = 0.5f
        _binding?.forwardButton?.isEnabled = false
        _binding?.forwardLayout?.alpha = 0.5f
        _binding?.castBtn?.isEnabled = false
        _binding?.castBtn?.alpha = 0.5f
        _binding?.close?.isEnabled = false
        _binding?.close?.alpha = 0.5f
    }

    private fun unlockUi() {
        _binding?.progressBar?.isEnabled = true
        _binding?.play?.isEnabled = true
        _binding?.play?.alpha = 1.0f
        _binding?.stopBtn?.isEnabled = true
        _binding?.stopBtn?.alpha = 1.0f
        _binding?.speedRatio?.isEnabled = true
        _binding?.speedRatio?.alpha = 1.0f
        _binding?.backwardButton?.isEnabled = true
        _binding?.backwardLayout?.alpha = 1.0f
        _binding?.forwardButton?.isEnabled = true
        _binding?.forwardLayout?.alpha = 1.0f
        _binding?.castBtn?.isEnabled = true
        _binding?.castBtn?.alpha = 1.0f
        _binding?.close?.isEnabled = true
        _binding?.close?.alpha = 1.0f
    }

    /**
     * Adjusts the mini player size depending on whether the stream is video
     */
    private fun adjustMiniPlayerSize() {
        val miniPlayerLayoutParams = _binding?.miniPlayer?.miniPlayer?.layoutParams
        val miniImageLayoutParams = _binding?.miniPlayer?.miniImage?.layoutParams
        // The video size is used when the stream is video or a pre-roll video ad is visible.
        // INVISIBLE keeps the image's space, unlike GONE.
        if (!Utils.isVideo(stream) && !AdsManager.getInstance().isPreRollVideoVisible) {
            miniPlayerLayoutParams?.height = resources.getDimensionPixelSize(R.dimen.miniplayer_height)
            miniImageLayoutParams?.width = resources.getDimensionPixelSize(R.dimen.miniplayer_logo_size)
            _binding?.miniPlayer?.miniImage?.visibility = View.VISIBLE
        } else {
            miniPlayerLayoutParams?.height = resources.getDimensionPixelSize(R.dimen.video_player_mini_height)
            miniImageLayoutParams?.width = resources.getDimensionPixelSize(R.dimen.video_player_mini_width)
            _binding?.miniPlayer?.miniImage?.visibility = View.INVISIBLE
        }
    }

    private fun setupZenoBroadcastButton(station: Station) {
        val zenoLiveServerUrl = station.zenoLiveServerUrl
        val zenoLiveConferenceId = station.zenoLiveConferenceId
        // Both the server URL and the conference id are required. A null or empty value in either
        // hides the button and skips broadcast setup.
        if (TextUtils.isEmpty(zenoLiveServerUrl) || TextUtils.isEmpty(zenoLiveConferenceId)) {
            _binding?.zenoBroadcast?.visibility = View.GONE
            return
        }

        _binding?.zenoBroadcast?.visibility = View.VISIBLE
        _binding?.zenoBroadcast?.setOnClickListener {
            openDialogFragment()
        }

        ZenoBroadcastManager.initialize(object: ConnectionUIListener {
            override fun zenoLiveDidConnect() {
                enableBroadcastButton(true, R.drawable.an_zeno_broadcast_active, 1000)
            }

            override fun zenoLiveDidDisconnect() {
                enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive)
            }

            // Re-initialises with the same server URL and conference id captured from the station,
            // so the button can connect again after a call.
            override fun zenoLiveCallEnded() {
                enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive)
                context?.let {
                    ZenoBroadcastManager.getInstance()?.init(it, zenoLiveServerUrl, zenoLiveConferenceId)
                }
            }
        })

        context?.let {
            ZenoBroadcastManager.getInstance()?.init(it, zenoLiveServerUrl, zenoLiveConferenceId)
        }

        // The tutorial check runs 5 seconds after setup, on the button's own view queue.
        _binding?.zenoBroadcast?.postDelayed({
            showZenoBroadcastTutorialIfAvailable()
        }, DEFAULT_TUTORIAL_BROADCAST_MS)
    }

    /**
     * Cancels every pending update on this handler before posting, so only the newest connection
     * state is applied. A disconnect arriving within the 1000 ms after a connect cancels the
     * delayed activation, and the button ends up inactive.
     */
    private fun enableBroadcastButton(enable: Boolean, imageId: Int, delay: Int = 0) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            _binding?.zenoBroadcast?.isEnabled = enable
            _binding?.zenoBroadcast?.setImageResource(imageId)
        }, delay.toLong())
    }

    private fun showZenoBroadcastTutorialIfAvailable() {
        // Shows the tutorial at most once per fragment, since the field stays set after the first
        // show. It is skipped while the fragment is paused.
        if (ZenoBroadcastTutorialDialog.isTutorialAvailable() && zenoBroadcastTutorialDialog == null) {
            if (isPaused) {
                Log.d(TAG, "ZenoBroadcastTutorialDialog is available, but cannot show because is paused")
                return
            }

            Log.d(TAG, "showing ZenoBroadcastTutorialDialog")

            // Forces the active icon while the tutorial points at the button. The dismiss callback
            // then restores the icon that matches the button's enabled state.
            _binding?.zenoBroadcast?.setImageResource(R.drawable.an_zeno_broadcast_active)
            zenoBroadcastTutorialDialog = ZenoBroadcastTutorialDialog.newInstance(
                _binding?.zenoBroadcast) {
                _binding?.zenoBroadcast?.let { button ->
                    val drawable = if (_binding?.zenoBroadcast?.isEnabled == true) {
                        R.drawable.an_zeno_broadcast_active
                    } else {
                        R.drawable.an_zeno_broadcast_inactive
                    }
                    button.setImageResource(drawable)
                }
            }
            zenoBroadcastTutorialDialog?.show(requireFragmentManager(), ZenoBroadcastTutorialDialog.TAG)
        } else {
            Log.d(TAG, "ZenoBroadcastTutorialDialog not available or already active")
        }
    }

    private fun openDialogFragment() {
        try {
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            // Adding to the back stack lets Back dismiss the dialog by popping the transaction.
            ft.addToBackStack(null)
            val dialogFragment = ZenoBroadcastDialogFragment()
            dialogFragment.show(ft, "dialog")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
