package com.garmefen.play.ui.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.widget.SeekBar
import com.google.android.gms.cast.framework.CastStateListener
import com.garmefen.play.Common
import com.garmefen.play.api.StatisticsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.model.ContentRatingEvent
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {
    var stream: StreamInfo? = null
    private var trackDataEvent: TrackDataEvent? = null
    private var statisticsAPI: ANRetrofit<StatisticsApi>? = null
    private var bounceValueAnimator: ValueAnimator? = null

    private fun sendContentRatingEvent(value: ContentRatingEvent.ValueEnum) {
        val trackMetadata = trackDataEvent?.let { "${it.trackData}" }

        val contentEvent = ContentRatingEvent().apply {
            this.value = value
            stationId = stream?.stationID
            streamId = stream?.id
            timestamp = Calendar.getInstance().time
            this.trackMetadata = trackMetadata
        }

        val statisticsService = getStatisticsApi().service
        // Nothing is sent when service is null; the request runs on the IO scheduler and the
        // result is handled on computation.
        statisticsService?.createContentRatingEvent(contentEvent)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                Log.d(TAG, "Content rating event sent - value: $value for station: ${stream!!.stationID} stream: ${stream!!.id}")
            }, {
                Log.e(TAG, "Failed to create content rating for station: ${stream!!.stationID} stream: ${stream!!.id}")
            })
    }

    /**
     * Created on first use and reused for later rating events.
     */
    private fun getStatisticsApi(): ANRetrofit<StatisticsApi> {
        if (statisticsAPI == null) {
            statisticsAPI = ANRetrofit(Common.instance.apiUrl, StatisticsApi::class.java)
        }
        return statisticsAPI!!
    }

    private fun startContentRatingPopAnimation(iconAnim: View, view: View) {
        // The starting offset is captured before animating so onAnimationEnd can put the icon back
        // where it was.
        val orgY = iconAnim.translationY
        iconAnim.clearAnimation()

        val animY = ObjectAnimator.ofFloat(iconAnim, "translationY", -500F)
        animY.duration = 600
        animY.start()

        val animAlpha = ObjectAnimator.ofFloat(iconAnim, "alpha", 0F)
        animAlpha.duration = 300
        // The fade waits 300 ms and then runs 300 ms, so it ends at 600 ms, together with the
        // rise.
        animAlpha.startDelay = 300
        animAlpha.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Reset the icon once it has flown up and faded out
            override fun onAnimationEnd(animation: Animator) {
                iconAnim.visibility = View.GONE
                iconAnim.translationY = orgY
                iconAnim.alpha = 1F
                view.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animAlpha.start()
    }

    private fun startContentRatingBounceAnimation(icon: View) {
        // The original size is captured once, so each frame scales from it rather than from the
        // enlarged size; a 40 px icon peaks at 52 px.
        val w = icon.width.toFloat()
        val h = icon.height.toFloat()
        icon.pivotX = (icon.x + icon.width / 2)

        bounceValueAnimator = ValueAnimator.ofFloat(1.0f, 1.3f).apply {
            duration = 300
            // With REVERSE and one repeat, it grows for 300 ms and shrinks for 300 ms, ending at
            // scale 1.0.
            repeatMode = ValueAnimator.REVERSE
            repeatCount = 1
            addUpdateListener { animation ->
                val f = animation.animatedValue as Float
                icon.layoutParams.width = (w * f).toInt()
                icon.layoutParams.height = (f * h).toInt()
                icon.requestLayout()
            }
        }
        bounceValueAnimator?.start()
    }
}
