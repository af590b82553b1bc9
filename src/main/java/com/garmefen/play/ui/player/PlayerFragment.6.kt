package com.garmefen.play.ui.player

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.google.android.gms.cast.framework.CastStateListener
import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.UIResources.Companion.instance
import com.garmefen.play.ui.main.ContentFragment
import kotlin.math.abs

class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {
    private var _binding: PlayerBinding? = null
    private var videoUtil: PlayerViewVideoUtil? = null

    private var stream: StreamInfo? = null

    private val LIVE_SEEKING_THRESHOLD: Int

    /**
     * Call only while the fragment has a view, because requireView() throws otherwise; the
     * _binding?. chains skip any view the layout lacks.
     */
    fun applyTheme() {
        requireView().setBackgroundColor(instance.colorB1)
        _binding?.play?.background?.setTint(instance.colorB2)
        _binding?.playImageView?.setColorFilter(instance.colorT)
        _binding?.header?.setTextColor(instance.colorT)
        _binding?.name?.setTextColor(instance.colorT2)
        _binding?.adInfoLabel?.setTextColor(instance.colorT)
        _binding?.adInfoLayout?.background?.setColorFilter(Color.parseColor("#77424242"), PorterDuff.Mode.SRC_IN)
        _binding?.adInfoIcon?.setColorFilter(instance.colorT)

        _binding?.collapse?.drawable?.setTint(instance.colorT2)
        _binding?.share?.setColorFilter(instance.colorT)
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background resource.
        _binding?.share?.background?.mutate()?.setTint(instance.colorB2)
        _binding?.report?.setColorFilter(instance.colorT)
        _binding?.report?.background?.mutate()?.setTint(instance.colorB2)
        _binding?.close?.setColorFilter(instance.colorT)
        _binding?.close?.background?.mutate()?.setTint(instance.colorB2)

        _binding?.stopBtn?.drawable?.setTint(instance.colorT)
        _binding?.backwardButton?.setColorFilter(instance.colorT)
        _binding?.forwardButton?.setColorFilter(instance.colorT)
        _binding?.backwardButtonContent?.setColorFilter(instance.colorT)
        _binding?.forwardButtonContent?.setColorFilter(instance.colorT)
        _binding?.channelDetailsView?.applyTheme()
        // The alarm icon reflects the alarm state at the moment of theming, with colorA while an
        // alarm is active.
        if (PlayerManager.instance.alarmActive())
            _binding?.alarmBtn?.setColorFilter(instance.colorA)
        else
            _binding?.alarmBtn?.setColorFilter(instance.colorT)
        _binding?.sleepBtn?.applyTheme()
        _binding?.speedRatio?.applyTheme()
        val mediaRouterDrawable = requireContext().resources.getDrawable(R.drawable.ic_cast)
        mediaRouterDrawable.setColorFilter(instance.colorT, PorterDuff.Mode.SRC_ATOP)
        _binding?.castBtn?.setRemoteIndicatorDrawable(mediaRouterDrawable)

        // Progress
        _binding?.streamProgress?.setTextColor(instance.colorT)
        _binding?.streamLength?.setTextColor(instance.colorT2)
        _binding?.playLoad?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        // Mini Player
        _binding?.miniPlayer?.miniPlayer?.setBackgroundColor(instance.colorB1)
        _binding?.miniPlayer?.miniPlayerCard?.background?.setTint(instance.colorB2)
        _binding?.miniPlayer?.miniTitle?.setTextColor(instance.colorT)
        _binding?.miniPlayer?.miniTitle?.isSelected = true
        _binding?.miniPlayer?.miniSubTitle?.setTextColor(instance.colorT2)
        _binding?.miniPlayer?.miniPlayLoad?.indeterminateDrawable?.setTint(instance.colorT)
        _binding?.miniPlayer?.miniPlay?.setColorFilter(instance.colorT)

        // Sliding Mini Player
        _binding?.slidingMiniPlayer?.miniPlayer?.setBackgroundColor(instance.colorB1)
        _binding?.slidingMiniPlayer?.miniPlayerCard?.background?.setTint(instance.colorB1)
        _binding?.slidingMiniPlayer?.miniTitle?.setTextColor(instance.colorT)
        _binding?.slidingMiniPlayer?.miniTitle?.isSelected = true
        _binding?.slidingMiniPlayer?.miniSubTitle?.setTextColor(instance.colorT2)
        _binding?.slidingMiniPlayer?.miniPlayLoad?.indeterminateDrawable?.setTint(instance.colorT)
        _binding?.slidingMiniPlayer?.miniPlay?.setColorFilter(instance.colorT)

        // The logo is reloaded only once a stream has been shown; before that, stream is null and
        // this is skipped.
        stream?.let { loadLogo(it) }

        (_binding?.leftGradient?.background?.mutate() as GradientDrawable?)?.colors = intArrayOf(UIResources.instance.colorB2, UIResources.instance.colorB1)
        (_binding?.rightGradient?.background?.mutate() as GradientDrawable?)?.colors = intArrayOf(UIResources.instance.colorB1, UIResources.instance.colorB2)
        _binding?.live?.setColorFilter(instance.colorT)
        _binding?.sliderFrameLayout?.background?.mutate()?.setTint(instance.colorB2)
        _binding?.channelDetailsView?.background?.mutate()?.setTint(UIResources.instance.colorB2)
        _binding?.slider?.background?.mutate()?.setTint(instance.colorT)
        if (UIResources.instance.isThemeDark) {
            _binding?.progressBar?.setProgressDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.seekbar_progress_drawable_dark))
        } else {
            _binding?.progressBar?.setProgressDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.seekbar_progress_drawable_light))
        }
        _binding?.channelDetailsView?.applyTheme()
    }

    /**
     * Non-premium streams are never gated, whatever the subscription state.
     */
    private fun streamIsPremiumAndUserNotSubscribed(stream: StreamInfo): Boolean {
        return stream.premiumContent && !ProfileManager.instance.isSubscribed
    }

    private fun showStream(stream: StreamInfo) {
        // Stored before anything else so that later applyTheme calls reload the logo for this
        // stream.
        this.stream = stream
        refreshLayout()
        videoUtil?.showStream(stream)
    }

    private fun isLiveSeekingProgressInsideThreshold(progressEvent: ProgressEvent): Boolean {
        // Must run while the binding and progressBar exist, since !! throws on null. The distance
        // counts in both directions: progress 100 and position 95 give 5, inside a threshold of
        // 10.
        return abs(_binding?.progressBar?.progress!! - progressEvent.position) <= LIVE_SEEKING_THRESHOLD
    }

}
