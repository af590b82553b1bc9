package com.garmefen.play.ui.tutorialzenobroadcast.pulselayout

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

/**
 * A RelativeLayout that draws rings pulsing out of a target view, behind its own children. After
 * attachTo, a new ring starts every respawn period, each grows to the maximum scale and fades
 * over its life span, until the duration has passed or stop() is called.
 */
class PulsingRelativeLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private var target: View? = null
    private var circlePath = false
    private var pulseMaxScale = 1.5f
    private var durationMs = 10000L
    private var pulseLifeSpanMs = 1000L
    private var respawnRateMs = 500L
    private var alphaInterpolator: Interpolator = LinearInterpolator()
    private var scaleInterpolator: Interpolator = LinearInterpolator()
    private var startTime = 0L
    private val targetLocation = IntArray(2)
    private val ownLocation = IntArray(2)

    fun attachTo(activity: Activity?, target: View?): PulsingRelativeLayout {
        this.target = target
        startTime = SystemClock.uptimeMillis()
        invalidate()
        return this
    }

    fun setCirclePathOverride(circle: Boolean) = apply { circlePath = circle }

    fun setPulsingColor(color: Int) = apply { paint.color = color }

    fun setPulsingStrokeWidth(width: Int) = apply { paint.strokeWidth = width.toFloat() }

    fun setPulseMaxScale(scale: Float) = apply { pulseMaxScale = scale }

    fun setDurationMs(ms: Long) = apply { durationMs = ms }

    fun setPulseLifeSpanMs(ms: Long) = apply { pulseLifeSpanMs = ms }

    fun setRespawnRateMs(ms: Long) = apply { respawnRateMs = ms }

    fun setAlphaInterpolator(interpolator: Interpolator) = apply { alphaInterpolator = interpolator }

    fun setScaleInterpolator(interpolator: Interpolator) = apply { scaleInterpolator = interpolator }

    fun stop() {
        target = null
        startTime = 0L
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        drawPulses(canvas)
        super.dispatchDraw(canvas)
    }

    private fun drawPulses(canvas: Canvas) {
        val view = target ?: return
        val elapsed = SystemClock.uptimeMillis() - startTime
        if (startTime == 0L || elapsed > durationMs) return
        view.getLocationInWindow(targetLocation)
        getLocationInWindow(ownLocation)
        val halfW = view.width / 2f
        val halfH = view.height / 2f
        val cx = targetLocation[0] - ownLocation[0] + halfW
        val cy = targetLocation[1] - ownLocation[1] + halfH
        val color = paint.color
        var spawn = (elapsed - pulseLifeSpanMs).coerceAtLeast(0L) / respawnRateMs * respawnRateMs
        while (spawn <= elapsed) {
            val f = (elapsed - spawn).toFloat() / pulseLifeSpanMs
            if (f < 1f) {
                val scale = 1f + (pulseMaxScale - 1f) * scaleInterpolator.getInterpolation(f)
                paint.alpha = (Color.alpha(color) * (1f - alphaInterpolator.getInterpolation(f))).toInt()
                if (circlePath) {
                    canvas.drawCircle(cx, cy, maxOf(halfW, halfH) * scale, paint)
                } else {
                    canvas.drawRect(cx - halfW * scale, cy - halfH * scale, cx + halfW * scale, cy + halfH * scale, paint)
                }
            }
            spawn += respawnRateMs
        }
        paint.color = color
        postInvalidateOnAnimation()
    }
}
