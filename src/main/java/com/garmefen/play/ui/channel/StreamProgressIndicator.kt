/*
 * Draws a full ring in borderColor with an arc in progressColor over it, starting at the top; each
 * setter stores its value and requests a redraw.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.garmefen.play.R

class StreamProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    var borderPaint = Paint()
    var progressPaint = Paint()

    /**
     * Sweep angle in degrees, passed straight to drawArc, so 90 fills a quarter of the ring and
     * 360 the whole ring.
     */
    var progress: Float = 0F
        set(value) {
            field = value
            // postInvalidate lets this setter be called off the UI thread.
            postInvalidate()
        }
    val borderWidth: Float

    var borderColor: Int = 0
        set(value) {
            field = value
            borderPaint.setColor(value)
            postInvalidate()
        }

    var progressColor: Int = 0
        set(value) {
            field = value
            progressPaint.setColor(value)
            postInvalidate()
        }

    init {
        borderWidth = context.resources.getDimension(R.dimen.zn_play_indicator_border_width)

        borderPaint.strokeWidth = borderWidth
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE

        progressPaint.strokeWidth = borderWidth
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE
    }

    companion object {
        val TAG = StreamProgressIndicator::class.simpleName
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets by half the stroke so the stroke stays inside the view: a 100 px view with a 4 px
        // border gives a rect from 2 to 97.
        val r = RectF(
            borderWidth / 2,
            borderWidth / 2,
            canvas.width - 1F - borderWidth / 2,
            canvas.height - 1F - borderWidth / 2)
        canvas.drawArc(r, 0F, 360F, false, borderPaint)
        // The -90 start puts the arc at twelve o'clock, sweeping clockwise.
        canvas.drawArc(r, -90F, progress, false, progressPaint)
    }
}
