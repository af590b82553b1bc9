package com.garmefen.play.ui.station.chat.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

/**
 * A filled circle with a short text (initials) centred on it, built through
 * `builder().beginConfig().textColor(c).endConfig().buildRound(text, color)`.
 */
class TextDrawable private constructor(private val text: String, color: Int, textColor: Int) :
    ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = textColor
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = bounds
        textPaint.textSize = minOf(r.width(), r.height()) / 2f
        val y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, r.exactCenterX(), y, textPaint)
    }

    class Builder {
        private var textColor = Color.WHITE

        fun beginConfig(): Builder = this

        fun textColor(color: Int): Builder {
            textColor = color
            return this
        }

        fun endConfig(): Builder = this

        fun buildRound(text: String, color: Int): TextDrawable = TextDrawable(text, color, textColor)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
