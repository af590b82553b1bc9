/*
 * Text view that shows a star drawable as a bullet before its text. Every draw first renders the
 * text, then places the star. On a single line the star becomes the left compound drawable. On
 * several lines it is drawn directly at the canvas's left edge.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.garmefen.play.R

class MyTextView : AppCompatTextView {
    private val leftDrawable: Drawable?

    constructor(context: Context) : super(context) {
        leftDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.star_featured
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        leftDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.star_featured
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The compound drawable passed in is not read; placement depends only on the text's line
        // count.
        setBulletPoint(getCompoundDrawables()[0], canvas)
    }

    private fun setBulletPoint(drawableLeft: Drawable?, canvas: Canvas?) {
        if (!TextUtils.isEmpty(getText())) {
            if (leftDrawable != null) {
                if (getLineCount() == 1) {
                    setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null)
                } else {
                    // Multi-line text: draw the bullet vertically centred on the first line
                    val width = leftDrawable.intrinsicWidth
                    val height = leftDrawable.intrinsicHeight
                    // Centres the star within one line height; e.g. a 24 px star with a 40 px line
                    // height gives top 8 and bounds (0, 8, 24, 32).
                    val top = (Math.abs(height - getLineHeight()) / 2)
                    leftDrawable.setBounds(0, top, width, top + height)
                    if (canvas != null) {
                        canvas.save()
                        leftDrawable.draw(canvas)
                        canvas.restore()
                    }
                }
            }
        }
    }

}
